// Stand-in for the vendor cloud-phone SDK's ControlMessage2005 (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class ControlMessage2005 extends RawMessage {
    public static ControlMessage2005 parse(ByteBuffer buffer) {
        return new ControlMessage2005().read(buffer);
    }
}
