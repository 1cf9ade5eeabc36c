// Stand-in for the vendor cloud-phone SDK's AnswerMessage (source 2; not to be had here): an int32 result
// code first (0 = success), then the rest of the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class AnswerMessage extends CodeMessage {

    public static AnswerMessage parse(ByteBuffer buffer) {
        return new AnswerMessage().readCode(buffer);
    }
}
