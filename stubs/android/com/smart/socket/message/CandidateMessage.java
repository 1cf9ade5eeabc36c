// Stand-in for the vendor cloud-phone SDK's CandidateMessage (source 2; not to be had here):
// candidate, mid, mLineIndex (int32), completed (byte); null when the payload is short.
package com.smart.socket.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CandidateMessage extends RawMessage {
    private String candidate, mid;
    private int mLineIndex;
    private boolean completed;

    public static CandidateMessage parse(ByteBuffer buffer) {
        try {
            CandidateMessage m = new CandidateMessage();
            m.candidate = string(buffer);
            m.mid = string(buffer);
            m.mLineIndex = buffer.getInt();
            m.completed = buffer.get() != 0;
            return m;
        } catch (BufferUnderflowException | NegativeArraySizeException e) {
            return null;
        }
    }

    public String getCandidate() { return candidate; }
    public String getMid() { return mid; }
    public int getMLineIndex() { return mLineIndex; }
    public boolean getCompleted() { return completed; }
}
