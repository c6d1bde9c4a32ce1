/*
 * Makes sure a backend replacement answers on port 9999 of the address that the hosts file gives.
 * start returns at once if something there already accepts a connection; otherwise it launches the
 * server in a second JVM from the same Java home, passing the trust store as its keystore along
 * with the files folder and the address, and then polls until the server listens. files, address
 * and listening all derive from system properties of the test JVM, so the server and the tests
 * agree on paths and address.
 */
package com.zenmeza.cn.server;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Starts the local replacement of the app's backend (stubs/crmserver) once per JVM, as a child
 * process, before the tests that call {@link #start()}. A server already listening on port 9999
 * on the build folder's address is used as it is. The test JVM reaches it through the surefire
 * argLine: -Djdk.net.hosts.file=target/hosts and the trust store target/server.p12.
 */
public final class TestServer {

	private TestServer() {
	}

	/**
	 * synchronized so that tests starting together cannot launch two servers.
	 */
	public static synchronized void start() {
		if (listening()) {
			return;
		}
		try {
			File keystore = new File(System.getProperty("javax.net.ssl.trustStore"));
			File buildDir = keystore.getParentFile();
			// The child's class path is made of the entries that hold the server class and Gson,
			// found through the system class loader.
			String cp = root("crmserver/CrmServer.class") + File.pathSeparator + root("com/google/gson/Gson.class");
			ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", cp, "-Dcrm.keystore=" + keystore.getPath(), "-Dcrm.files=" + files().getPath(),
					"-Dcrm.address=" + address(), "crmserver.CrmServer");
			pb.redirectErrorStream(true);
			// Output and errors both go to crmserver.log in the build folder, which the failure
			// message names.
			pb.redirectOutput(new File(buildDir, "crmserver.log"));
			final Process p = pb.start();
			// The hook stops the child when the test JVM exits; a server that was already running
			// is never started or stopped here.
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			// Waits for up to 300 polls of 100 ms, about 30 s; if the server is still not
			// listening then, start returns without an exception.
			for (int i = 0; i < 300 && !listening(); i++) {
				if (!p.isAlive()) {
					throw new IllegalStateException("crmserver ended, see " + new File(buildDir, "crmserver.log"));
				}
				Thread.sleep(100);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The server's files folder (uploads, and sms.txt: the text messages it "sent"). */
	public static File files() {
		return new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "server-files");
	}

	/** The last text message the server sent to the phone ("" when none). */
	public static String lastSms(String phone) throws Exception {
		File f = new File(files(), "sms.txt");
		String last = "";
		if (f.isFile()) {
			List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
			for (String l : lines) {
				// The tab after the phone number keeps a shorter number from matching a longer one
				// that begins the same way; later lines overwrite earlier ones, so the last
				// message wins.
				if (l.startsWith(phone + "\t")) {
					last = l.substring(phone.length() + 1);
				}
			}
		}
		return last;
	}

	/** The class path entry (folder or jar) that holds the resource. */
	private static String root(String resource) throws Exception {
		String u = ClassLoader.getSystemClassLoader().getResource(resource).toString();
		if (u.startsWith("jar:")) {
			// For jar:file:/x.jar!/a/B.class this keeps file:/x.jar.
			u = u.substring(4, u.indexOf("!/"));
		} else {
			// For a folder entry, the resource path is cut from the end of the URL, leaving the
			// folder's URL.
			u = u.substring(0, u.length() - resource.length());
		}
		return new File(new java.net.URI(u)).getPath();
	}

	/**
	 * The loopback address the hosts file (-Djdk.net.hosts.file, made by the build from stubs/hosts)
	 * gives the server's names: each build folder has its own, so test runs of different build
	 * folders each reach their own server.
	 */
	static String address() throws Exception {
		for (String line : Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file")).toPath())) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				// The first line that is neither blank nor a comment gives the address as its
				// first field; without such a line the loopback default is used.
				return line.trim().split("\\s+")[0];
			}
		}
		return "127.0.0.1";
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			// A 200 ms connect timeout; any failure, including an unreadable hosts file, counts as
			// not listening.
			s.connect(new InetSocketAddress(address(), 9999), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
