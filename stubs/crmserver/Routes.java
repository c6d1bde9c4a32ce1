// Stand-in for the app's backend (which cannot be had here): part of the local replacement server in stubs/crmserver.
package crmserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The path registry and the access tokens. A path is the part of the URL after
 * "/service/android/" (e.g. "login/login.do"), or a full path starting with "/".
 */
public final class Routes {

	public interface Handler {
		/** Returns the "data" of a code 1 answer (a Map, a List, a String, a number...). */
		Object handle(Req r) throws Exception;
	}

	static final Map<String, Handler> handlers = new HashMap<String, Handler>();
	static final Set<String> open = new HashSet<String>();
	static final Map<String, String> tokens = new HashMap<String, String>();

	private Routes() {
	}

	/** An endpoint that needs a valid accessToken header (HTTP 401 otherwise). */
	public static void post(String path, Handler h) {
		if (handlers.put(key(path), h) != null) {
			System.out.println("registered twice (the later one answers): " + key(path));
		}
	}

	/** An endpoint that answers without a token (login, register, password recovery...). */
	public static void open(String path, Handler h) {
		post(path, h);
		open.add(key(path));
	}

	static String key(String path) {
		return path.startsWith("/") ? path : "/service/android/" + path;
	}

	/** Issues a new access token for the user. */
	public static synchronized String issueToken(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return token;
	}

	/** Ends every session of the user. */
	public static synchronized void revokeUser(String userId) {
		tokens.values().removeIf(u -> u.equals(userId));
	}

	static synchronized String userOf(String token) {
		return token == null ? null : tokens.get(token);
	}
}
