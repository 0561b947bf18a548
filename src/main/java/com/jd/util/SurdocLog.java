/*
 * Thin wrappers that forward to android.util.Log by tag. e and f also hand the same message to the
 * log4j Logger named after the tag, at ERROR and INFO.
 */
package com.jd.util;

import android.util.Log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logs to android.util.Log; errors and the f lines also go to the log4j file log.
 */
public class SurdocLog
{
    /**
     * Passed to log4j as the caller's class name, so its location fields skip these wrappers and
     * point at the code that called them.
     */
    private static final String FQCN = SurdocLog.class.getName();

    public static void d(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg)
    {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        Log.e(tag, msg, tr);
        Logger.getLogger(tag).log(FQCN, Level.ERROR, msg, tr);
    }

    public static void f(String tag, String msg)
    {
        Log.i(tag, msg);
        Logger.getLogger(tag).log(FQCN, Level.INFO, msg, null);
    }
}
