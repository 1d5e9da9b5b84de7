/*
 * Turns a BitSource into text by reading variable-width codes of three kinds: 7-bit digit pairs
 * (decodeNumeric), 5- or 6-bit codes (decodeAlphanumeric) and 5-, 7- or 8-bit codes
 * (decodeIsoIec). decodeAllCodes calls decodeBlock repeatedly, carrying a leftover digit from one
 * block to the next, until a block does not move the position. decodeBlock clears the shared
 * result buffer and hands the start index to parsingState.h. decodeGeneralSegment then runs the
 * segment decoder picked by parsingState.c() and d(). Each decoder appends to result and tests for
 * latch bit patterns once its own codes stop matching.
 */
package barcode.expanded.decode;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.oned.rss.expanded.decoders.CurrentParsingState;

import bits.BitSource;
import errors.CoroutineErrors;

public final class GeneralFieldDecoder {
  public final CurrentParsingState parsingState = new CurrentParsingState(); //current bit parsing position
  public final BitSource information;
  /**
   * Shared across calls: decodeBlock clears it, the segment decoders append to it, and each
   * DecodedBlock takes a String copy of its contents.
   */
  public final StringBuilder result = new StringBuilder();

  public GeneralFieldDecoder(BitSource information) {
    this.information = information;
  }

  /**
   * Reads bits most significant first; for example, bits 1,0,1 from initialPos give 0b101 = 5.
   * numBits must stay below 32 for the shifts to fit an int.
   */
  public static int extractBits(BitSource bits, int initialPos, int numBits) {
    int result = 0;
    for (int i = 0; i < numBits; ++i) {
      if (bits.get(initialPos + i)) {
        result |= 1 << (numBits - i - 1);
      }
    }
    return result;
  }

  /**
   * Appends to buff, so any earlier content stays in the returned string. A block's leftover digit
   * goes as a string into the next decodeBlock call, and a null from MessageSender.parseFields
   * appends nothing.
   */
  public String decodeAllCodes(StringBuilder buff, int initialPos) throws FormatException, NotFoundException {
    int currentPos = initialPos;
    String remaining = null;
    do {
      DecodedBlock info = decodeBlock(currentPos, remaining);
      String parsedFields = MessageSender.parseFields(info.getNewString());
      if (parsedFields != null) {
        buff.append(parsedFields);
      }
      if (info.isRemaining()) {
        remaining = String.valueOf(info.getRemainingValue());
      } else {
        remaining = null;
      }

      if (currentPos == info.getNewPosition()) { // No step forward!
        break;
      } else {
        currentPos = info.getNewPosition();
      }
    } while (true);
    return buff.toString();
  }

  public final boolean isStillNumeric(int pos) {
    // It's numeric if it still has 7 positions and one of the first 4 bits is "1".
    if (pos + 7 > information.getSize()) {
      // Near the end a 4-bit code is accepted; with 5 bits left, for example, this returns true
      // whatever the bits are.
      return pos + 4 <= information.getSize();
    }

    for (int i = pos; i < pos + 3; ++i) {
      if (information.get(i)) {
        return true;
      }
    }

    return information.get(pos + 3);
  }

  public final DecodedNumeric decodeNumeric(int pos) throws FormatException {
    if (pos + 7 > information.getSize()) {
      // With fewer than 7 bits left, a 4-bit value v is read: 0 gives 10 for both digits, any
      // other v gives v - 1 and then 10, and the new position is the end of the data.
      int numeric = extractNumericValueFromBitArray(pos, 4);
      if (numeric == 0) {
        return new DecodedNumeric(information.getSize(), 10, 10);
      }
      return new DecodedNumeric(information.getSize(), numeric - 1, 10);
    }
    int numeric = extractNumericValueFromBitArray(pos, 7);

    // A 7-bit value holds 8 + 11 * first + second; for example, 0011110 is 30, and 30 - 8 = 22
    // gives first digit 22 / 11 = 2 and second 22 % 11 = 0.
    int digit1 = (numeric - 8) / 11;
    int digit2 = (numeric - 8) % 11;

    return new DecodedNumeric(pos + 7, digit1, digit2);
  }

