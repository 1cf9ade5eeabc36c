// Stand-in for the vendor cloud-phone SDK's PlayResponse (source 2; not to be had here): an int32 result
// code first (0 = success), then the rest of the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class PlayResponse extends RawMessage {
    private int code;

    public static PlayResponse parse(ByteBuffer buffer) {
        PlayResponse m = new PlayResponse();
        m.code = buffer.getInt();
        return m.read(buffer);
    }

    public int getCode() {
        return code;
    }
}
