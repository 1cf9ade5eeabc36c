// Stand-in for the vendor cloud-phone SDK's ControlMessage2003 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class ControlMessage2003 extends RawMessage {
    public static ControlMessage2003 parse(ByteBuffer buffer) {
        return new ControlMessage2003().read(buffer);
    }
}
