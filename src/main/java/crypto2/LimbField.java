/*
 * Implements arithmetic modulo p = 2^448 - 2^224 - 1 on 16 little-endian limbs, where any carry
 * out of the top limb is folded into limbs 0 and 8 because 2^448 equals 2^224 + 1 there. deriveKey
 * drives the rest: it unpacks a base x-coordinate into scratchA and seeds the ladder registers. It
 * then runs ladder over a 56-byte scalar, inverts the resulting denominator, multiplies, reduces
 * and packs 56 bytes. The scratch arrays are shared instance state, so an instance serves one
 * computation at a time, and wipe clears them afterwards.
 */
package crypto2;

import java.util.Arrays;

/**
 * Field arithmetic on 16 limbs of 28 bits each, with a Montgomery ladder on top.
 */
public final class LimbField {
    /**
     * Roles during ladder: scratchA holds the base x-coordinate, scratchB/scratchD hold one point
     * as x/z, scratchC/scratchE hold the other, and scratchF to scratchN are temporaries that
     * ladder and invert overwrite.
     */
    public int[] scratchA = new int[16];
    public int[] scratchB = new int[16];
    public int[] scratchC = new int[16];
    public int[] scratchD = new int[16];
    public int[] scratchE = new int[16];
    public int[] scratchF = new int[16];
    public int[] scratchG = new int[16];
    public int[] scratchH = new int[16];
    public int[] scratchI = new int[16];
    public int[] scratchJ = new int[16];
    public int[] scratchK = new int[16];
    public int[] scratchL = new int[16];
    public int[] scratchM = new int[16];
    public int[] scratchN = new int[16];
    /**
     * Sums of the low and high eight limbs of each multiply operand, rebuilt on every call.
     */
    public int[] productSumA = new int[8];
    public int[] productSumB = new int[8];

    // Returns -1 when v is zero, 0 otherwise, without branching.
    public static int isZero(int v) {
        // Read as unsigned and minus 1, the value goes negative only for zero. For example, v = 0
        // gives -1L, whose top word is -1, while v = 5 gives 4, whose top word is 0.
        return (int)(((v & 0xFFFFFFFFL) - 1L) >> 32);
    }

    // Montgomery ladder over the 56-byte scalar; the top bit is forced on and the two lowest bits off.
    public final void ladder(byte[] scalar) {
        // pendingBit records whether the registers are currently swapped, so each step swaps only
        // when the new bit differs from it.
        int pendingBit = 0;
        int shift = 7;
        int index = 55;
        // Bits run from bit 7 of byte 55 down to bit 0 of byte 0, which is 448 steps.
        int digit = scalar[index] | 128;
        while (true) {
            int bit = (digit >> shift) & 1;
            int swap = pendingBit ^ bit;
            cswap(swap, this.scratchB, this.scratchC);
            cswap(swap, this.scratchD, this.scratchE);
            // Doubling of the B/D point: K = (B+D)^2, L = (B-D)^2, J = K-L. B and D must be read
            // here before they are reused as temporaries below.
            add(this.scratchF, this.scratchB, this.scratchD);
            square(this.scratchK, this.scratchF);
            sub(this.scratchG, this.scratchB, this.scratchD);
            square(this.scratchL, this.scratchG);
            sub(this.scratchJ, this.scratchK, this.scratchL);
            // Differential addition: M = (C-E)(B+D) and N = (C+E)(B-D). Then C = (M+N)^2 and E =
            // scratchA·(M-N)^2.
            add(this.scratchH, this.scratchC, this.scratchE);
            sub(this.scratchI, this.scratchC, this.scratchE);
            multiply(this.scratchM, this.scratchI, this.scratchF);
            multiply(this.scratchN, this.scratchH, this.scratchG);
            add(this.scratchD, this.scratchM, this.scratchN);
            square(this.scratchC, this.scratchD);
            sub(this.scratchD, this.scratchM, this.scratchN);
            square(this.scratchB, this.scratchD);
            multiply(this.scratchE, this.scratchA, this.scratchB);
            // Finishes the doubling: B = K·L and D = J·(K + 39081·J).
            multiply(this.scratchB, this.scratchK, this.scratchL);
            mulSmall(this.scratchD, this.scratchJ, 39081L);
            add(this.scratchF, this.scratchK, this.scratchD);
            multiply(this.scratchD, this.scratchJ, this.scratchF);
            pendingBit = bit;
            // After bit 0 of byte 0, the pending swap is resolved with that last bit and the
            // method returns.
            if (shift > 0) {
                shift--;
            } else if (index == 0) {
                cswap(bit, this.scratchB, this.scratchC);
                cswap(bit, this.scratchD, this.scratchE);
                return;
            } else {
                if (index == 1) {
                    index--;
                    digit = scalar[index] & 0xfc;
                } else {
                    index--;
                    digit = scalar[index];
                }
                shift = 7;
            }
        }
    }

