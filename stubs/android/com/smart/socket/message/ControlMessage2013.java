// Stand-in for the vendor cloud-phone SDK's ControlMessage2013 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class ControlMessage2013 extends RawMessage {
    public static ControlMessage2013 parse(ByteBuffer buffer) {
        return new ControlMessage2013().read(buffer);
    }
}
