// Stand-in for the vendor cloud-phone SDK's MessageResult1099 (source 2; not to be had here): its
// payload is UTF-8 text.
package com.smart.socket.message;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class MessageResult1099 extends RawMessage {
    public static MessageResult1099 parse(ByteBuffer buffer) {
        return new MessageResult1099().read(buffer);
    }

    public String getData() {
        return new String(payload, StandardCharsets.UTF_8);
    }
}