    // Field inversion by a fixed chain of squarings and multiplications.
    public final void invert(int[] target, int[] source) {
        // The sequence of operations is fixed and does not depend on the value. source is read
        // throughout while scratchF to scratchN are overwritten, so source must not be one of
        // those arrays; deriveKey passes scratchD.
        square(this.scratchG, source);
        multiply(this.scratchF, this.scratchG, source);
        square(this.scratchG, this.scratchF);
        multiply(this.scratchF, this.scratchG, source);
        square(this.scratchG, this.scratchF);
        multiply(this.scratchF, this.scratchG, source);
        square(this.scratchG, this.scratchF);
        multiply(this.scratchH, this.scratchG, source);
        square(this.scratchG, this.scratchH);
        multiply(this.scratchH, this.scratchG, source);
        square(this.scratchG, this.scratchH);
        multiply(this.scratchF, this.scratchG, source);
        square(this.scratchG, this.scratchF);
        multiply(this.scratchF, this.scratchG, source);
        // Each loop does two squarings per pass after the two before it, so 2 + 2·3 gives 8
        // squarings here. The later runs give 16, 32, 64, 64, 16, 8, 6 and, with the three at the
        // end, 223.
        square(this.scratchJ, this.scratchF);
        square(this.scratchG, this.scratchJ);
        for (int k = 1; k < 4; k++) {
            square(this.scratchJ, this.scratchG);
            square(this.scratchG, this.scratchJ);
        }
        multiply(this.scratchJ, this.scratchG, this.scratchF);
        square(this.scratchK, this.scratchJ);
        square(this.scratchG, this.scratchK);
        for (int k2 = 1; k2 < 8; k2++) {
            square(this.scratchK, this.scratchG);
            square(this.scratchG, this.scratchK);
        }
        multiply(this.scratchK, this.scratchG, this.scratchJ);
        square(this.scratchL, this.scratchK);
        square(this.scratchG, this.scratchL);
        for (int k3 = 1; k3 < 16; k3++) {
            square(this.scratchL, this.scratchG);
            square(this.scratchG, this.scratchL);
        }
        multiply(this.scratchL, this.scratchG, this.scratchK);
        square(this.scratchM, this.scratchL);
        square(this.scratchG, this.scratchM);
        for (int k4 = 1; k4 < 32; k4++) {
            square(this.scratchM, this.scratchG);
            square(this.scratchG, this.scratchM);
        }
        multiply(this.scratchM, this.scratchG, this.scratchL);
        square(this.scratchN, this.scratchM);
        square(this.scratchG, this.scratchN);
        for (int k5 = 1; k5 < 32; k5++) {
            square(this.scratchN, this.scratchG);
            square(this.scratchG, this.scratchN);
        }
        multiply(this.scratchN, this.scratchG, this.scratchL);
        square(this.scratchM, this.scratchN);
        square(this.scratchG, this.scratchM);
        for (int k6 = 1; k6 < 8; k6++) {
            square(this.scratchM, this.scratchG);
            square(this.scratchG, this.scratchM);
        }
        multiply(this.scratchM, this.scratchG, this.scratchJ);
        square(this.scratchN, this.scratchM);
        square(this.scratchG, this.scratchN);
        for (int k7 = 1; k7 < 4; k7++) {
            square(this.scratchN, this.scratchG);
            square(this.scratchG, this.scratchN);
        }
        multiply(this.scratchN, this.scratchG, this.scratchF);
        square(this.scratchM, this.scratchN);
        square(this.scratchG, this.scratchM);
        for (int k8 = 1; k8 < 3; k8++) {
            square(this.scratchM, this.scratchG);
            square(this.scratchG, this.scratchM);
        }
        multiply(this.scratchM, this.scratchG, this.scratchH);
        square(this.scratchN, this.scratchM);
        multiply(this.scratchG, this.scratchN, source);
        square(this.scratchN, this.scratchG);
        square(this.scratchL, this.scratchN);
        square(this.scratchG, this.scratchL);
        for (int k9 = 1; k9 < 111; k9++) {
            square(this.scratchL, this.scratchG);
            square(this.scratchG, this.scratchL);
        }
        multiply(this.scratchL, this.scratchG, this.scratchM);
        square(this.scratchG, this.scratchL);
        square(this.scratchL, this.scratchG);
        multiply(target, this.scratchL, source);
    }

