// Stand-in for the app's backend (which cannot be had here): part of the local replacement server in stubs/crmserver.
package crmserver;

/**
 * Thrown by a handler to refuse a request: answered as {"code":-1,"msg":message}, which
 * ApiClient.parseResponse shows as a toast. {@link #upgrade} gives the code 0 answer (the
 * compatibility/upgrade case that ApiClient turns into the Compatible broadcast).
 */
public class Refused extends Exception {
	public final int code;
	public final Object data;

	public Refused(String msg) {
		this(-1, msg, "");
	}

	private Refused(int code, String msg, Object data) {
		super(msg);
		this.code = code;
		this.data = data;
	}

	public static Refused upgrade(String msg, Object data) {
		return new Refused(0, msg, data);
	}
}
