// Stand-in for the vendor cloud-phone SDK's DelayMessage (source 2; not to be had here): the
// echoed int64 send time, then the session id.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class DelayMessage extends RawMessage {
    private long time;
    private String sessionId;

    public static DelayMessage parse(ByteBuffer buffer) {
        DelayMessage m = new DelayMessage();
        m.time = buffer.getLong();
        m.sessionId = string(buffer);
        return m;
    }

    public long getTime() { return time; }
    public String getSessionId() { return sessionId; }
}