    public static void sub(int[] r, int[] a, int[] b) {
        for (int i = 0; i < 16; i++) {
            r[i] = a[i] - b[i];
        }
        // Add a multiple of the modulus so the limbs stay non-negative.
        for (int i = 0; i < 16; i++) {
            // These are twice the limbs of p (2·0xfffffff = 536870910, and limb 8 is 2·0xffffffe),
            // so a limb stays non-negative whenever b's limb is no larger than the constant.
            if (i != 8) {
                r[i] = r[i] + 536870910;
            } else {
                r[i] = r[i] + 536870908;
            }
        }
        carry(r);
    }

    public static void mulSmall(int[] r, int[] a, long b) {
        // Splits b into 28-bit halves. Multiplying by bh shifts one limb up, so a[15]·bh wraps
        // into limb 0 and also into limb 8, which is why limb 8 uses a[15] + a[7].
        int bh = (int) (b >> 28);
        int bl = ((int) b) & 0xfffffff;
        long u = mul(bl, a[0]) + mul(bh, a[15]);
        long v = mul(bl, a[8]) + mul(bh, a[15] + a[7]);
        r[0] = ((int) u) & 0xfffffff;
        u >>>= 28;
        r[8] = ((int) v) & 0xfffffff;
        v >>>= 28;
        // u and v are two carry chains running side by side over limbs 0–7 and 8–15.
        for (int i = 1; i < 8; i++) {
            u += mul(bl, a[i]);
            v += mul(bl, a[i + 8]);
            u += mul(bh, a[i - 1]);
            v += mul(bh, a[i + 7]);
            r[i] = ((int) u) & 0xfffffff;
            u >>>= 28;
            r[i + 8] = ((int) v) & 0xfffffff;
            v >>>= 28;
        }
        // The carry out of limb 7 enters limb 8, and the carry out of limb 15 wraps into limbs 8
        // and 0. Limbs 9 and 1 absorb the rest without further propagation, so they may exceed 28
        // bits.
        long t = u + (r[8] + v);
        r[8] = ((int) t) & 0xfffffff;
        r[9] = (int) (r[9] + (t >>> 28));
        long w = v + r[0];
        r[0] = ((int) w) & 0xfffffff;
        r[1] = (int) (r[1] + (w >>> 28));
    }

    public static void add(int[] r, int[] a, int[] b) {
        for (int i = 0; i < 16; i++) {
            r[i] = a[i] + b[i];
        }
        carry(r);
    }

    public static void carry(int[] values) {
        // Single pass from the top: the carry out of limb 15 goes to limbs 8 and 0, and each other
        // limb is masked and takes the carry of the limb below, read before that limb is masked.
        // The >>> shifts treat limbs as unsigned.
        int carry = values[15] >>> 28;
        values[8] = values[8] + carry;
        for (int i = 15; i > 0; i--) {
            values[i] = (values[i] & 0xfffffff) + (values[i - 1] >>> 28);
        }
        values[0] = (values[0] & 0xfffffff) + carry;
    }

    public static long mul(int p1, int p2) {
        // Widens before multiplying so that products of limbs near 2^28 do not overflow int.
        return ((long) p1) * ((long) p2);
    }

