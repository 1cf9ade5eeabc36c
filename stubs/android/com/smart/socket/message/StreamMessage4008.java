// Stand-in for the vendor cloud-phone SDK's StreamMessage4008 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class StreamMessage4008 extends RawMessage {
    public static StreamMessage4008 parse(ByteBuffer buffer) {
        return new StreamMessage4008().read(buffer);
    }
}