  public int extractNumericValueFromBitArray(int pos, int bits) {
    return extractBits(information, pos, bits);
  }

  public final boolean isAlphaOr646ToNumericLatch(int pos) {
    // True if there are 3 positions and they are all zeros
    if (pos + 3 > information.getSize()) {
      return false;
    }

    for (int i = pos; i < pos + 3; ++i) {
      if (information.get(i)) {
        return false;
      }
    }
    return true;
  }

  public final boolean isNumericToAlphaNumericLatch(int pos) {
    // True if the next 5 positions (or fewer, at the end) read 00100
    if (pos + 1 > information.getSize()) {
      return false;
    }

    // At the end fewer bits are compared, so a trailing 00 or 001 also counts, while the third bit
    // must be 1 whenever it is present.
    for (int i = 0; i < 5 && i + pos < information.getSize(); ++i) {
      if (i == 2) {
        if (!information.get(pos + 2)) {
          return false;
        }
      } else if (information.get(pos + i)) {
        return false;
      }
    }

    return true;
  }

  public DecodedBlock decodeBlock(int pos, String remaining) throws FormatException {
    // Clearing first is required because result is shared; the carried string is then placed ahead
    // of this block's text.
    result.setLength(0);
    if (remaining != null) {
      result.append(remaining);
    }
    parsingState.h(pos);
    DecodedBlock block = decodeGeneralSegment();
    // The null check allows for decodeGeneralSegment returning no block; only a block flagged
    // isRemaining passes its leftover value on.
    if (block != null && block.isRemaining()) {
      return new DecodedBlock(parsingState.a(), result.toString(), block.getRemainingValue());
    }
    return new DecodedBlock(parsingState.a(), result.toString());
  }

  public final DecodedChar decodeIsoIec(int oneBlock) throws FormatException {
    // Codes are tried from shortest to longest: 5-bit 15 is '$' and 5..14 map to block + 43 (5
    // gives '0'); 7-bit 64..89 add 1 (64 gives 'A') and 90..115 add 7 (90 gives 'a'); any other
    // value is read as 8 bits, and an 8-bit value outside 232..252 throws FormatException.
    int block = extractNumericValueFromBitArray(oneBlock, 5);
    if (block == 15) {
      return new DecodedChar(oneBlock + 5, '$');
    } else if ((block >= 5) && (block < 15)) {
      return new DecodedChar(oneBlock + 5, (char) (block + 43));
    } else {
      block = extractNumericValueFromBitArray(oneBlock, 7);
      if (block >= 64 && block < 90) {
        return new DecodedChar(oneBlock + 7, (char) (block + 1));
      } else if (block >= 90 && block < 116) {
        return new DecodedChar(oneBlock + 7, (char) (block + 7));
      } else {
        block = extractNumericValueFromBitArray(oneBlock, 8);
        char c;
        switch (block) {
          case 232:
            c = '!';
            break;
          case 233:
            c = '"';
            break;
          case 234:
            c = '%';
            break;
          case 235:
            c = '&';
            break;
          case 236:
            c = '\'';
            break;
          case 237:
            c = '(';
            break;
          case 238:
            c = ')';
            break;
          case 239:
            c = '*';
            break;
          case 240:
            c = '+';
            break;
          case 241:
            c = ',';
            break;
          case 242:
            c = '-';
            break;
          case 243:
            c = '.';
            break;
          case 244:
            c = '/';
            break;
          case 245:
            c = ':';
            break;
          case 246:
            c = ';';
            break;
          case 247:
            c = '<';
            break;
          case 248:
            c = '=';
            break;
          case 249:
            c = '>';
            break;
          case 250:
            c = '?';
            break;
          case 251:
            c = '_';
            break;
          case 252:
            c = ' ';
            break;
          default:
            throw FormatException.getFormatInstance();
        }
        return new DecodedChar(oneBlock + 8, c);
      }
    }
  }

