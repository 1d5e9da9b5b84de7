/*
 * Writes media into shared MediaStore collections. saveFileToGallery inserts a row for a file
 * already on disk, choosing the collection from the directory argument, and copies the bytes
 * through the content resolver. It can also show a toast and request a media scan.
 * saveBitmapAsJpeg first writes a JPEG into the cache directory and then passes that path to
 * saveFileToGallery. saveGif inserts a GIF named from the current time into Pictures and writes
 * the given bytes directly.
 */
package com.jalberio.im.component.utils

import logging.Logger
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.bitmapToJpegBytes
import com.jalberio.im.component.utils.extension.showSaveError
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.showToastRes
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Date

object MediaSaver {

    /**
     * Returns filePath unchanged whatever happens, so the return value gives no sign of success;
     * IOExceptions from copying or closing are logged, not thrown.
     */
    fun saveFileToGallery(
        context: Context,
        filePath: String,
        displayName: String,
        directory: String,
        showToast: Boolean,
        addToAlbum: Boolean,
        albumName: String
    ): String {
        var input: FileInputStream? = null
        var output: OutputStream? = null
        // Each collection gets a relative path under its own directory; Documents goes under Downloads.
        val publicDir = (if (directory == Environment.DIRECTORY_DOCUMENTS) Environment.DIRECTORY_DOWNLOADS else directory) + File.separator + "JalbeRio"

        // RELATIVE_PATH sets the folder inside the collection; for example, DIRECTORY_MOVIES
        // becomes "Movies/JalbeRio" and DIRECTORY_DOCUMENTS becomes "Download/JalbeRio".
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, FeedFileTypeUtils.getMimeType(filePath))
            put(MediaStore.MediaColumns.TITLE, displayName)
            put(MediaStore.MediaColumns.RELATIVE_PATH, publicDir)
        }
        // Any other directory value gives a null uri. Nothing is then inserted or copied, but the
        // source file is still opened and the scan below still runs if addToAlbum is set.
        val uri = when (directory) {
            Environment.DIRECTORY_PICTURES -> context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )

            Environment.DIRECTORY_MUSIC -> context.contentResolver.insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values
            )

            Environment.DIRECTORY_MOVIES -> context.contentResolver.insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values
            )

            Environment.DIRECTORY_DOWNLOADS,
            Environment.DIRECTORY_DOCUMENTS -> context.contentResolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                values
            )

            else -> null
        }
        if (uri == null && showToast) {
            showSaveError()
        }

        try {
            val inputFile = File(filePath)
            // A missing file throws FileNotFoundException, an IOException, which is only logged in
            // the catch below.
            input = FileInputStream(inputFile)
            if (uri != null) {
                output = context.contentResolver.openOutputStream(uri)
            }
            if (output != null) {
                input.copyTo(output)
            }
            // Reached only after copyTo returns; a non-empty albumName is itself shown as the
            // toast text instead of the string resource.
            if (showToast && output != null) {
                if (albumName.isEmpty()) {
                    showToastRes(StringResourceIds.SAVE_TO_ALBUM)
                } else {
                    albumName.showToast()
                }
            }

        } catch (ex: IOException) {
            Logger.logError(ex)
        } finally {
            try {
                // Both streams are null-checked because either may never have been opened.
                input?.close()
                output?.close()
            } catch (ex: IOException) {
                Logger.logError(ex)
            }
        }

        if (addToAlbum) {
            // The extension is everything after the last dot, so "/cache/a.b/photo.jpg" gives
            // "jpg"; with no dot, lastIndexOf returns -1 and the whole path is used.
            val fileExtension = filePath.substring(filePath.lastIndexOf('.') + 1)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)

            // Scans the original file path, not the MediaStore uri, with no completion callback;
            // the broadcast below asks for a scan of the same file.
            MediaScannerConnection.scanFile(
                context,
                arrayOf(filePath),
                arrayOf(mimeType),
                null
            )
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = Uri.fromFile(File(filePath))
            context.sendBroadcast(mediaScanIntent)
        }

        return filePath

    }

    /**
     * If insert or openOutputStream fails, output stays null and nothing is written; an
     * IOException from write propagates, and use closes the stream either way.
     */
    @Throws(IOException::class)
    fun saveGif(context: Context, bytes: ByteArray) {
        val fileName = "${
            DateFormatter.format(
                Date(System.currentTimeMillis()),
                DateFormatter.Template.STRING_WHOLE_1
            )
        }.gif"
        var output: OutputStream? = null
        // Inside the inner apply, this is the ContentValues passed to insert, while insert and
        // openOutputStream resolve to the resolver from the outer apply.
        context.contentResolver?.apply {
            ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(
                    MediaStore.MediaColumns.MIME_TYPE,
                    "image/gif"
                )
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                val uri = insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    this
                )
                if (uri != null) {
                    output = openOutputStream(uri)
                }
            }

        }
        output?.use {
            it.write(bytes)
        }

    }

    /**
     * The defaults show the toast and request the media scan, and the empty album name picks the
     * string-resource toast. The JPEG stays in cacheDir, and its absolute path there is returned.
     */
    fun saveBitmapAsJpeg(
        context: Context,
        bitmap: Bitmap,
        showToast: Boolean = true,
        addInGallery: Boolean = true
    ): String {
        val fileName = "${
            DateFormatter.format(
                Date(System.currentTimeMillis()),
                DateFormatter.Template.STRING_WHOLE_1
            )
        }.jpg"
        val path = File(context.cacheDir, fileName)
        path.writeBytes(bitmap.bitmapToJpegBytes())
        return saveFileToGallery(
            context, path.absolutePath, fileName, Environment.DIRECTORY_PICTURES, showToast, addInGallery, ""
        )
    }
}
