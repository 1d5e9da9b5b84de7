/*
 * Resource decoder that treats any input as a File and wraps it unchanged in a FileResource. The
 * requested width, height and options are not used, and canHandle answers true for every file.
 */
package image.file;

import decoding.Options;
import decoding.ResourceDecoder;

import resource.Resource;

import java.io.File;

public class FileImageDecoder implements ResourceDecoder {

    @Override
    public boolean handles(Object input, Options options) {
        // The cast throws ClassCastException for input that is not a File, so such input is not
        // answered with false.
        return canHandle((File) input, options);
    }

    @Override
    public Resource decode(Object input, int width, int height, Options options) {
        return createResource((File) input, width, height, options);
    }

    public Resource createResource(File file, int width, int height, Options options) {
        return new FileResource(file);
    }

    public boolean canHandle(File file, Options options) {
        return true;
    }
}