  public final boolean isStillIsoIec(int oneBlock) {
    // Accepts the same ranges decodeIsoIec handles, width by width and only when enough bits
    // remain, so decodeIsoIecSegment calls decodeIsoIec only on a code it can read.
    if (oneBlock + 5 > information.getSize()) {
      return false;
    }

    int fiveByte = extractNumericValueFromBitArray(oneBlock, 5);
    if (fiveByte >= 5 && fiveByte < 16) {
      return true;
    }

    if (oneBlock + 7 > information.getSize()) {
      return false;
    }

    int sevenByte = extractNumericValueFromBitArray(oneBlock, 7);
    if (sevenByte >= 64 && sevenByte < 116) {
      return true;
    }

    if (oneBlock + 8 > information.getSize()) {
      return false;
    }

    int eightByte = extractNumericValueFromBitArray(oneBlock, 8);
    return (eightByte >= 232 && eightByte < 253);

  }

  public final DecodedChar decodeAlphanumeric(int oneBlock) {
    // The 5-bit codes match the ISO/IEC ones; 6-bit 32..57 map to block + 33 (32 gives 'A') and
    // 58..62 map to the listed punctuation.
    int block = extractNumericValueFromBitArray(oneBlock, 5);
    if (block == 15) {
      return new DecodedChar(oneBlock + 5, '$');
    } else if ((block >= 5) && (block < 15)) {
      return new DecodedChar(oneBlock + 5, (char) (block + 43));
    } else {
      block = extractNumericValueFromBitArray(oneBlock, 6);
      int octet;
      if ((block >= 32 && block < 58)) {
        return new DecodedChar(oneBlock + 6, (char) (block + 33));
      } else {
        switch (block) {
          case 58:
            octet = '*';
            break;
          case 59:
            octet = ',';
            break;
          case 60:
            octet = '-';
            break;
          case 61:
            octet = '.';
            break;
          case 62:
            octet = '/';
            break;
          default:
            // Other 6-bit values go to CoroutineErrors.fail, and null is returned if that call
            // returns.
            CoroutineErrors.fail("Decoding invalid alphanumeric value: ".concat(String.valueOf(block)));
            return null;
        }
        return new DecodedChar(oneBlock + 6, (char) octet);
      }
    }
  }

  public final boolean isStillAlpha(int pos) {
    if (pos + 5 > information.getSize()) {
      return false;
    }

    // We now check if it's a valid 5-bit value (digits and '$')
    int fiveBitValue = extractNumericValueFromBitArray(pos, 5);
    if (fiveBitValue >= 5 && fiveBitValue < 16) {
      return true;
    }

    if (pos + 6 > information.getSize()) {
      return false;
    }

    // This test is reached only when the 5-bit value is below 5 or at least 16, which makes the
    // 6-bit value below 10 or at least 32; in effect 32..62 pass, matching decodeAlphanumeric.
    int sixBitValue =  extractNumericValueFromBitArray(pos, 6);

    return sixBitValue >= 16 && sixBitValue < 63; // 63 not included
  }

  public final DecodedBlock decodeGeneralSegment() throws FormatException {
    SegmentEndData segment;
    while (true) {
      // Numeric is the decoder used when neither c() nor d() holds. A finished segment returns its
      // block at once. A round that leaves parsingState.a() unchanged without finishing ends the
      // loop and returns the unfinished segment's block.
      int initialPosition = parsingState.a();
      boolean endOfBlock;

      if (parsingState.c()) {
        segment = decodeAlphanumericSegment();
        endOfBlock = segment.isFinished();
      } else if (parsingState.d()) {
        segment = decodeIsoIecSegment();
        endOfBlock = segment.isFinished();
      } else {
        segment = decodeNumericSegment();
        endOfBlock = segment.isFinished();
      }

      if (initialPosition == parsingState.a() && !endOfBlock) {
        break;
      } else if (endOfBlock) {
        return segment.getDecodedBlock();
      }
    }

    return segment.getDecodedBlock();
  }

