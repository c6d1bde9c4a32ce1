/*
 * Wraps a Trace that may be null: every method forwards to the Trace when one is present and
 * otherwise does nothing, which lets LogUploader.startTrace always return a usable logger.
 */
package com.alibaba.wukong.im;

import com.alibaba.doraemon.trace.Trace;

public class TraceLogger {

    public TraceLogger(Trace trace) {
        this.trace = trace;
    }

    public void info(String message) {
        if (trace != null) {
            trace.info(message);
        }
    }

    public void error(String message) {
        if (trace != null) {
            trace.error(message);
        }
    }

    public void infoWithTag(String message, String tag) {
        if (trace != null) {
            trace.info(message, tag);
        }
    }

    public void endTrace() {
        if (trace != null) {
            trace.endTrace();
        }
    }

    /**
     * Without a Trace, the runnable is returned unchanged.
     */
    public Runnable wrapRunnable(Runnable runnable) {
        if (trace != null) {
            return trace.wrapRunnable(runnable);
        }
        return runnable;
    }

    private Trace trace;
}
