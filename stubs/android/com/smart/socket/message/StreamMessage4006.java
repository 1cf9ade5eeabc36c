// Stand-in for the vendor cloud-phone SDK's StreamMessage4006 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class StreamMessage4006 extends RawMessage {
    public static StreamMessage4006 parse(ByteBuffer buffer) {
        return new StreamMessage4006().read(buffer);
    }
}
