/*
 * Builds the on-disk locations for cached and per-user files, and formats byte counts as readable
 * sizes. Most path helpers root their directory at the string WmApp.userToken: shared files go
 * under "shared" and per-user files under LoginRepository.uid. They create that directory with
 * mkdirs before returning a File, and they name files by the md5 of a URL or peer id, so the same
 * input always maps to the same file. The size formatters pick a unit by comparing the count
 * against precomputed base-1024 or base-1000 thresholds. resolveUriToFile turns a file or content
 * Uri into a local path, copying content into a file that is renamed to avoid clashes.
 */
package com.jalberio.im.component.utils

import logging.Logger
import android.graphics.Bitmap
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.md5
import unnamed.LoginRepository
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.util.Locale
import java.util.regex.Pattern

object FileCacheManager {
    // Binary units — base-1024
    private var binaryBase: Long = 1024
    /**
     * Each threshold is built from the one declared above it, so declaration order matters: mega
     * is 1,048,576, giga is 1,073,741,824 and tera is 1,099,511,627,776.
     */
    private var binaryMega: Long = binaryBase * binaryBase
    private var binaryGiga: Long = binaryBase * binaryMega
    private var binaryTera: Long = binaryBase * binaryGiga

    // Decimal units — base-1000
    private var decimalBase: Long = 1000
    /**
     * The decimal thresholds work the same way: 1,000,000, then 1,000,000,000, then
     * 1,000,000,000,000.
     */
    private var decimalMega: Long = decimalBase * decimalBase
    private var decimalGiga: Long = decimalBase * decimalMega
    private var decimalTera: Long = decimalBase * decimalGiga

    // BigInteger divisors for the decimal units
    private var decimalTeraValue = decimalTera.toBigInteger()
    private var decimalGigaValue = decimalGiga.toBigInteger()
    private var decimalMegaValue = decimalMega.toBigInteger()
    private var decimalKiloValue = decimalBase.toBigInteger()

    private const val bitsPerByte = 8

    fun getBinaryBase(): Long {
        return binaryBase
    }

    fun getBinaryMega(): Long {
        return binaryMega
    }

    // External files dir when storage is mounted, otherwise the system root directory
    fun getStorageRoot(context: Context): String {
        return when (Environment.getExternalStorageState()) {
            Environment.MEDIA_MOUNTED -> context.getExternalFilesDir(null).toString()
            else -> Environment.getRootDirectory().toString()
        }
    }

    /**
     * 将二进制文件大小转换成一般文件大小
     */
    fun formatBinarySize(length: Long?): String {
        length ?: return "0 Bytes"
        if (length <= 0) {
            return "0 Bytes"
        }
        val dLength = length.toDouble()
        // KB、MB、GB、TB
        val kilo = dLength / binaryBase
        val mega = kilo / binaryBase
        val giga = mega / binaryBase
        val tera = giga / binaryBase
        var result = ""
        // The branches split at whole binary thresholds and print with two decimals, so 1536 gives
        // kilo 1.5 and "1.50 KB", while a count below 1024, such as 1000, is printed raw as "1000
        // Bytes".
        when {
            length < binaryBase -> result = "$length Bytes"
            length in binaryBase..(binaryMega - 1)       -> result = "${String.format(Locale.ENGLISH, "%.2f KB", kilo)}"
            length in binaryMega..(binaryGiga - 1)       -> result = "${String.format(Locale.ENGLISH, "%.2f MB", mega)}"
            length in binaryGiga..(binaryTera - 1)       -> result = "${String.format(Locale.ENGLISH, "%.2f GB", giga)}"
            length >= binaryTera             -> result = "${String.format(Locale.ENGLISH, "%.2f TB", tera)}"
        }
        return result
    }

    /**
     * 将二进制文件大小转换成带单位格式
     */
    fun formatBinarySizeCompact(num: Long?): String {
        num ?: return "0 Bytes"
        if (num <= 0) {
            return "0 Bytes"
        }
        val n = num.toDouble()
        val kilo = n / binaryBase
        val mega = kilo / binaryBase
        val giga = mega / binaryBase
        val tera = giga / binaryBase
        var result = ""
        when {
            // Counts below 1024 are also reported in KB with one decimal, so 512 becomes "0.5 KB"
            // and 100 becomes "0.1 KB"; this method never shows a plain byte count.
            num < binaryBase -> result = "${String.format(Locale.ENGLISH, "%.1f KB", kilo)}"
            num in binaryBase..(binaryMega-1)       -> result = "${String.format(Locale.ENGLISH, "%.1f KB", kilo)}"
            num in binaryMega..(binaryGiga-1)       -> result = "${String.format(Locale.ENGLISH, "%.1f MB", mega)}"
            num in binaryGiga..(binaryTera-1)       -> result = "${String.format(Locale.ENGLISH, "%.1f GB", giga)}"
            num >= binaryTera             -> result = "${String.format(Locale.ENGLISH, "%.1f TB", tera)}"
        }
        return result
    }

