/*
 * Reads a MaxiCode symbol from an image that holds only the symbol, which the PURE_BARCODE hint
 * must declare. decode samples the image's black-pixel matrix into a grid of 30 columns by 33 rows
 * with sampleGrid. It passes that grid and the hints to the shared decoder, then wraps the output
 * in a MAXICODE Result with no location points.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.Map;

import codec.ErrorCorrectingDecoder;

import r8.b_2;
import r8.d;

public final class MaxiCodeReader implements Reader {
  /**
   * Shared empty array, because no symbol corner points are reported.
   */
  public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  public final ErrorCorrectingDecoder decoder = new ErrorCorrectingDecoder();

  @Override
  public Result decode(BinaryBitmap image, Map hints)
      throws ChecksumException, FormatException, NotFoundException {
    // Only the presence of the PURE_BARCODE key is checked, not its value; without it the reader
    // reports that no barcode was found.
    if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      throw NotFoundException.getNotFoundInstance();
    }
    b_2 bits = sampleGrid(image.getBlackMatrix());
    d decoderResult;
    decoderResult = decoder.decode(bits, hints);
    Result result =
        new Result(
            decoderResult.h(), decoderResult.e(), NO_POINTS, BarcodeFormat.MAXICODE);
    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void reset() {
  }

  private static b_2 sampleGrid(b_2 image) throws NotFoundException {
    int[] enclosingRectangle = image.i();
    // With no enclosing rectangle there is nothing to sample.
    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    b_2 matrix = new b_2(30, 33); 
    for (int y = 0; y < 33; y++) {
      // Samples the middle of each of the 33 row bands: with height 66, row 0 reads offset 1 and
      // row 1 reads offset 3.
      int iy = top + (y * height + height / 2) / 33;
      for (int x = 0; x < 30; x++) {
        // Odd rows are shifted half a module to the right to follow the staggered rows. With width
        // 60, column 0 reads offset 1 on even rows and 2 on odd rows, and the min clamps column 29
        // on odd rows from 60 to 59.
        int ix = left + Math.min((x * width + width / 2 + (y & 0x01) * width / 2) / 30, width - 1);
        if (image.e(ix, iy)) {
          matrix.o(x, y);
        }
      }
    }
    return matrix;
  }
}
