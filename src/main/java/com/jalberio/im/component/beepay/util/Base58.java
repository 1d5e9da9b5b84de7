/*
 * Converts between byte arrays and Base58 text by repeated long division of a big-endian number.
 * Bytes are divided by 58 to encode, and digits by 256 to decode. Each leading zero byte maps to
 * one leading '1' and back. Decoding rejects characters outside the alphabet with a bitcoinj
 * AddressFormatException.
 */
package com.jalberio.im.component.beepay.util;

import java.util.Arrays;

import org.bitcoinj.core.AddressFormatException;

public abstract class Base58 {

    public static final char[] ALPHABET =
            "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();
    public static final char ZERO = ALPHABET[0];
    public static final int[] INDEX_MAP = new int[128];

    static {
        Arrays.fill(INDEX_MAP, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            INDEX_MAP[ALPHABET[i]] = i;
        }
    }

    // ── encode ────────────────────────────────────────────────────────────────

    public static String encode(byte[] input) {
        if (input.length == 0) return "";
        // 统计前导零字节（每个零字节对应一个 '1'）
        int zeros = 0;
        while (zeros < input.length && input[zeros] == 0) zeros++;

        // divmod overwrites its array with the quotient, so the caller's input is left untouched
        // by working on a copy.
        byte[] copy = Arrays.copyOf(input, input.length);
        // A base-58 digit holds fewer than 8 bits, so twice the byte count always fits the output.
        // Filling runs from the end, least significant digit first.
        char[] encoded = new char[copy.length * 2];
        int outputStart = encoded.length;

        // Example {0,0,1}: zeros is 2. divmod on index 2 yields remainder 1, giving '2', and the
        // byte becomes 0, which ends the loop. Two '1's are then prepended, giving "112".
        for (int inputStart = zeros; inputStart < copy.length; ) {
            encoded[--outputStart] = ALPHABET[divmod(copy, inputStart, 256, 58)];
            // Skips a leading byte once it has become zero so later divisions cover only the
            // significant part.
            if (copy[inputStart] == 0) ++inputStart;
        }

        while (outputStart < encoded.length && encoded[outputStart] == ZERO) ++outputStart;
        while (--zeros >= 0) encoded[--outputStart] = ZERO;

        return new String(encoded, outputStart, encoded.length - outputStart);
    }

    // ── decode ────────────────────────────────────────────────────────────────

    public static byte[] decode(String input) {
        // Decoding "112" gives digits {0,0,1}, zeros 2, one division yielding byte 1, and the
        // result {0,0,1}.
        if (input.length() == 0) return new byte[0];

        byte[] input58 = new byte[input.length()];
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int idx = c < 128 ? INDEX_MAP[c] : -1;
            if (idx < 0) throw new AddressFormatException.InvalidCharacter(c, i);
            input58[i] = (byte) idx;
        }

        int zeros = 0;
        while (zeros < input58.length && input58[zeros] == 0) zeros++;

        byte[] decoded = new byte[input.length()];
        int outputStart = decoded.length;
        for (int inputStart = zeros; inputStart < input58.length; ) {
            decoded[--outputStart] = divmod(input58, inputStart, 58, 256);
            if (input58[inputStart] == 0) ++inputStart;
        }

        while (outputStart < decoded.length && decoded[outputStart] == 0) ++outputStart;
        // Backing up by zeros restores one 0x00 byte for each leading '1'; those slots are already
        // zero from allocation.
        return Arrays.copyOfRange(decoded, outputStart - zeros, decoded.length);
    }

    // ── internal ──────────────────────────────────────────────────────────────

    /**
     * number 视为以 firstDigit 为大端的大数，用 divisor 对其求余，
     * 返回余数，同时将 number 替换为商。
     */
    public static byte divmod(byte[] number, int firstDigit, int base, int divisor) {
        // Schoolbook division: each step carries the previous remainder times base into the next
        // digit. Digits before firstDigit are neither read nor changed.
        int remainder = 0;
        for (int i = firstDigit; i < number.length; i++) {
            int digit = number[i] & 0xFF;
            int temp = remainder * base + digit;
            number[i] = (byte) (temp / divisor);
            remainder = temp % divisor;
        }
        return (byte) remainder;
    }
}
