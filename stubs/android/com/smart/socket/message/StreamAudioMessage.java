// Stand-in for the vendor cloud-phone SDK's StreamAudioMessage (source 2; not to be had here): keeps the payload.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class StreamAudioMessage extends RawMessage {
    public static StreamAudioMessage parse(ByteBuffer buffer) {
        return new StreamAudioMessage().read(buffer);
    }
}
