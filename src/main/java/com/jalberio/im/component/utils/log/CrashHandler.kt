/*
 * Uncaught exception handler that prints the throwable's stack trace into a string and sends it to
 * Timber at error level.
 */
package com.jalberio.im.component.utils.log

import java.io.PrintWriter
import java.io.StringWriter
import timber.log.Timber

class CrashHandler: Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        saveThrowableMessage(getStackTraceInfo(throwable))
    }

    private fun getStackTraceInfo(throwable: Throwable): String {

        val sw = StringWriter()
        var msg: PrintWriter? = null
        try {
            msg = PrintWriter(sw)
            throwable.printStackTrace(msg)
            msg.close()
            // If printing throws, the catch swallows the error and an empty string is logged
            // instead.
            return sw.toString()
        } catch (e: java.lang.Exception) {
            //do nothing
        } finally {
            msg?.close()
        }
        return ""
    }

    private fun saveThrowableMessage(msg: String) {

        Timber.e(msg)
    }
}
