// Stand-in for the vendor cloud-phone SDK's ControlMessage2007 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class ControlMessage2007 extends RawMessage {
    public static ControlMessage2007 parse(ByteBuffer buffer) {
        return new ControlMessage2007().read(buffer);
    }
}
