// Stand-in base for the vendor cloud-phone SDK's com.smart.socket.message.* (source 2; not to be
// had here): a message's payload, read in the layout of the MessageBuilder stand-in.
package com.smart.socket.message;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class RawMessage {
    protected byte[] payload;

    protected <T extends RawMessage> T read(ByteBuffer buffer) {
        payload = new byte[buffer.remaining()];
        buffer.duplicate().get(payload);
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }

    static String string(ByteBuffer buffer) {
        byte[] s = new byte[buffer.getShort()];
        buffer.get(s);
        return new String(s, StandardCharsets.UTF_8);
    }
}
