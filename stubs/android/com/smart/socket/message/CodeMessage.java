// Stand-in base for the vendor cloud-phone SDK's replies (source 2; not to be had here) that start
// with an int32 result code (0 = success), then the rest of the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public abstract class CodeMessage extends RawMessage {
    private int code;

    protected <T extends RawMessage> T readCode(ByteBuffer buffer) {
        code = buffer.getInt();
        return read(buffer);
    }

    public int getCode() {
        return code;
    }
}
