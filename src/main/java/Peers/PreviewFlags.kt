package Peers

/**
 * Kinds of the parts of a complex (feed) message: the counts passed beside its blob.
 */
object PreviewFlags {
    /** A file given by its path. */
    const val FILE_PATH = 1
    const val FILE = FILE_PATH
    const val fileType = FILE_PATH
}
