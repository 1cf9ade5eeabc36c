// Stand-in for the vendor cloud-phone SDK's PlayResponse (source 2; not to be had here): an int32 result
// code first (0 = success), then the rest of the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class PlayResponse extends CodeMessage {

    public static PlayResponse parse(ByteBuffer buffer) {
        return new PlayResponse().readCode(buffer);
    }
}
