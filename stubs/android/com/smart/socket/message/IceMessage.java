// Stand-in for the vendor cloud-phone SDK's IceMessage (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class IceMessage extends RawMessage {
    public static IceMessage parse(ByteBuffer buffer) {
        return new IceMessage().read(buffer);
    }
}