  public final SegmentEndData decodeIsoIecSegment() throws FormatException {
    while (isStillIsoIec(parsingState.a())) {
      DecodedChar dec = decodeIsoIec(parsingState.a());
      parsingState.h(dec.getNewPosition());

      if (dec.isEndOfBlock()) { // Reached the end of the block
        DecodedBlock b = new DecodedBlock(parsingState.a(), result.toString());
        return new SegmentEndData(b, true);
      } else {
        result.append(dec.getValue());
      }
    }

    // The two latch patterns cannot both match, since 000 and 00100 differ in the third bit; a
    // trailing 00 is too short for the first test and is taken as the second.
    if (isAlphaOr646ToNumericLatch(parsingState.a())) {
      parsingState.b(3);
      parsingState.g();
    } else if (isNumericToAlphaNumericLatch(parsingState.a())) {
      // When at most 5 bits remain, parsingState.h receives the data size instead of b(5) being
      // called.
      if (parsingState.a() + 5 < information.getSize()) {
        parsingState.b(5);
      } else {
        parsingState.h(information.getSize());
      }
      parsingState.e();
    }

    return new SegmentEndData(false);
  }

  public final boolean isNumericLatch(int pos) {
    // True if the next 4 positions (or fewer, at the end) are all zeros
    if (pos + 1 > information.getSize()) {
      return false;
    }

    for (int i = 0; i < 4 && i + pos < information.getSize(); ++i) {
      if (information.get(pos + i)) {
        return false;
      }
    }

    return true;
  }

  public final SegmentEndData decodeNumericSegment() throws FormatException {
    while (isStillNumeric(parsingState.a())) {
      DecodedNumeric s = decodeNumeric(parsingState.a());
      parsingState.h(s.getNewPosition());

      // A digit flagged as the end closes the block. If the first digit is flagged, the second
      // becomes the block's leftover value unless it is flagged too. If only the second is
      // flagged, the first digit is kept in result.
      if (s.isFirstDigitEnd()) {
        if (s.isSecondDigitEnd()) {
          DecodedBlock b = new DecodedBlock(parsingState.a(), result.toString());
          return new SegmentEndData(b, true);
        }
        DecodedBlock b = new DecodedBlock(parsingState.a(),
            result.toString(),
            s.getSecondDigit());
        return new SegmentEndData(b, true);
      }
      result.append(s.getFirstDigit());

      if (s.isSecondDigitEnd()) {
        DecodedBlock b = new DecodedBlock(parsingState.a(), result.toString());
        return new SegmentEndData(b, true);
      } else {
        result.append(s.getSecondDigit());
      }
    }

    // This is tested only after the numeric codes stop matching; as the method's own check allows,
    // fewer than 4 trailing zero bits at the end also match.
    if (isNumericLatch(parsingState.a())) {
      parsingState.e();
      parsingState.b(4);
    }

    return new SegmentEndData(false);
  }

  public final SegmentEndData decodeAlphanumericSegment() {
    while (isStillAlpha(parsingState.a())) {
      DecodedChar dec = decodeAlphanumeric(parsingState.a());
      parsingState.h(dec.getNewPosition());

      if (dec.isEndOfBlock()) {
        DecodedBlock b = new DecodedBlock(parsingState.a(), result.toString());
        return new SegmentEndData(b, true);
      } else {
        result.append(dec.getValue());
      }
    }

    // Same latch handling as decodeIsoIecSegment, except that the 00100 pattern ends with
    // parsingState.f() instead of e().
    if (isAlphaOr646ToNumericLatch(parsingState.a())) {
      parsingState.b(3);
      parsingState.g();
    } else if (isNumericToAlphaNumericLatch(parsingState.a())) {
      if (parsingState.a() + 5 < information.getSize()) {
        parsingState.b(5);
      } else {
        parsingState.h(information.getSize());
      }
      parsingState.f();
    }

    return new SegmentEndData(false);
  }
}
