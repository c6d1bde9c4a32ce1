/*
 * Debug, info and error logging methods with empty bodies: each call does nothing with its tag and
 * message.
 */
package com.zenmeza.cn.util;

public final class Logger {
    public static void logDebug(final String tag, final String msg) {
    }

    public static void logInfo(final String tag, final String msg) {
    }

    public static void logError(final String tag, final String msg) {
    }

}
