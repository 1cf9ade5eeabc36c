// Stand-in for the vendor cloud-phone SDK's StreamMessage4005 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class StreamMessage4005 extends RawMessage {
    public static StreamMessage4005 parse(ByteBuffer buffer) {
        return new StreamMessage4005().read(buffer);
    }
}
