// Stand-in for the vendor cloud-phone SDK's StreamMessage4003 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class StreamMessage4003 extends RawMessage {
    public static StreamMessage4003 parse(ByteBuffer buffer) {
        return new StreamMessage4003().read(buffer);
    }
}
