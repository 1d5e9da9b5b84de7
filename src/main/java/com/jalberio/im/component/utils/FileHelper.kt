/*
 * Helpers that move data between content URIs, the app's private storage and shared public
 * folders. uriToFile turns a content or file Uri into a File, and on Q and later it copies the
 * content into the external cache. readFiles and writeFiles pass a string through the private file
 * "data". saveGifToStorage, copyPrivateToDownload and saveMediaToStorage write into MediaStore
 * collections on Q and later and into direct public paths before that. saveMediaToStorage first
 * writes a bitmap to a file and then passes that path to saveMediaFileToGallery2.
 */
package com.jalberio.im.component.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.saveMediaFileToGallery2
import com.jalberio.im.component.utils.extension.toWebpBytes
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.extension.toastFailed
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.util.Date
import timber.log.Timber

/**
 * 将uri转为path file
 */
@Suppress("Recycle")
fun uriToFile(context: Context, uri: Uri): File? {
    // Stays null for schemes other than content and file, and for content URIs whose query returns
    // no cursor or no row.
    var file: File? = null
    when (uri.scheme) {
        ContentResolver.SCHEME_CONTENT -> {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            // moveToFirst on a null cursor gives null, so comparing with true covers both a
            // missing cursor and an empty result.
            if (cursor?.moveToFirst() == true) {
                try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Copy the content into the external cache directory under its display name
                    val iStream = context.contentResolver.openInputStream(uri)
                    val displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                    if (iStream != null) {
                        // File(displayName).name keeps only the last path segment, so the copy
                        // always lands directly in the external cache dir. An existing file of the
                        // same name is overwritten.
                        file = File(context.externalCacheDir!!.absolutePath, File(displayName).name)

                        iStream.use {
                            FileOutputStream(file).use { fos ->
                                val buf = ByteArray(1024)
                                // read returns -1 at end of stream. Each pass writes only the len
                                // bytes actually read, so 2500 bytes go out as 1024, 1024 and 452.
                                var len: Int = iStream.read(buf)
                                while (len != -1) {
                                    fos.write(buf, 0, len)
                                    len = iStream.read(buf)
                                }
                            }
                        }
                    }
                } else {
                    // Below Q the row's DATA column holds an absolute path, so the File points at
                    // it directly and nothing is copied.
                    val path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                    file = File(path)
                }
                } finally {
                    // Runs for both SDK branches, even if the copy throws.
                    cursor.close()
                }
            } else {
                // No matching row: the result is null and any cursor that was returned is still
                // closed.
                file = null
                cursor?.close()
            }
        }

        ContentResolver.SCHEME_FILE -> {
            // toFile requires the file scheme, which this branch guarantees.
            file = uri.toFile()
        }
        else -> {}
    }
    return file
}


/**
 * forEachLine drops line terminators, so "a\nb" stored by writeFiles reads back as "ab". Any
 * exception is printed and whatever was gathered so far is returned, for example an empty string
 * when "data" does not exist.
 */
