/*
 * Wraps android.util.Log behind a minimum level. Each level method returns early when its level
 * sorts below logLevel in ZipSDKLogLevel's declaration order, while wtf is never filtered. The
 * companion returns anonymous subclasses that fix logLevel and the tag. An UnknownHostException is
 * written as two plain lines, with no stack trace.
 */
package co.syvelix.sdk.common.internal.logging

import android.util.Log
import java.net.UnknownHostException

/**
 * Provides logging facilities. The log level by default is set to NONE, so nothing is logged
 * unless a lower level is requested.
 * Instances are created through the companion, based on a Class or a Tag.
 *
 * @see #verbose
 * @see #debug
 * @see #info
 * @see #warn
 * @see #error
 */

open class ZipSDKLogger private constructor() {
    /**
     * This is the minimum level that gets emitted. For example, at WARN, debug and info return
     * early while warn and error log. The companion overrides it for each instance.
     */
    open var logLevel: ZipSDKLogLevel = ZipSDKLogLevel.NONE
    /**
     * The default tag is the runtime class's simple name. Instances made by the companion replace
     * it with a fixed value.
     */
    open val loggerTag: String
        get() = getTag(this.javaClass)

    /**
     * For example, a 30-character simple name keeps only characters 0 through 22.
     */
    fun getTag(clazz: Class<*>): String {
        var simpleName: String = clazz.simpleName
        // Log tags are cut to 23 characters
        if (simpleName.length > 23) {
            simpleName = simpleName.substring(0, 23)
        }
        return simpleName
    }

    private fun log(
        level: ZipSDKLogLevel,
        logger: ZipSDKLogger,
        message: Any,
        throwable: Throwable?,
        f: (String, String) -> Unit,
        fThrowable: (String, String, Throwable) -> Unit,
    ) {
        if (level < logLevel) return

        val loggerTag = logger.loggerTag
        if (throwable != null) {
            if (throwable is UnknownHostException) {
                f(loggerTag, message.toString())
                f(loggerTag, throwable.toString())
            } else {
                fThrowable.invoke(loggerTag, message.toString(), throwable)
            }
        } else {
            f(loggerTag, message.toString())
        }
    }

    fun verbose(
        message: Any = "",
        throwable: Throwable? = null,
    ) {
        // VERBOSE is the lowest level, so this logs only when logLevel is VERBOSE.
        if (ZipSDKLogLevel.VERBOSE < logLevel) return

        val loggerTag = loggerTag
        if (throwable != null) {
            // For an unknown host, the message and the exception's toString are logged as two
            // entries instead of a stack trace. The other level methods do the same.
            if (throwable is UnknownHostException) {
                Log.v(loggerTag, message.toString())
                Log.v(loggerTag, throwable.toString())
            } else {
                Log.v(loggerTag, message.toString(), throwable)
            }
        } else {
            Log.v(loggerTag, message.toString())
        }
    }

    fun debug(
        message: Any = "",
        throwable: Throwable? = null,
    ) {
        // Emits when logLevel is VERBOSE or DEBUG.
        if (ZipSDKLogLevel.DEBUG < logLevel) return

        val loggerTag = loggerTag
        if (throwable != null) {
            if (throwable is UnknownHostException) {
                Log.d(loggerTag, message.toString())
                Log.d(loggerTag, throwable.toString())
            } else {
                Log.d(loggerTag, message.toString(), throwable)
            }
        } else {
            Log.d(loggerTag, message.toString())
        }
    }

    fun info(
        message: Any = "",
        throwable: Throwable? = null,
    ) {
        // Emits when logLevel is VERBOSE, DEBUG or INFO.
        if (ZipSDKLogLevel.INFO < logLevel) return

        val loggerTag = loggerTag
        if (throwable != null) {
            if (throwable is UnknownHostException) {
                Log.i(loggerTag, message.toString())
                Log.i(loggerTag, throwable.toString())
            } else {
                Log.i(loggerTag, message.toString(), throwable)
            }
        } else {
            Log.i(loggerTag, message.toString())
        }
    }

    fun warn(
        message: Any = "",
        throwable: Throwable? = null,
    ) {
        if (ZipSDKLogLevel.WARN < logLevel) return

        val loggerTag = loggerTag
        if (throwable != null) {
            if (throwable is UnknownHostException) {
                Log.w(loggerTag, message.toString())
                Log.w(loggerTag, throwable.toString())
            } else {
                Log.w(loggerTag, message.toString(), throwable)
            }
        } else {
            android.util.Log.w(loggerTag, message.toString())
        }
    }

    fun error(
        message: Any = "",
        throwable: Throwable? = null,
    ) {
        // ERROR is the highest level that can be filtered, so only NONE suppresses this.
        if (ZipSDKLogLevel.ERROR < logLevel) return

        val loggerTag = loggerTag
        if (throwable != null) {
            if (throwable is UnknownHostException) {
                Log.e(loggerTag, message.toString())
                Log.e(loggerTag, throwable.toString())
            } else {
                Log.e(loggerTag, message.toString(), throwable)
            }
        } else {
            android.util.Log.e(loggerTag, message.toString())
        }
    }

    /**
     * There is no level check here, so wtf logs even when logLevel is NONE.
     */
    fun wtf(
        message: Any = "",
        throwable: Throwable? = null,
    ) {
        if (throwable != null) {
            Log.wtf(loggerTag, message.toString(), throwable)
        } else {
            Log.wtf(loggerTag, message.toString())
        }
    }

    /**
     * A call with one String argument resolves here and delegates with a null throwable, so it
     * behaves like the general form.
     */
    fun error(message: String) {
        error(message, null)
    }

    companion object {
        /**
         * The tag is computed once from clazz through getTag, so names longer than 23 characters
         * are truncated.
         */
        fun getInstance(
            logLevel: ZipSDKLogLevel = ZipSDKLogLevel.NONE,
            clazz: Class<*>,
        ): ZipSDKLogger {
            return object : ZipSDKLogger() {
                override var logLevel: ZipSDKLogLevel = logLevel
                override val loggerTag: String = getTag(clazz)
            }
        }

        /**
         * The tag is used as given. Kotlin's assert checks the 23-character limit only when JVM
         * assertions are enabled; otherwise a longer tag passes through unchanged.
         */
        fun getInstance(
            logLevel: ZipSDKLogLevel = ZipSDKLogLevel.NONE,
            tag: String,
        ): ZipSDKLogger {
            return object : ZipSDKLogger() {
                init {
                    assert(tag.length <= 23) { "The maximum tag length is 23, got $tag" }
                }

                override var logLevel: ZipSDKLogLevel = logLevel
                override val loggerTag: String = tag
            }
        }

        /**
         * Shortcut that passes T's class to the Class-based overload, as in
         * getInstance<Foo>(ZipSDKLogLevel.DEBUG).
         */
        inline fun <reified T> getInstance(logLevel: ZipSDKLogLevel = ZipSDKLogLevel.NONE): ZipSDKLogger {
            return getInstance(logLevel, T::class.java)
        }
    }
}
