/*
 * Reads codewords from a BitMatrix, repairs them with Reed-Solomon decoding, and passes the data
 * codewords and their mode to StreamParser. decode first corrects a primary block of 10 data and
 * 10 error-correction codewords and reads the mode from its first codeword. It then corrects the
 * rest as two interleaved halves whose sizes depend on that mode. A block that cannot be corrected
 * surfaces as ChecksumException, and an unknown mode surfaces as FormatException.
 */
package codec;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

import decoding.BitMatrix;
import decoding.DecoderResult;
import reedsolomon.GaloisField;
import reedsolomon.ReedSolomonDecoder;

public final class ErrorCorrectingDecoder {
    public final ReedSolomonDecoder rsDecoder = new ReedSolomonDecoder(GaloisField.CODEWORD_FIELD);

    /**
     * Corrects a block of codewords in place. A mode of 0 corrects all codewords,
     * 1 and 2 correct only the even or odd positions.
     */
    public final void correctInterleaved(byte[] codewordBytes, int start, int dataCount, int ecCount, int mode) throws ChecksumException {
        // Example: mode 1 with 84 data and 40 EC codewords gives a total of 124. That yields 62
        // symbols, from positions 0, 2, 4 and so on, and the decoder is told 40 / 2 = 20 of them
        // are EC.
        int total = dataCount + ecCount;
        int divisor = mode == 0 ? 1 : 2;
        int[] codewordInts = new int[(total / divisor)];
        for (int i = 0; i < total; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                codewordInts[i / divisor] = codewordBytes[i + start] & 255;
            }
        }
        try {
            this.rsDecoder.decode(codewordInts, ecCount / divisor);
            // Only data positions are written back. The corrected EC symbols are not copied into
            // codewordBytes, because decode forwards only data bytes.
            for (int i = 0; i < dataCount; i++) {
                if (mode == 0 || i % 2 == mode - 1) {
                    codewordBytes[i + start] = (byte) codewordInts[i / divisor];
                }
            }
        } catch (ReedSolomonException unused) {
            // Every Reed-Solomon failure is rethrown as the shared ChecksumException instance,
            // without the original cause.
            throw ChecksumException.getChecksumInstance();
        }
    }

    public DecoderResult decode(BitMatrix bitMatrix, Map map) throws ChecksumException, FormatException {
        byte[] codewords = new BitMatrixExtractor(bitMatrix).readCodewords();
        correctInterleaved(codewords, 0, 10, 10, 0);
        // The mode is the low four bits of the first codeword, so the primary block must be
        // corrected before this read.
        int mode = codewords[0] & 15;
        // Modes 2, 3 and 4 carry 84 secondary data codewords (10 + 84 = 94 bytes); mode 5 carries
        // 68 (10 + 68 = 78). Any other mode also gets a 78-byte array, which is dropped when the
        // FormatException below is thrown.
        byte[] bArr = mode != 2 ? mode != 3 ? mode != 4 ? new byte[78] : new byte[94] : new byte[94] : new byte[94];
        if (mode == 2 || mode == 3 || mode == 4) {
            correctInterleaved(codewords, 20, 84, 40, 1);
            correctInterleaved(codewords, 20, 84, 40, 2);
        } else if (mode != 5) {
            throw FormatException.getFormatInstance();
        } else {
            correctInterleaved(codewords, 20, 68, 56, 1);
            correctInterleaved(codewords, 20, 68, 56, 2);
        }
        System.arraycopy(codewords, 0, bArr, 0, 10);
        // Skips codewords 10 to 19, the primary block's EC, and copies the secondary data that
        // starts at offset 20.
        System.arraycopy(codewords, 20, bArr, 10, bArr.length - 10);
        return StreamParser.decode(bArr, mode);
    }
}
