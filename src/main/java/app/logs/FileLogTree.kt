/*
 * Writes log entries to daily files under a directory, formatting each entry on the caller's
 * thread and appending it on an executor. Each write first deletes expired files, gzips every .log
 * file except today's, and rotates today's file once it reaches maxFileSize. With the
 * single-thread executor from create, file work runs in submission order on one daemon thread.
 */
package app.logs

import logging.Logger
import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream

// 按天切分日志, 异步写 filesDir/logs
internal class FileLogTree(
    private val dir: File,
    /** 单个日志文件上限 */
    private val maxFileSize: Long,
    /** 日志保留时长 */
    private val maxAge: Long,
    private val executor: ExecutorService,
) : Logger.Sink() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // VERBOSE and INFO entries are dropped before any formatting or file work.
        if (priority == android.util.Log.VERBOSE || priority == android.util.Log.INFO) {
            return
        }
        // The timestamp is taken here, at call time, not when the executor runs the write.
        val line = formatMessage(priority, tag, message, t)
        executor.execute { writeLine(line) }
    }

    private fun writeLine(line: String) {
        // Any failure in housekeeping or appending is caught, so only that entry is lost.
        runCatching {
            ensureDirectory()
            deleteExpiredFiles()
            compressInactiveFiles()
            val target = currentLogFile()
            // Size is checked before appending, so a file can exceed maxFileSize by one entry.
            if (target.exists() && target.length() >= maxFileSize) {
                rotateFile(target)
            }
            // After rotation, the same daily name yields a fresh file that appendText creates.
            currentLogFile().appendText(line)
        }
    }

    private fun formatMessage(priority: Int, tag: String?, message: String, t: Throwable?): String {
        val time = format(entryTimeFormat, Date())
        val level = priorityLabel(priority)
        val safeTag = tag ?: "JalbeRio"
        // Empty when t is null; otherwise the stack trace follows on new lines.
        val throwable = t?.let { "\n${android.util.Log.getStackTraceString(it)}" }.orEmpty()
        return "$time $level/$safeTag: $message$throwable\n"
    }

    private fun deleteExpiredFiles() {
        // Age is judged by modification time for every file, .gz archives included.
        val oldest = System.currentTimeMillis() - maxAge
        dir.listFiles()
            ?.filter { it.isFile && it.lastModified() < oldest }
            ?.forEach { it.delete() }
    }

    private fun compressInactiveFiles() {
        // After midnight, yesterday's file no longer matches this name and is compressed on the
        // next write.
        val inactive = currentLogFile().name
        dir.listFiles()
            ?.filter { it.isFile && it.extension == "log" && it.name != inactive }
            ?.forEach { compressFile(it) }
    }

    private fun currentLogFile() = File(dir, "jalberio-${format(dayFormat, Date())}.log")

    private fun ensureDirectory() {
        if (!dir.exists()) dir.mkdirs()
    }

    private fun compressFile(source: File) {
        if (!source.exists() || source.extension == "gz") return
        val target = File(source.parentFile, "${source.name}.gz")
        // If an archive of that name exists, it is kept and the source is deleted uncompressed.
        if (target.exists()) {
            source.delete()
            return
        }
        FileInputStream(source).use { input ->
            GZIPOutputStream(FileOutputStream(target)).use { output -> input.copyTo(output) }
        }
        source.delete()
    }

    /**
     * Unknown priorities are labelled with their numeric value.
     */
    private fun priorityLabel(priority: Int) = when (priority) {
        android.util.Log.VERBOSE -> "V"
        android.util.Log.DEBUG -> "D"
        android.util.Log.INFO -> "I"
        android.util.Log.WARN -> "W"
        android.util.Log.ERROR -> "E"
        android.util.Log.ASSERT -> "A"
        else -> priority.toString()
    }

    private fun rotateFile(source: File) {
        val target = File(dir, "${source.nameWithoutExtension}-${format(fileTimeFormat, Date())}.log")
        // If the rename fails, nothing is rotated and appending continues on the oversized file.
        if (source.renameTo(target)) {
            compressFile(target)
        }
    }

    fun shutdown() {
        // Already queued writes still run; new tasks are not accepted.
        executor.shutdown()
    }

    companion object {

        /**
         * These formatters are shared by all instances, so every use goes through the synchronized
         * format helper.
         */
        private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getDefault() }
        private val fileTimeFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).apply { timeZone = TimeZone.getDefault() }
        private val entryTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).apply { timeZone = TimeZone.getDefault() }
        fun create(
            context: Context,
            maxFileSize: Long = 2 * 1024 * 1024,
            maxAge: Long = 7,
        ): FileLogTree {
            // maxAge is given in days and converted to milliseconds, for example 7 becomes
            // 604,800,000; the default size cap is 2,097,152 bytes.
            return FileLogTree(
                File(context.filesDir, "logs"),
                maxFileSize,
                maxAge * 24 * 60 * 60 * 1000,
                executor = Executors.newSingleThreadExecutor(::newDaemonThread),
            )
        }
    }
}

/**
 * As a daemon thread it does not keep the process alive, so queued entries can be lost at exit.
 */
private fun newDaemonThread(r: Runnable) = Thread(r, "jalberio-file-logger").apply { isDaemon = true }

// SimpleDateFormat 非线程安全, 格式化时加锁
private fun format(fm: SimpleDateFormat, date: Date) = synchronized(fm) { fm.format(date) }