    // Karatsuba-style product of two 16-limb values, folded back into 16 limbs.
    public final void multiply(int[] r, int[] a, int[] b) {
        // Karatsuba with X = 2^224. Writing a = A0 + A1·X and using X^2 = X + 1, the product is
        // A0B0 + A1B1 + ((A0+A1)(B0+B1) - A0B0)·X. low builds limb row of the first part, and high
        // builds limb row+8 of the second.
        int i = 0;
        while (i < 8) {
            this.productSumA[i] = a[i] + a[i + 8];
            this.productSumB[i] = b[i] + b[i + 8];
            i++;
        }
        int row = 0;
        long low = 0;
        long high = 0;
        while (row < 8) {
            long s = 0;
            int j = 0;
            while (j <= row) {
                s += mul(a[row - j], b[j]);
                high += mul(this.productSumA[row - j], this.productSumB[j]);
                low += mul(a[(row + 8) - j], b[j + 8]);
                j++;
            }
            high -= s;
            low += s;
            // Columns row+8 of the half products run past X and fold back the same way: the A0B0
            // column is subtracted from low, the A1B1 column is added to high, and the cross
            // column is added to both.
            long cross = 0;
            for (int k = j; k < 8; k++) {
                low -= mul(a[(row + 8) - k], b[k]);
                cross += mul(this.productSumA[(row + 8) - k], this.productSumB[k]);
                high += mul(a[(row + 16) - k], b[k + 8]);
            }
            high += cross;
            low += cross;
            r[row] = ((int) low) & 0xfffffff;
            r[row + 8] = ((int) high) & 0xfffffff;
            low = low >>> 28;
            high = high >>> 28;
            row++;
        }
        // Same final fold as mulSmall: the carry out of limb 7 joins limb 8, and the carry out of
        // limb 15 wraps into limbs 8 and 0.
        long top = low + high + ((long) r[8]);
        long bottom = high + ((long) r[0]);
        r[8] = ((int) top) & 0xfffffff;
        r[0] = ((int) bottom) & 0xfffffff;
        r[9] = r[9] + ((int) (top >>> 28));
        r[1] = r[1] + ((int) (bottom >>> 28));
    }

    public final void square(int[] output, int[] a) {
        multiply(output, a, a);
    }

    public final void wipe() {
        Arrays.fill(this.scratchA, 0);
        Arrays.fill(this.scratchB, 0);
        Arrays.fill(this.scratchC, 0);
        Arrays.fill(this.scratchD, 0);
        Arrays.fill(this.scratchE, 0);
        Arrays.fill(this.scratchF, 0);
        Arrays.fill(this.scratchG, 0);
        Arrays.fill(this.scratchH, 0);
        Arrays.fill(this.scratchI, 0);
        Arrays.fill(this.scratchJ, 0);
        Arrays.fill(this.scratchK, 0);
        Arrays.fill(this.scratchL, 0);
        Arrays.fill(this.scratchM, 0);
        Arrays.fill(this.scratchN, 0);
        Arrays.fill(this.productSumA, 0);
        Arrays.fill(this.productSumB, 0);
    }

    // Constant-time conditional swap: exchanges a and b when swap is 1.
    public static void cswap(int swap, int[] a, int[] b) {
        // swap must be 0 or 1. With mask -1, temp is a^b and the arrays are exchanged; with mask
        // 0, temp is 0 and nothing changes.
        int mask = -swap;
        for (int i = 0; i < 16; i++) {
            int temp = mask & (a[i] ^ b[i]);
            a[i] = temp ^ a[i];
            b[i] = b[i] ^ temp;
        }
    }

