/*
 * Resource that holds a File through SimpleResource.
 */
package image.file;

import simple.SimpleResource;

import java.io.File;

public class FileResource extends SimpleResource {

    public FileResource(File file) {
        super(file);
    }
}
