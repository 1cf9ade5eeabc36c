// Stand-in for the vendor cloud-phone SDK's AuthResponse (source 2; not to be had here): an int32 result
// code first (0 = success), then the rest of the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class AuthResponse extends CodeMessage {

    public static AuthResponse parse(ByteBuffer buffer) {
        return new AuthResponse().readCode(buffer);
    }
}
