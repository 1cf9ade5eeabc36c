// Stand-in for the vendor cloud-phone SDK's ControlMessage2011 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class ControlMessage2011 extends RawMessage {
    public static ControlMessage2011 parse(ByteBuffer buffer) {
        return new ControlMessage2011().read(buffer);
    }
}
