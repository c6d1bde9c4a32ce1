/*
 * A single shared Logger that writes through android.util.Log, with every tag written as
 * "unknown:" followed by the caller's sub-tag.
 */
package com.alibaba.wukong.im;

public class AndroidLogger implements Logger {

	public static final AndroidLogger INSTANCE = new AndroidLogger();

	private String tag = "unknown";

	private int level = android.util.Log.WARN;

	private AndroidLogger() {
	}

	public static AndroidLogger getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isLoggable(int level) {
		// True for levels at or above WARN. ERROR (6) passes, VERBOSE (2) does not. println itself
		// never checks this.
		return this.level <= level;
	}

	@Override
	public void verbose(String sub, String msg) {
		println(android.util.Log.VERBOSE, sub, msg);
	}

	@Override
	public void warn(String sub, String msg) {
		println(android.util.Log.WARN, sub, msg);
	}

	@Override
	public void error(String sub, String msg) {
		println(android.util.Log.ERROR, sub, msg);
	}

	@Override
	public void wtf(String sub, String msg) {
		// Logged at ERROR, just like error().
		println(android.util.Log.ERROR, sub, msg);
	}

	private void println(int level, String sub, String msg) {
		android.util.Log.println(level, prefixTag(sub), msg);
	}

	private String prefixTag(String sub) {
		// With the fixed tag, sub "net" becomes "unknown:net".
		return tag != null ? tag + ":" + sub : sub;
	}
}
