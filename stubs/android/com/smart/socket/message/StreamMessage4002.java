// Stand-in for the vendor cloud-phone SDK's StreamMessage4002 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class StreamMessage4002 extends RawMessage {
    public static StreamMessage4002 parse(ByteBuffer buffer) {
        return new StreamMessage4002().read(buffer);
    }
}
