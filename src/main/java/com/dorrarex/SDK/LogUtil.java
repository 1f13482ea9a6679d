/*
 * Logcat wrapper whose level methods all go through logInternal. logInternal filters by level,
 * formats only when arguments are given and appends an optional stack trace.
 */
package com.dorrarex.SDK;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    /**
     * Checks the fixed tag "Dorrarex", not the tag passed by the caller.
     */
    private static boolean isLoggable(int level) {
        return Log.isLoggable("Dorrarex", level);
    }

    private static String format(String format, Object[] args) {
        return String.format(format, args);
    }

    private static void logInternal(int logLevel, String tag, String format,
                                    Throwable throwable, Object... args) {
        // Autoboxing yields the cached Boolean.TRUE or Boolean.FALSE, so the identity comparisons
        // below act as value comparisons.
        Boolean isLogToLogcat = Log.isLoggable("DorrarexDebug", Log.DEBUG);

        // 未开启调试标签时只输出 INFO 及以上级别；开启后按 "Dorrarex" 标签的级别过滤
        if (isLogToLogcat == Boolean.FALSE && logLevel < Log.INFO
                || isLogToLogcat == Boolean.TRUE && !isLoggable(logLevel)) {
            // Example: debug() with the DorrarexDebug tag off has DEBUG (3) below INFO (4), so it
            // returns here, while error() passes.
            return;
        }

        boolean hasMessage = !TextUtils.isEmpty(format);
        boolean hasThrowable = throwable != null;

        StringBuilder builder = new StringBuilder();
        if (hasMessage) {
            // Without arguments the text is used as is, so a literal % in a message with no args
            // does not throw.
            String message = (args.length > 0) ? format(format, args) : format;
            builder.append(message);
        }

        if (hasMessage && hasThrowable) {
            // A newline separates the message from the stack trace when both are present.
            builder.append('\n');
        }

        if (hasThrowable) {
            builder.append(Log.getStackTraceString(throwable));
        }
        // The caller's tag labels the line but plays no part in filtering; an empty format with no
        // throwable logs an empty message.
        Log.println(logLevel, tag, builder.toString());
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     */
    public static void debug(String tag, String format, Object... args) {
        logInternal(Log.DEBUG, tag, format, null, args);
    }

    public static void info(String tag, String format, Object... args) {
        logInternal(Log.INFO, tag, format, null, args);
    }

    public static void warn(String tag, String format, Object... args) {
        logInternal(Log.WARN, tag, format, null, args);
    }

    public static void error(String tag, String format, Object... args) {
        logInternal(Log.ERROR, tag, format, null, args);
    }

    public static void errorWithThrowable(String tag, String format,
                                          Throwable throwable, Object... args) {
        logInternal(Log.ERROR, tag, format, throwable, args);
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     */
    public static void verbose(String tag, String format, Object... args) {
        logInternal(Log.VERBOSE, tag, format, null, args);
    }
}