fun readFiles(context: Context): String {
    val sb = StringBuilder()
    try {
        val fis: FileInputStream = context.openFileInput("data")
        BufferedReader(InputStreamReader(fis)).use { reader ->
            reader.forEachLine {
                sb.append(it)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return sb.toString()
}

fun writeFiles(context: Context, input: String) {
    try {
        // MODE_PRIVATE replaces the previous contents of "data" rather than appending to them.
        val fos = context.openFileOutput("data", Context.MODE_PRIVATE)
        BufferedWriter(OutputStreamWriter(fos)).use { it.write(input) }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun saveGifToStorage(context: Context, bytes: ByteArray) {
    val displayName = DateFormatter.format(
        Date(System.currentTimeMillis()),
        DateFormatter.Template.STRING_WHOLE_1
    ) + ".gif"
    var oStream: OutputStream? = null

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Q and later: a row is inserted into Images with RELATIVE_PATH Pictures and a stream to
        // it is opened. If insert returns null, oStream stays null and nothing is written.
        context.contentResolver?.let { resolver ->
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif")
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            oStream = imageUri?.let { resolver.openOutputStream(it) }
        }
    } else {
        // Below Q the gif is written straight into the public Pictures directory.
        val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val image = File(imagesDir, displayName)
        oStream = FileOutputStream(image)
    }
    // use closes the stream after writing. A null stream makes the write a silent no-op.
    oStream?.use {
        it.write(bytes) // 写到相册
    }
}

/**
 * 拷贝文件到相册等地方
 * @param context
 * @param orgFilePath MUST be path string
 * @param displayName need to include suffix
 * @param type typically is Environment.DIRECTORY_DOWNLOADS
 * @param needToast
 * @param needAlbum add the copied file to mediaStore
 */
fun copyPrivateToDownload(
    context: Context, orgFilePath: String,
    displayName: String, type: String = Environment.DIRECTORY_DOWNLOADS,
    needToast: Boolean = true, needAlbum: Boolean = true,
    toastContent:String = ""
): String? {
    // With DIRECTORY_DOWNLOADS being "Download", this is "Download/JalbeRio".
    val subFolder = Environment.DIRECTORY_DOWNLOADS + File.separator + "JalbeRio"
    var path: Uri? = null
    //设置保存参数到ContentValues中
    val contentValues = ContentValues()

    //设置文件类型
    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, FeedFileTypeUtils.getMimeType(displayName))
    contentValues.put(MediaStore.MediaColumns.TITLE, displayName)
    // On Q and later the relative path is <type>/JalbeRio for Pictures, Music and Movies, and
    // Download/JalbeRio otherwise; below Q the absolute DATA path is built from type.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        //RELATIVE_PATH是相对路径不是绝对路径
        val relativeFolder = if (type == Environment.DIRECTORY_PICTURES || type == Environment.DIRECTORY_MUSIC || type == Environment.DIRECTORY_MOVIES) type + File.separator + "JalbeRio" else subFolder
        // Example: type Pictures gives "Pictures/JalbeRio", while type Documents gives
        // "Download/JalbeRio".
        contentValues.put(MediaStore.Downloads.RELATIVE_PATH, relativeFolder)
    } else {
        // Below Q the DATA path is the storage root + "/" + type + "/" + displayName, without the
        // JalbeRio subfolder.
        contentValues.put(
            MediaStore.Files.FileColumns.DATA,
            Environment.getExternalStorageDirectory().toString()
                .toString() + "/" + type + "/" + displayName
        )
    }
    // type picks the collection, and any unlisted type yields null. Below Q, Downloads and
    // Documents get a FileProvider Uri for a File under WmApp.channelId instead of an inserted
    // row.
    path = when {
        type == Environment.DIRECTORY_PICTURES -> {
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        }
        type == Environment.DIRECTORY_MUSIC -> {
            context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues)
        }
        type == Environment.DIRECTORY_MOVIES -> {
            context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
        }
        type == Environment.DIRECTORY_DOWNLOADS || type == Environment.DIRECTORY_DOCUMENTS -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            } else {
                val file = File(WmApp.channelId, displayName)
                FileProvider.getUriForFile(
                    context,
                    context.packageName + ".provider",
                    file
                )
            }
        }
        else -> {
            null
        }
    }
    // The failure toast does not stop the function. With a null path, os stays null so the copy is
    // skipped, but the scan step below still runs.
    if (path == null && needToast) {
        toastFailed()
    }
    context.run {
        var inputStream: InputStream? = null
        var os: OutputStream?  = null
        try {
            // A missing orgFilePath throws FileNotFoundException, an IOException, which is logged
            // by the catch below.
            inputStream = FileInputStream(File(orgFilePath))
            os = path?.let {
                contentResolver.openOutputStream(it)
            }
            if (os != null) {
                val buffer = ByteArray(4096)
                // Copies in 4096-byte chunks, writing only the count read on each pass.
                var bytesRead = inputStream.read(buffer)
                while (bytesRead != -1) {
                    os.write(buffer, 0, bytesRead)
                    bytesRead = inputStream.read(buffer)
                }
            }
            // toast after saving
            if (needToast && os != null) {
                // The success toast is shown only when an output stream was opened. An empty
                // toastContent falls back to SAVE_TO_ALBUM.
                if(toastContent.isEmpty()){
                    toast(StringResourceIds.SAVE_TO_ALBUM)
                } else {
                    toast(toastContent)
                }
            }
        } catch (e: IOException) {
            Timber.e(e)
        } finally {
            try {
                // Both streams are closed here whether the copy succeeded or threw.
                inputStream?.close()
                os?.close()
            } catch (e: IOException) {
                Timber.e(e)
            }
        }
    }

    if (needAlbum) {
        // The MIME type comes from the text after the last dot. With no dot, lastIndexOf gives -1,
        // plus 1 is 0, so the whole path is looked up as the extension.
        val type = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(
                orgFilePath.substring(
                    orgFilePath.lastIndexOf(".")
                        .plus(1)
                )
            )

        // Both the scan request and the broadcast name the source path orgFilePath, not the copied
        // entry.
        MediaScannerConnection.scanFile(
            context,
            arrayOf(orgFilePath),
            arrayOf(type),
            null
        )

        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(File(orgFilePath))
        scanIntent.data = contentUri
        context.sendBroadcast(scanIntent)
    }

    // Returns the source path unchanged, whatever the outcome of the insert or copy.
    return orgFilePath
}

/**
 * 文件保存到指定公共目录
 * @param needToast
 * @param needAlbum 是否需要复制到相册
 */
fun saveMediaToStorage(context: Context, bitmap: Bitmap, needToast: Boolean = true, needAlbum: Boolean = true) : String {
    //Generating a file name
    val filename = DateFormatter.format(
        Date(System.currentTimeMillis()),
        DateFormatter.Template.STRING_WHOLE_1
    ) + ".jpg"
    // Filename is a timestamp from DateFormatter plus ".jpg", and the file sits under
    // WmApp.languageTag.
    val desFile = File(WmApp.languageTag, filename)
    val byte = bitmap.toWebpBytes()
    // writeBytes overwrites any existing file of that name. Its path, filename and both flags then
    // go to saveMediaFileToGallery2, whose string result is returned.
    desFile.writeBytes(byte)

   return saveMediaFileToGallery2(context, desFile.absolutePath, filename, needToast, needAlbum);
}
