// Stand-in for the vendor cloud-phone SDK's StatusMessage (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class StatusMessage extends RawMessage {
    public static StatusMessage parse(ByteBuffer buffer) {
        return new StatusMessage().read(buffer);
    }
}