    /**
     * 将十进制文件大小（base-1000）转换成纯数字格式
     */
    fun formatDecimalSizeNumeric(number: Long?): String {
        // A null or non-positive count gives "0". The suffixes carry no "B", so 999 gives "999",
        // 1500 gives "1.50K" and 2,000,000 gives "2.00M".
        number ?: return "0"
        if (number <= 0) return "0"
        val dLength = number.toDouble()
        // KB、MB、GB、TB
        val kilo = dLength / decimalBase
        val mega = kilo / decimalBase
        val giga = mega / decimalBase
        val tera = giga / decimalBase
        var result = ""
        when {
            number < decimalBase -> result = "$number"
            number in decimalBase..(decimalMega-1)       -> result = "${String.format(Locale.ENGLISH, "%.2fK", kilo)}"
            number in decimalMega..(decimalGiga-1)       -> result = "${String.format(Locale.ENGLISH, "%.2fM", mega)}"
            number in decimalGiga..(decimalTera-1)       -> result = "${String.format(Locale.ENGLISH, "%.2fG", giga)}"
            number >= decimalTera             -> result = "${String.format(Locale.ENGLISH, "%.2fT", tera)}"
        }

        return result
    }

    /**
     * 将十进制文件大小（base-1000，SI单位）转换成带单位格式
     */
    fun formatDecimalSize(number: Long?): String {
        // Unlike the other formatters, a null or non-positive count yields an empty string, and
        // counts below 1000 come back as the bare number without a unit; 2,500,000 gives "2.50
        // MB".
        number ?: return ""
        if (number <= 0) return ""
        val dLength = number.toDouble()
        // KB、MB、GB、TB (decimal SI)
        val kilo = dLength / decimalBase
        val mega = kilo / decimalBase
        val giga = mega / decimalBase
        val tera = giga / decimalBase
        var result = ""
        when {
            number < decimalBase -> result = "$number"
            number in decimalBase..(decimalMega-1) -> result = "${String.format(Locale.ENGLISH, "%.2f KB", kilo)}"
            number in decimalMega..(decimalGiga-1) -> result = "${String.format(Locale.ENGLISH, "%.2f MB", mega)}"
            number in decimalGiga..(decimalTera-1) -> result = "${String.format(Locale.ENGLISH, "%.2f GB", giga)}"
            number >= decimalTera -> result = "${String.format(Locale.ENGLISH, "%.2f TB", tera)}"
        }
        return result
    }

    /**
     * 将十进制文件大小（大整数，base-1000，SI单位）转换成带单位格式
     */
    fun formatBigSize(s: String?): String {
        s ?: return "0 Bytes"
        if (s.isEmpty()) return "0 Bytes"
        // Parsing happens outside runCatching, so text that is not an integer throws
        // NumberFormatException to the caller instead of producing "0 Bytes".
        val length = s.toBigInteger()
        var result = "0 Bytes"
        runCatching {
            when {
                // Units are tried from largest to smallest, and the first non-zero quotient wins.
                // The division truncates, so "1999999" gives 1 MB and "999" falls through to "999
                // Bytes".
                length.divide(decimalTeraValue) > BigInteger.ZERO -> {
                    result =  "${length.divide(decimalTeraValue)} TB"
                }
                length.divide(decimalGigaValue) > BigInteger.ZERO -> {
                    result =  "${length.divide(decimalGigaValue)} GB"
                }
                length.divide(decimalMegaValue) > BigInteger.ZERO -> {
                    result =  "${length.divide(decimalMegaValue)} MB"
                }
                length.divide(decimalKiloValue) > BigInteger.ZERO -> {
                    result =  "${length.divide(decimalKiloValue)} KB"
                }
                else -> {
                    result = "$length Bytes"
                }
            }
        }
        return result
    }

    /**
     * 获取shared文件夹中文件
     * @param url 文件地址，用于生成文件名
     * @param fileName 用于获取文件后缀名
     */
    fun getSharedFile(url: String, fileName: String): File {
        val dir = File("${WmApp.userToken}/shared", "")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Only the text after the last dot of fileName is kept as the extension, so "a.tar.gz"
        // gives md5(url) + ".gz"; without a dot the name is the bare md5.
        val name = if (fileName.contains(".")) {
            val sf = fileName.substringAfterLast('.', "")
            """${url.md5()}.$sf"""
        } else {
            url.md5()
        }
        return File(dir, name)
    }

