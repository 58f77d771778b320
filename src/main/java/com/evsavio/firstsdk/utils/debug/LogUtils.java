/*
 * Writes debug and error log lines and toasts only when DebugConfigs reports debugging enabled,
 * and it checks this again on every call. All logging methods pass through logHandler. logHandler
 * prefixes each message with the caller's class, line and method, read from the current stack
 * trace, and uses the configured tag when no tag is given.
 */
package com.evsavio.firstsdk.utils.debug;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class LogUtils {

    public static void loge(Context context, String message) {
        loge(context, "", message);
    }

    public static void loge(Context context, String tag, String message) {
        if (DebugConfigs.isDebugEnable(context)) {
            logHandler(context, tag, message, LogType.EXCEPTION);
        }
    }

    public static void loge(Context context, String tag, Exception ex) {
        if (DebugConfigs.isDebugEnable(context)) {
            logHandler(context, tag, ex.getMessage(), LogType.EXCEPTION);
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the three-argument exception overload, this passes only the exception's message and
     * prints no stack trace.
     */
    public static void loge(Context context, Exception ex) {
        loge(context, "", ex.getMessage());
    }

    public static void showToast(Context context, final String message) {
        if (DebugConfigs.isDebugEnable(context)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void log(Context context, final String tag, final String message) {
        if (DebugConfigs.isDebugEnable(context)) {
            logHandler(context, tag, message, LogType.DEBUG);
        }
    }

    public static void log(Context context, final String message) {
        log(context, "", message);
    }

    private static void logHandler(Context context, String tag, String message, LogType logType) {
        // The first frame from index 3 on that is not a LogUtils method is the caller, whichever
        // overload it called; a class name such as "com.a.Foo$1" is reduced to "Foo".
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int frame = 3;
        while (stackTrace[frame].getClassName().equals(LogUtils.class.getName())) {
            frame++;
        }
        String className = stackTrace[frame].getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        if (className.contains("$")) {
            className = className.substring(0, className.lastIndexOf("$"));
        }
        String methodName = stackTrace[frame].getMethodName();
        int lineNumber = stackTrace[frame].getLineNumber();
        String baseTag = DebugConfigs.getTag(context);
        if (TextUtils.isEmpty(tag)) {
            tag = baseTag;
        }
        // For example "at (Foo.java:42) [run]failed", with no space before the message.
        String errorLogInfo = "at (" + className + ".java:" + lineNumber + ") " + "[" + methodName + "]" + message;

        if (logType == LogType.EXCEPTION) {
            Log.e(tag, errorLogInfo);
        } else {
            Log.d(tag, errorLogInfo);
        }
    }

    private enum LogType {
        DEBUG, EXCEPTION
    }
}
