/*
 * Computes a GHASH-style tag over GF(2^128). Input bytes are XORed into the 16-byte block, and
 * each full block is multiplied in place by the key held in state. Calls go setState, any number
 * of update calls, finish, then extract. reset clears only the accumulator, while destroy zeroes
 * both the key and the accumulator.
 */
package crypto2;

import java.util.Arrays;

import security.Erasable;

public final class GhashMac implements Erasable {
    public long[] state = new long[2];
    public byte[] block = new byte[16];
    public int blockOffset = 0;

    /**
     * Reads eight bytes big-endian; masking each byte with 255 stops sign extension from setting
     * higher bits.
     */
    public static long readLong(byte[] data, int offset) {
        return ((((long) data[offset]) & 255) << 56) | ((((long) data[offset + 1]) & 255) << 48) | ((((long) data[offset + 2]) & 255) << 40) | ((((long) data[offset + 3]) & 255) << 32) | ((((long) data[offset + 4]) & 255) << 24) | ((((long) data[offset + 5]) & 255) << 16) | ((((long) data[offset + 6]) & 255) << 8) | (((long) data[offset + 7]) & 255);
    }

    public static void writeLong(byte[] data, int offset, long value) {
        data[offset] = (byte) ((int) (value >> 56));
        data[offset + 1] = (byte) ((int) (value >> 48));
        data[offset + 2] = (byte) ((int) (value >> 40));
        data[offset + 3] = (byte) ((int) (value >> 32));
        data[offset + 4] = (byte) ((int) (value >> 24));
        data[offset + 5] = (byte) ((int) (value >> 16));
        data[offset + 6] = (byte) ((int) (value >> 8));
        data[offset + 7] = (byte) ((int) value);
    }

    // Multiplies x by y in GF(2^128) and writes the product back into x.
    public static void gfMultiply(byte[] x, long[] y) {
        // Bits of x are taken most significant first. For each set bit, the running multiple of y
        // is XORed into the product, and then y is shifted one step; the y array itself is only
        // read.
        long hirVal = y[0];
        long lorVal = y[1];
        long hial = 0;
        long lolo = 0;
        for (int i = 0; i < 16; i++) {
            int xValue = x[i] & 255;
            for (int j = 7; j >= 0; j--) {
                // mask is all ones when the bit is set and zero otherwise, so no branch depends on
                // the data.
                long mask = -(((long) (xValue >> j)) & 1);
                hial ^= hirVal & mask;
                lolo ^= lorVal & mask;
                long lsb = 1 & lorVal;
                lorVal = (lorVal >>> 1) | (hirVal << 63);
                // (1 + ~lsb) equals -lsb, so the reduction constant is XORed in only when a bit
                // falls off the low end.
                hirVal = (hirVal >>> 1) ^ (0xe100000000000000L & (1 + (~lsb)));
            }
        }
        writeLong(x, 0, hial);
        writeLong(x, 8, lolo);
    }

    /**
     * Bytes not yet touched keep their accumulator value, which is the same as zero padding; an
     * empty block is left alone.
     */
    public void flushBlock() {
        if (this.blockOffset != 0) {
            gfMultiply(this.block, this.state);
            this.blockOffset = 0;
        }
    }

    /**
     * Flushing first aligns the length block to 16 bytes. Byte counts become bit counts, e.g. 20
     * bytes gives 160.
     */
    public void finish(long totalLengthA, long totalLengthB) {
        byte[] lenbuf = new byte[16];
        try {
            flushBlock();
            writeLong(lenbuf, 0, 8 * totalLengthA);
            writeLong(lenbuf, 8, 8 * totalLengthB);
            update(lenbuf, 0, 16);
        } finally {
            Arrays.fill(lenbuf, (byte) 0);
        }
    }

    public void reset() {
        Arrays.fill(this.block, (byte) 0);
        this.blockOffset = 0;
    }

    public void setState(byte[] value, int offset) {
        this.state[0] = readLong(value, offset);
        this.state[1] = readLong(value, offset + 8);
        Arrays.fill(this.block, (byte) 0);
        this.blockOffset = 0;
    }

    public void update(byte[] input, int offset, int length) {
        while (length > 0) {
            // For example, with blockOffset 10 and 20 bytes left, 6 bytes complete the block, it
            // is multiplied, and the loop continues with 14.
            int bytesNeeded = 16 - this.blockOffset;
            if (bytesNeeded > length) {
                bytesNeeded = length;
            }
            for (int i = 0; i < bytesNeeded; i++) {
                this.block[this.blockOffset + i] ^= input[offset + i];
            }
            this.blockOffset += bytesNeeded;
            length -= bytesNeeded;
            offset += bytesNeeded;
            if (this.blockOffset == 16) {
                gfMultiply(this.block, this.state);
                this.blockOffset = 0;
            }
        }
    }

    @Override
    public void destroy() {
        Arrays.fill(this.state, 0L);
        Arrays.fill(this.block, (byte) 0);
    }

    public void extract(byte[] output, int offset, int length) {
        flushBlock();
        System.arraycopy(this.block, 0, output, offset, length);
    }
}
