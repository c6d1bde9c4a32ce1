// Stand-in for the app's backend (which cannot be had here): part of the local replacement server in stubs/crmserver.
package crmserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as net/ApiClient and upload/FileUploader send it: form fields (url-encoded or
 * multipart), the headers accessToken, clientId, version and channel, and uploaded files (saved
 * under the file host's folder; {@link #file} gives the path the file host serves them under).
 */
public final class Req {
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, String> files = new LinkedHashMap<String, String>();
	public final String token;
	public final String clientId;
	public final String version;
	public final String channel;
	/** The user the access token belongs to (null on an open endpoint called without a login). */
	public Map<String, Object> user;

	Req(String path, String query, String contentType, byte[] body, String token, String clientId,
			String version, String channel) throws IOException {
		this.path = path;
		this.token = token;
		this.clientId = clientId;
		this.version = version;
		this.channel = channel;
		if (query != null) {
			parseForm(query);
		}
		if (contentType != null && contentType.startsWith("multipart/")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** A form field, "" when absent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The logged-in user's id ("" without a login). */
	public String userId() {
		return user == null ? "" : Store.str(user.get("userId"));
	}

	/** All form fields as a new record. */
	public Map<String, Object> form() {
		return new LinkedHashMap<String, Object>(params);
	}

	/** All form fields as a new record, with compId, createUserId and createTime (now) when absent. */
	public Map<String, Object> record() {
		Map<String, Object> m = form();
		if (user != null) {
			m.putIfAbsent("compId", user.get("compId"));
			m.putIfAbsent("createUserId", user.get("userId"));
		}
		m.putIfAbsent("createTime", Store.now());
		return m;
	}

	/** The path (on the file host, port 8888) of the file uploaded in this field, or "". */
	public String file(String field) {
		String v = files.get(field);
		return v == null ? "" : v;
	}

	private void parseForm(String s) throws IOException {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(k, v);
		}
	}

	private void parseMultipart(byte[] body, String boundary) throws IOException {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			int next = indexOf(body, sep, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // the CRLF before the boundary
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (fileName == null) {
				params.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
			} else {
				String stored = "upload/" + System.currentTimeMillis() + "_" + new File(fileName).getName();
				File f = new File(CrmServer.filesDir, stored);
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), java.util.Arrays.copyOfRange(body, dataStart, dataEnd));
				files.put(name, stored);
			}
			pos = next;
		}
	}

	private static String attr(String head, String name) {
		String k = " " + name + "=\"";
		int i = head.indexOf(k);
		if (i < 0) {
			k = ";" + name + "=\"";
			i = head.indexOf(k);
		}
		if (i < 0) {
			return null;
		}
		return head.substring(i + k.length(), head.indexOf('"', i + k.length()));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