    // Brings the value into its fully reduced form.
    public static void reduce(int[] values) {
        // Folds the top carry, then subtracts p with a signed borrow chain. The final borrow is 0
        // when the value was at least p, and -1 otherwise.
        values[8] = values[8] + (values[15] >>> 28);
        values[0] = values[0] + (values[15] >>> 28);
        values[15] = values[15] & 0xfffffff;
        long borrow = 0;
        for (int i = 0; i < 16; i++) {
            borrow += (values[i] & 0xffffffffL) - (i == 8 ? 268435454 : 268435455);
            values[i] = (int) (borrow & 268435455);
            borrow >>= 28;
        }
        // borrow2 is 0 or 0xfffffff, so this pass adds back nothing or p, with limb 8 taking
        // 0xffffffe via & -2. The last carry out is dropped.
        long borrow2 = borrow & 268435455;
        long carry = 0;
        for (int i = 0; i < 16; i++) {
            carry += (values[i] & 0xffffffffL) + (i == 8 ? borrow2 & -2 : borrow2);
            values[i] = (int) (268435455 & carry);
            carry >>>= 28;
        }
    }

    public static void pack(byte[] output, int offset, int[] input) {
        // Joins limbs 2i and 2i+1 into 56 bits and writes 7 little-endian bytes, so 8 pairs fill
        // 56 bytes. It expects limbs of at most 28 bits, as reduce leaves them.
        for (int i = 0; i < 8; i++) {
            long value = ((long) input[i * 2]) + (((long) input[(i * 2) + 1]) << 28);
            for (int j = 0; j < 7; j++) {
                output[offset + (i * 7) + j] = (byte) ((int) value);
                value >>= 8;
            }
        }
    }

    // Returns -1 when the decoded value is below the modulus, 0 otherwise.
    public static int unpack(int[] out, byte[] in, int offset) {
        for (int i = 0; i < 8; i++) {
            long value = 0;
            for (int j = 0; j < 7; j++) {
                value |= (((long) in[offset + (i * 7) + j]) & 255) << (j * 8);
            }
            out[i * 2] = 268435455 & ((int) value);
            out[(i * 2) + 1] = (int) (value >>> 28);
        }
        // The value is at least p only when limbs 9–15 are all 0xfffffff and either limb 8 is
        // 0xfffffff (parity) or limb 8 is 0xffffffe with limbs 0–7 all 0xfffffff (filter &
        // out[8]+1). Only then does result equal 0xfffffff.
        int filter = -1;
        for (int i = 0; i < 8; i++) {
            filter &= out[i];
        }
        int parity = isZero(out[8] ^ 268435455);
        int result = filter & (out[8] + 1) | parity;
        for (int i = 9; i < 16; i++) {
            result &= out[i];
        }
        return ~isZero(result ^ 268435455);
    }

    /**
     * verifier is the scalar and needs 56 bytes, and secretKey, when given, is the 56-byte encoded
     * base. output needs 56 bytes from offset.
     */
    public static boolean deriveKey(byte[] output, int offset, byte[] verifier, byte[] secretKey) {
        LimbField limbField = new LimbField();
        try {
            Arrays.fill(limbField.scratchA, 0);
            int[] base = limbField.scratchA;
            // Without secretKey, the base is 5 and carry stays -1, so the result is true.
            // Otherwise, carry is unpack's range check.
            int carry = -1;
            if (secretKey != null) {
                carry = unpack(base, secretKey, 0);
            } else {
                base[0] = 5;
            }
            // Initial registers: B/D = 1/0 and C/E = base/1.
            Arrays.fill(limbField.scratchB, 0);
            limbField.scratchB[0] = 1;
            Arrays.fill(limbField.scratchD, 0);
            System.arraycopy(limbField.scratchA, 0, limbField.scratchC, 0, limbField.scratchA.length);
            Arrays.fill(limbField.scratchE, 0);
            limbField.scratchE[0] = 1;
            limbField.ladder(verifier);
            // The ladder leaves the point as B/D. Multiplying B by the inverse of D gives the
            // x-coordinate, which reduce brings to canonical form for pack.
            limbField.invert(limbField.scratchE, limbField.scratchD);
            limbField.multiply(limbField.scratchA, limbField.scratchB, limbField.scratchE);
            reduce(limbField.scratchA);
            boolean result = true;
            // The output is written even when the result is false.
            pack(output, offset, limbField.scratchA);
            if ((carry & 1) == 0) {
                result = false;
            }
            return result;
        } finally {
            // Runs even when an exception escapes, clearing every scratch array of the fresh
            // instance.
            limbField.wipe();
        }
    }
}
