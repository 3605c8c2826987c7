/*
 * Static logging helper that sends messages to android.util.Log under one shared tag, filtered by
 * a single global threshold, and turns throwables into text with their stack frames. Each level
 * method compares its own constant with logLevel. The e overloads all end in e(String), and Cal
 * measures elapsed time between calls through the shared curTime field.
 */
package com.base.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/*
 * 与log 相关的facility类
 */

public final class LogUtil {
    private static String LOG_TAG = "sharesdk";
    /**
     * A method logs only when its level constant is >= this threshold, so the default 4 lets only
     * e() through; setLevel(2) would enable d, w and e but still hide i and v.
     */
    private static int logLevel = 4;
    private static final boolean Log_IN_FILE = false;
    private static final boolean Log_WITH_POSTION = false;
    private static long curTime;
    private static Context mContext;

    public static final int Log_Level_Info = 0;
    public static final int Log_Level_Detail = 1;
    public static final int Log_Level_Debug = 2;
    public static final int Log_Level_Warnning = 3;
    public static final int Log_Level_Error = 4;

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * A null or empty tag is ignored, so the previous tag stays in effect.
     */
    public static void setTag(String tag) {
        if (tag == null || tag.length() <= 0)
            return;
        LOG_TAG = tag;
    }

    public static void setLevel(int level) {
        logLevel = level;
    }

    public static void openLog(Context context) {
        mContext = context;
    }

    /**
     * The info argument is not used; both startCal overloads only reset the timer start.
     */
    public static void startCal(String info) {
        curTime = System.currentTimeMillis();
    }

    public static void startCal() {
        curTime = System.currentTimeMillis();
    }

    /**
     * Logs the milliseconds since the last startCal or Cal through d(), then restarts the timer,
     * so successive calls report per-step costs; e.g. startCal at 1000 and Cal at 1250 logs "x
     * cost 250". Nothing appears unless logLevel is 2 or lower.
     */
    public static void Cal(String info) {
        long newTime = System.currentTimeMillis();
        LogUtil.d(info + " cost " + (newTime - curTime));
        curTime = newTime;
    }

    public static void i(String info) {
        if ((Log_Level_Info) >= logLevel) {
            Log.i(LOG_TAG, info);
        }
    }

    public static void v(String info) {
        if ((Log_Level_Detail) >= logLevel) {
            Log.v(LOG_TAG, info);
        }

    }

    public static void d(String info) {
        if ((Log_Level_Debug) >= logLevel) {
            Log.d(LOG_TAG, info);
        }
    }

    public static void w(String info) {
        if ((Log_Level_Warnning) >= logLevel) {
            Log.w(LOG_TAG, info);
        }
    }

    public static void e(String info) {
        if ((Log_Level_Error) >= logLevel) {
            // A null message is replaced with a fixed placeholder before it reaches Log.e.
            if (info != null)
                Log.e(LOG_TAG, info);
            else
                Log.e(LOG_TAG, "info null");
        }
    }

    public static void e(String info, Throwable t) {
        if (t == null) {
            e(info + ": null");
        } else {
            e(info + ": " + getErrorDetail(t));
        }
    }

    public static void e(Throwable t) {
        e(getErrorDetail(t));
    }

    public static boolean writeIntoFile(String info) {
        info = info + '\n';
        return true;
    }

    /**
     * Builds "Caused By:" plus toString, then one "File(line):Class:method" line per stack frame.
     * For an InvocationTargetException it appends the wrapped target's detail recursively, so the
     * wrapped cause's trace follows the wrapper's.
     */
    public static String getErrorDetail(Throwable mException) {
        if (mException == null) {
            return "Exception null";
        }
        StringBuilder mStringBuilder = new StringBuilder();

        mStringBuilder.append("Caused By:" + mException.toString());
        mStringBuilder.append("\n");

        StackTraceElement[] mStackTraceElements = mException.getStackTrace();
        for (StackTraceElement mStackTraceElement : mStackTraceElements) {
            mStringBuilder.append(mStackTraceElement.getFileName());
            mStringBuilder.append("(");
            mStringBuilder.append(mStackTraceElement.getLineNumber());
            mStringBuilder.append("):");
            mStringBuilder.append(mStackTraceElement.getClassName());
            mStringBuilder.append(":");
            mStringBuilder.append(mStackTraceElement.getMethodName());
            mStringBuilder.append("\n");
        }
        if (mException instanceof InvocationTargetException) {
            mStringBuilder.append(getErrorDetail(((InvocationTargetException) mException).getTargetException()));
        }
        return mStringBuilder.toString();
    }

}
