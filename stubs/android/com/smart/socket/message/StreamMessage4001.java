// Stand-in for the vendor cloud-phone SDK's StreamMessage4001 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class StreamMessage4001 extends RawMessage {
    public static StreamMessage4001 parse(ByteBuffer buffer) {
        return new StreamMessage4001().read(buffer);
    }
}
