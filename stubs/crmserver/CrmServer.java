// Stand-in for the app's backend (which cannot be had here): the local replacement server in stubs/crmserver.
package crmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement of the app's backend: HTTPS on a loopback address (crm.address, default
 * 127.0.0.1), port 9999 for the API
 * (POST /service/android/...) and port 8888 for files (GET /path). Started from the project
 * folder: {@code java -cp target/classes:<gson jar> crmserver.CrmServer}. System properties:
 * crm.address, crm.seed (default stubs/seed.json; the seed-*.json files beside it are loaded too), crm.keystore (default target/server.p12, password
 * changeit), crm.files (uploads and served files, default target/server-files). A file not found there is served
 * from the files folder beside the seed file (stubs/files: help pages, knowledge base files).
 */
public final class CrmServer {

	static File filesDir;
	static File seedFiles;

	public static void main(String[] args) throws Exception {
		filesDir = new File(System.getProperty("crm.files", "target/server-files"));
		filesDir.mkdirs();
		File seed = new File(System.getProperty("crm.seed", "stubs/seed.json"));
		Store.load(seed);
		seedFiles = new File(seed.getAbsoluteFile().getParentFile(), "files");
		String[] more = seed.getAbsoluteFile().getParentFile().list();
		java.util.Arrays.sort(more);
		for (String n : more) {
			if (n.startsWith("seed-") && n.endsWith(".json")) {
				Store.load(new File(seed.getAbsoluteFile().getParentFile(), n));
			}
		}
		for (Module m : modules()) {
			m.register();
		}
		SSLContext ssl = sslContext(new File(System.getProperty("crm.keystore", "target/server.p12")), "changeit".toCharArray());
		String address = System.getProperty("crm.address", "127.0.0.1");
		HttpsServer api = HttpsServer.create(new InetSocketAddress(address, 9999), 0);
		api.setHttpsConfigurator(new HttpsConfigurator(ssl));
		api.createContext("/", CrmServer::api);
		HttpsServer files = HttpsServer.create(new InetSocketAddress(address, 8888), 0);
		files.setHttpsConfigurator(new HttpsConfigurator(ssl));
		files.createContext("/", CrmServer::file);
		api.start();
		files.start();
		System.out.println("crmserver ready: " + Routes.handlers.size() + " endpoints");
	}

	static SSLContext sslContext(File keystore, char[] pass) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	/** Every class of this package that implements Module, in name order. */
	static List<Module> modules() throws Exception {
		List<Module> out = new ArrayList<Module>();
		URL dir = CrmServer.class.getResource("/crmserver/");
		List<String> names = new ArrayList<String>();
		Collections.addAll(names, new File(dir.toURI()).list());
		Collections.sort(names);
		for (String n : names) {
			if (n.endsWith(".class") && n.indexOf('$') < 0) {
				Class<?> c = Class.forName("crmserver." + n.substring(0, n.length() - 6));
				if (Module.class.isAssignableFrom(c) && !c.isInterface()) {
					out.add((Module) c.getDeclaredConstructor().newInstance());
				}
			}
		}
		return out;
	}

	static void api(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Routes.Handler h = Routes.handlers.get(path);
			if (h == null) {
				System.out.println("404 " + path);
				send(ex, 404, new byte[0], "text/plain");
				return;
			}
			Req r = new Req(path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
					Req.readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("accessToken"),
					ex.getRequestHeaders().getFirst("clientId"), ex.getRequestHeaders().getFirst("version"),
					ex.getRequestHeaders().getFirst("channel"));
			String userId = Routes.userOf(r.token);
			r.user = userId == null ? null : Store.get("users", "userId", userId);
			if (r.user == null && !Routes.open.contains(path)) {
				System.out.println("401 " + path);
				send(ex, 401, new byte[0], "text/plain");
				return;
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			try {
				Object data;
				synchronized (Store.class) {
					forcedUpdate(r);
					data = h.handle(r);
				}
				if (data instanceof Page) {
					send(ex, 200, ((Page) data).html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
					return;
				}
				answer.put("code", 1);
				answer.put("msg", "");
				answer.put("data", data == null ? "" : data);
			} catch (Refused e) {
				answer.put("code", e.code);
				answer.put("msg", e.getMessage());
				answer.put("data", e.data);
			}
			String json = Store.GSON.toJson(answer);
			System.out.println("200 " + path + " " + r.params + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
			send(ex, 200, json.getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	/** A client older than a version marked isForceUpdate "1" gets the code 0 (upgrade) answer. */
	static void forcedUpdate(Req r) throws Refused {
		for (Map<String, Object> v : Store.where("appVersions", "isForceUpdate", "1")) {
			if (r.version != null && !r.version.isEmpty() && MainApi.number(v.get("version")) > MainApi.number(r.version)) {
				throw Refused.upgrade(Store.str(v.get("content")), Store.GSON.toJson(v));
			}
		}
	}

	static void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File f = new File(filesDir, path);
		f = f.isFile() ? f : new File(seedFiles, path);
		if (path.contains("..") || !f.isFile()) {
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
	}

	static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
