/*
 * Routes every level method through one private println. With no tree planted it writes to
 * android.util.Log, appending the stack trace to the message. Otherwise each tree gets the
 * priority, tag, message and throwable separately. The many method names map onto five priorities,
 * with f and the other error names all at ERROR. AppLog and the top-level functions forward to
 * these methods.
 */
package logging

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * App logger. Messages go to the planted trees/sinks (e.g. app.logs.AndroidLogTree, app.logs.FileLogTree);
 * while none is planted they go straight to android.util.Log.
 */
object Logger {

    const val TAG = "JalbeRio"

    /** A destination for log lines. */
    abstract class Tree {
        abstract fun log(priority: Int, tag: String?, message: String, t: Throwable?)
    }

    /** A destination that stores log lines (a file, ...). */
    abstract class Sink : Tree()

    /**
     * A copy-on-write list lets println iterate over a snapshot while another thread plants a
     * tree; addIfAbsent skips a tree that is already equal to one in the list.
     */
    private val trees = CopyOnWriteArrayList<Tree>()

    @JvmStatic
    fun plant(tree: Tree) {
        trees.addIfAbsent(tree)
    }

    private fun println(priority: Int, tag: String?, message: String?, t: Throwable? = null) {
        // A null message, for example from e(t) with a throwable that has no message, becomes an
        // empty string.
        val msg = message.orEmpty()
        if (trees.isEmpty()) {
            // The stack trace is folded into the line only here; trees receive the throwable
            // itself.
            val line = if (t == null) msg else msg + "\n" + Log.getStackTraceString(t)
            // A null tag falls back to TAG, which only log(tag, msg) can pass through.
            Log.println(priority, tag ?: TAG, line)
            return
        }
        for (tree in trees) {
            tree.log(priority, tag ?: TAG, msg, t)
        }
    }

    @JvmStatic fun v(msg: String?) = println(Log.VERBOSE, TAG, msg)
    @JvmStatic fun verbose(msg: String?) = println(Log.VERBOSE, TAG, msg)
    @JvmStatic fun trace(msg: String?) = println(Log.VERBOSE, TAG, msg)

    @JvmStatic fun d(msg: String?) = println(Log.DEBUG, TAG, msg)
    @JvmStatic fun d(msg: String?, t: Throwable?) = println(Log.DEBUG, TAG, msg, t)
    @JvmStatic fun debug(msg: String?) = println(Log.DEBUG, TAG, msg)
    @JvmStatic fun h(msg: String?) = println(Log.DEBUG, TAG, msg)
    @JvmStatic fun log(msg: String?) = println(Log.DEBUG, TAG, msg)
    @JvmStatic fun log(tag: String?, msg: String?) = println(Log.DEBUG, tag, msg)

    @JvmStatic fun info(msg: String?) = println(Log.INFO, TAG, msg)
    @JvmStatic fun trans(msg: String?) = println(Log.INFO, TAG, msg)

    @JvmStatic fun w(msg: String?) = println(Log.WARN, TAG, msg)
    @JvmStatic fun warn(msg: String?) = println(Log.WARN, TAG, msg)

    @JvmStatic fun e(msg: String?) = println(Log.ERROR, TAG, msg)
    @JvmStatic fun e(t: Throwable?) = println(Log.ERROR, TAG, t?.message, t)
    @JvmStatic fun error(msg: String?) = println(Log.ERROR, TAG, msg)
    @JvmStatic fun error(t: Throwable?) = println(Log.ERROR, TAG, t?.message, t)
    @JvmStatic fun f(msg: String?) = println(Log.ERROR, TAG, msg)
    @JvmStatic fun logError(msg: String?) = println(Log.ERROR, TAG, msg)
    @JvmStatic fun logError(t: Throwable?) = println(Log.ERROR, TAG, t?.message, t)
    @JvmStatic fun exception(t: Throwable?) = println(Log.ERROR, TAG, t?.message, t)
    @JvmStatic fun logException(t: Throwable?) = println(Log.ERROR, TAG, t?.message, t)
    @JvmStatic fun logThrowable(t: Throwable?) = println(Log.ERROR, TAG, t?.message, t)
}

/** Same as [Logger.error]. */
object AppLog {
    @JvmStatic fun error(msg: String?) = Logger.error(msg)
    /**
     * Despite AppLog's summary, print logs at DEBUG, not ERROR.
     */
    @JvmStatic fun print(msg: String?) = Logger.d(msg)
}

/**
 * Logs the receiver string at DEBUG under TAG.
 */
fun String.debug() = Logger.debug(this)

/**
 * Logs at ERROR, the same priority as error.
 */
fun String.fatal() = Logger.f(this)

fun logError(msg: String?) = Logger.logError(msg)
