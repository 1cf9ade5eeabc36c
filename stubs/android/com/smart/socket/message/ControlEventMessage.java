// Stand-in for the vendor cloud-phone SDK's ControlEventMessage (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class ControlEventMessage extends RawMessage {
    public static ControlEventMessage parse(ByteBuffer buffer) {
        return new ControlEventMessage().read(buffer);
    }
}
