/*
 * Routes log calls to printLog at Log.WARN level with a null tag; logExecute sends the fixed text
 * "execute" and logMessage sends the caller's object.
 */
package com.brasavik.common.util;

import android.util.Log;

/**
 * 输出日志的工具类
 */
public class Logger {

    private static final String lineSeparator = System.getProperty("line.separator");

    private static void printLog(int level, String tag, Object object) {
    }

    /**
     * output log infomation
     */
    public static void logMessage(Object object) {
        printLog(Log.WARN,  null, object);
    }

    /**
     * output log for run method
     */
    public static void logExecute() {
        printLog(Log.WARN,  null, "execute");
    }
}
