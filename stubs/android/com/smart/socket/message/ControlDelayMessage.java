// Stand-in for the vendor cloud-phone SDK's ControlDelayMessage (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class ControlDelayMessage extends RawMessage {
    public static ControlDelayMessage parse(ByteBuffer buffer) {
        return new ControlDelayMessage().read(buffer);
    }
}