    /**
     * 获取模糊图片的文件
     * @param url 原图片地址
     * @param isGif 是否为GIF图片
     */
    fun getBlurredImageFile(url: String, isGif: Boolean = false): File {
        val dir = File("${WmApp.userToken}/shared", "image")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val suffix = if (isGif) ".gif" else ""
        // The "blur_" prefix keeps this file apart from the plain cached image for the same URL,
        // which getCachedImage places in the same image directory.
        val fileName = "blur_${url.md5()}${suffix}"
        return File(dir, fileName)
    }

    /**
     * 获取用户数据存放目录
     * @param fileType 文件类型
     * @param fileName 文件名
     */
    fun getUserDataFile(fileType: Int, fileName: String): File {
        // Each numeric fileType gets its own subdirectory inside the current user's folder.
        val dir = File("${WmApp.userToken}/${LoginRepository.uid}", "$fileType")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, fileName)
    }

    /**
     * 获取对话相关的存放目录
     * @param peer 对话者的id
     * @param fileName 文件名
     */
    fun getPeerFile(peer: String, fileName: String): File {
        // Hashing the peer id gives every id string a fixed-length directory name inside the
        // user's folder; getPeerFileInDir uses the same directory.
        val md5PeerId = peer.md5()
        val dir = File("${WmApp.userToken}/${LoginRepository.uid}", md5PeerId)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, fileName)
    }

    /**
     * A null peerId becomes the string "null" through Kotlin's nullable toString, and that string
     * is then hashed like any other id.
     */
    fun getPeerFile(peerId: Int?, fileName: String): File = getPeerFile(peerId.toString(), fileName)

    fun getPeerFileInDir(peer: String, dirName: String): File {
        val md5PeerId = peer.md5()
        val dir = File("${WmApp.userToken}/${LoginRepository.uid}", md5PeerId)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Only the peer directory is created here; the returned dirName entry itself is not
        // created.
        return File(dir, dirName)
    }

    /**
     *  获取缓存的图片文件目录
     */
    fun getCachedImage(url: String, isGif: Boolean = false): File {
        val dir = File("${WmApp.userToken}/shared", "image")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val suffix = if (isGif) ".gif" else ""
        val name = "${url.md5()}${suffix}"
        Logger.info("getCachedImage suffix[$suffix] name[$name] root[$dir]")
        return File(dir, name)
    }

    /** The shared cache file of the blob stored under [url]. */
    fun getCachedFile(url: String): File = getSharedFile(url, "")

    /** The cached preview image of the blob stored under [url]. */
    fun getCachedPreviewFile(url: String): File = getCachedImage(url)

    /** Path of the cached image for [url]: its GIF copy when one was stored, else the plain copy. */
    fun getCachedFilePath(url: String): String {
        val gif = getCachedImage(url, true)
        // The GIF copy is checked first. Otherwise the plain path is returned whether or not that
        // file exists, so callers still need to test existence.
        return if (gif.exists()) gif.absolutePath else getCachedImage(url).absolutePath
    }

    fun getVoiceFile(peerId: Int?, url: String?): File? {
        if (peerId == null || url == null) {
            return null
        }
        // The directory uses the raw peerId rather than its md5, so voice files live apart from
        // the getPeerFile directory of the same peer.
        val dir = File("${WmApp.userToken}/${LoginRepository.uid}", "$peerId")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val fileName = "voice_".plus(url.md5()).plus("")
        return File(dir, fileName)
    }

    /**
     * 生成文本
     */
    fun createTextFile(): File {
        val dir = File("${WmApp.userToken}/shared", "")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The name is the current millisecond timestamp, so two calls within the same millisecond
        // return the same File.
        val fileName = System.currentTimeMillis().toString() + ".txt"
        return File(dir, fileName)
    }

    /**
     * Returns the absolute path of the file
     */
    fun getUriFilePath(context: Context?, uri: Uri, fileName: String = ""): String? {
        // A null context yields an empty string, while the resolver itself can return null, an
        // empty string or a path, so callers must handle all three.
        if (context == null) return ""
        return resolveUriToFile(context, uri, fileName)
    }

    private fun resolveUriToFile(context: Context, uri: Uri, fileName: String?): String? {
        var fileName = fileName
        var file: File? = null
        // A file Uri is used in place without copying; any scheme other than file or content falls
        // through and yields null.
        if (uri.scheme == "file") {
            file = File(uri.path)
        } else if (uri.scheme == "content") {
            val resolver = context.contentResolver

            // Try to copy
            val cursor = resolver.query(uri, null, null, null, null) ?: return ""
            // If the query returns no row, nothing is copied and null is returned.
            if (cursor.moveToFirst()) {
                if ("".isEmpty()) {
                    Logger.debug("try to absolute path fileName:$fileName")
                } else {
                    fileName = ""
                }
                try {
                    // The name is resolved in order: the caller's fileName, then the DISPLAY_NAME
                    // column, then the last segment of the DATA path.
                    if (fileName.isNullOrEmpty() && cursor.columnNames.contains(MediaStore.MediaColumns.DISPLAY_NAME)) {
                        val nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                        fileName = cursor.getString(nameIndex)
                        Logger.debug("try to absolute path DISPLAY_NAME:$fileName")
                    }
                    if (fileName.isNullOrEmpty() && cursor.columnNames.contains(MediaStore.MediaColumns.DATA)) {
                        val nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                        val newPath = cursor.getString(nameIndex)
                        fileName = getLastPathSegment(newPath)
                        Logger.debug("try to absolute path _data:$fileName")
                    }
                    // Any directory part is stripped, so "a/b/c.jpg" becomes "c.jpg". Rejecting
                    // "." and ".." stops the target from resolving to the directory itself or to
                    // its parent.
                    fileName = fileName?.let { getLastPathSegment(it) }
                    if(fileName.isNullOrEmpty() || fileName == "." || fileName == ".."){
                        Logger.debug("try to absolute path failed: return null")
                        return null
                    }
                    val input = resolver.openInputStream(uri)

                    val target = File(WmApp.appVersion, fileName)
                    // The name is split so that a clash can be renamed, for example "photo.jpg"
                    // becoming "photo(1).jpg", then "photo(2).jpg", and so on.
                    val nameParts = splitFileName(target)
                    file = nextAvailableFile(target, nameParts[0], nameParts[1])
                    val output = FileOutputStream(file)
                    // The copy goes through android.os.FileUtils.copy, which reads the stream to
                    // its end and writes it to the output.
                    FileUtils.copy(input!!, output)
                    try {
                        output.close()
                        input.close()
                    } catch (e: IOException) {
                        Logger.error(uri.toString() +"" + e)
                    }


                } catch (e: IOException) {
                    // Any IOException while naming or copying clears file, so the method returns
                    // null instead of a partly written path.
                    file = null
                    Logger.error(uri.toString() +"" + e)
                } finally {
                    cursor.close()
                }
            }
        }

        return file?.absolutePath
    }

    /**
     * 生成目标文件（路径准备完成），通过对文件进行重命名
     */
    private fun nextAvailableFile(file: File, name: String, extension: String): File {
        val directory = file.parentFile
        // The unsuffixed name is tried first, and the counter starts at 1 only once that name is
        // taken.
        var file = File(directory, "$name$extension")
        var count = 1
        while (file.exists() && count < Integer.MAX_VALUE) {
            file = File(directory, "$name($count)$extension")
            count++
        }
        return file
    }

    /**
     * 带文件后缀名
     */
    private fun splitFileName(file: File): Array<String> {
        // The name is split at its last dot, and the extension keeps the dot: "a.b.txt" gives
        // ["a.b", ".txt"] and ".bashrc" gives ["", ".bashrc"].
        val name = file.name
        if (!name.contains(".")) {
            return arrayOf(file.name, "")
        }
        var extension = ""
        val index = name.lastIndexOf(".")

        var newName = name
        if (index != -1) {
            newName = name.substring(0, index)
            extension = name.substring(index, name.length)
        }
        return arrayOf(newName, extension)
    }

    /**
     * 获取文件名
     */
    fun getLastPathSegment(newPath: String): String {
        // With no slash, lastIndexOf returns -1 and substring(0) keeps the whole string; a
        // trailing slash yields an empty name.
        val index = newPath.lastIndexOf("/")
        return newPath.substring(index + 1)
    }

    /**
     * 获取剩余可读的文件
     */
    fun getFileAvailableBytes(file: File): Long {
        // A missing file gives 0. Otherwise the value is what available() reports for a freshly
        // opened stream; since it is an Int it cannot exceed Int.MAX_VALUE, and an IOException
        // leaves it at 0.
        if (!file.exists()) return 0
        var fis: FileInputStream? = null
        var length = 0
        try {
            fis = FileInputStream(file)
            length = fis.available()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            fis?.close()
        }
        return length.toLong()
    }

    fun matchesPattern(s: String): Boolean {
        return Pattern.compile("").matcher(s).matches()
    }


    /**
     * 根据传入的bitmap生成文件，并返回文件地址
     */
    fun saveBitmapToCache(bitmap: Bitmap): String? {
        // The bitmap is written as a JPEG at quality 100 under a timestamp name in the app cache
        // directory.
        val fileName = System.currentTimeMillis().toString() + ".jpeg"
        val dirFile = File(WmApp.appContext.cacheDir.absolutePath.toString())
        // 文件夹不存在，则创建它
        val mkDirSuccess = if (!dirFile.exists()) {
            dirFile.mkdirs()
        } else {
            true
        }
        if(mkDirSuccess) {
            val file = File(dirFile, fileName)
            val absolutePath = file.absolutePath
            try {
                val out = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The path is returned even when compress or the stream threw, because the exception
            // is only printed; null comes back only when the directory could not be created.
            return absolutePath
        }

        return null
    }
}
