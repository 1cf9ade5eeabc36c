/*
 * Packs the low bits of ints into bytes, most significant first, and carries a partial byte
 * between calls until flush pads it with zeros.
 */
package org.garsario.util;

import java.nio.ByteBuffer;

/** Packs values MSB first into a ByteBuffer; flush() writes the last partial byte, zero-padded. */
public class BitWriter {
    private final ByteBuffer buffer;
    private int current;
    private int used;

    public BitWriter(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void writeNBit(int value, int bits) {
        for (int i = bits - 1; i >= 0; i--) {
            current = (current << 1) | ((value >>> i) & 1);
            if (++used == 8) {
                buffer.put((byte) current);
                current = 0;
                used = 0;
            }
        }
    }

    public void flush() {
        if (used > 0) {
            // Left-aligns the leftover bits, so three bits 101 become 10100000, which is 0xA0.
            buffer.put((byte) (current << (8 - used)));
            current = 0;
            used = 0;
        }
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }
}
