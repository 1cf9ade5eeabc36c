// Stand-in for the vendor cloud-phone SDK's StreamMessage4007 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class StreamMessage4007 extends RawMessage {
    public static StreamMessage4007 parse(ByteBuffer buffer) {
        return new StreamMessage4007().read(buffer);
    }
}
