/*
 * Stand-in for the Yammer REST API (https://www.yammer.com/api/v1/), which the app's Yammer feed calls at
 * that fixed address. Not part of the app: a small loopback server for running the app and its tests
 * here. The app reaches it unchanged through the JVM's proxy settings (https.proxyHost/https.proxyPort,
 * see useAsProxy): the proxy accepts CONNECT to www.yammer.com:443 and hands the tunnel to an HTTPS
 * server whose certificate for www.yammer.com is made at start with the JDK's keytool and trusted
 * through javax.net.ssl.trustStore. It answers:
 *   GET  users/current.json?include_group_memberships=true  stubs/yammer/current-user.json
 *   GET  messages/in_group/<group>?limit=10                  the group's messages: those posted to it, newest
 *                                                            first, then those of stubs/yammer/in-group.xml
 *                                                            with its group-id
 *   POST messages.json {group_id, body}                      the posted message, kept for the group's feed
 * and a 401 to any request whose Authorization header is not "Bearer <token>".
 */
package stubyammer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class YammerStubServer {

	public static final String HOST = "www.yammer.com";
	public static final String API_PATH = "/api/v1/";
	private static final String STORE_PASSWORD = "changeit";
	/** The user of current-user.json, who posts; the ids of posted messages go on after those of in-group.xml. */
	private static final String CURRENT_USER_ID = "1500001";
	private static final int FIRST_POSTED_ID = 400;

	private static YammerStubServer sServer;

	private final File mHome;
	private final String mToken;
	private final File mTrustStore;
	private final HttpsServer mHttpsServer;
	private final ServerSocket mProxySocket;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final List<Map<String, String>> mRequests = new ArrayList<>();
	private final List<String> mPosts = new ArrayList<>();

	private YammerStubServer(int proxyPort, String token, File home, File keyFolder) throws Exception {
		mHome = home;
		mToken = token;
		File keyStore = new File(keyFolder, "yammer-stub.p12");
		mTrustStore = new File(keyFolder, "yammer-stub-trust.p12");
		makeKeys(keyStore, mTrustStore);

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", tlsProvider());
		ssl.init(keyManagers.getKeyManagers(), null, null);

		mHttpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mHttpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mHttpsServer.setExecutor(mExecutor);
		mHttpsServer.createContext(API_PATH, this::handle);
		mHttpsServer.start();

		mProxySocket = new ServerSocket(proxyPort, 50, InetAddress.getLoopbackAddress());
		mExecutor.execute(this::acceptTunnels);
	}

	/**
	 * Starts the stand-in: its proxy on the port (0 = a free one), the API for the token, with the data of
	 * stubs/yammer and its key files in keyFolder.
	 */
	public static synchronized void start(int proxyPort, String token, File keyFolder) throws Exception {
		stop();
		sServer = new YammerStubServer(proxyPort, token, new File("stubs/yammer"), keyFolder);
	}

	public static synchronized void stop() {
		if (sServer == null)
			return;
		sServer.mHttpsServer.stop(0);
		try {
			sServer.mProxySocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sServer.mExecutor.shutdownNow();
		sServer = null;
	}

	/**
	 * Points the JVM's HTTPS proxy at the stand-in and makes its certificate the trusted one (for clients
	 * built from now on); clearProxy undoes it.
	 */
	public static void useAsProxy() {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(sServer.mProxySocket.getLocalPort()));
		System.setProperty("javax.net.ssl.trustStore", sServer.mTrustStore.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	public static void clearProxy() {
		for (String name : Arrays.asList("https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
				"javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")) {
			System.clearProperty(name);
		}
	}

	/** The requests received so far: "method", "path" (with the query) and "authorization". */
	public static List<Map<String, String>> getRequests() {
		synchronized (sServer.mRequests) {
			return new ArrayList<>(sServer.mRequests);
		}
	}

	/** The bodies of the messages posted so far (JSON). */
	public static List<String> getPosts() {
		synchronized (sServer.mRequests) {
			return new ArrayList<>(sServer.mPosts);
		}
	}

	// region proxy

	private void acceptTunnels() {
		while (!mProxySocket.isClosed()) {
			try {
				final Socket client = mProxySocket.accept();
				mExecutor.execute(() -> tunnel(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** CONNECT www.yammer.com:443 → a tunnel to the HTTPS server; any other request is refused. */
	private void tunnel(Socket client) {
		try {
			InputStream in = client.getInputStream();
			String head = readHead(in);
			String[] requestLine = head.split("\r\n")[0].split(" ");
			OutputStream out = client.getOutputStream();
			if (requestLine.length < 2 || !requestLine[0].equals("CONNECT") || !requestLine[1].equalsIgnoreCase(HOST + ":443")) {
				out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				client.close();
				return;
			}
			final Socket server = new Socket(InetAddress.getLoopbackAddress(), mHttpsServer.getAddress().getPort());
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			mExecutor.execute(() -> pipe(server, client));
			pipe(client, server);
		} catch (IOException e) {
			closeQuietly(client);
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		while (matched < 4) {
			int b = in.read();
			if (b < 0)
				throw new IOException("Closed before the request head ended");
			head.write(b);
			matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
		}
		return head.toString("US-ASCII");
	}

	private static void pipe(Socket from, Socket to) {
		byte[] buffer = new byte[8192];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int count;
			while ((count = in.read(buffer)) >= 0) {
				out.write(buffer, 0, count);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		} finally {
			closeQuietly(from);
			closeQuietly(to);
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	// endregion

	// region API

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath().substring(API_PATH.length());
		String query = exchange.getRequestURI().getRawQuery();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		byte[] requestBody = readAll(exchange.getRequestBody());

		Map<String, String> request = new LinkedHashMap<>();
		request.put("method", method);
		request.put("path", query == null ? path : path + "?" + query);
		request.put("authorization", authorization);
		synchronized (mRequests) {
			mRequests.add(request);
		}

		if (!("Bearer " + mToken).equals(authorization)) {
			reply(exchange, 401, "application/json", "{\"response\":{\"message\":\"Token not found.\",\"code\":16,\"stat\":\"fail\"}}");
		} else if (method.equals("GET") && path.equals("users/current.json")) {
			reply(exchange, 200, "application/json", read("current-user.json"));
		} else if (method.equals("GET") && path.startsWith("messages/in_group/")) {
			reply(exchange, 200, "application/xml", inGroup(path.substring("messages/in_group/".length())));
		} else if (method.equals("POST") && path.equals("messages.json")) {
			String body = new String(requestBody, StandardCharsets.UTF_8);
			synchronized (mRequests) {
				mPosts.add(body);
			}
			reply(exchange, 201, "application/json", body);
		} else {
			reply(exchange, 404, "application/json", "{\"response\":{\"message\":\"Not found\",\"stat\":\"fail\"}}");
		}
	}

	/** The feed of the group: in-group.xml with only the group's messages, after those posted to it. */
	private String inGroup(String group) throws IOException {
		String data = read("in-group.xml");
		StringBuilder messages = new StringBuilder();
		synchronized (mRequests) {
			for (int i = mPosts.size() - 1; i >= 0; i--) {
				JsonObject post = JsonParser.parseString(mPosts.get(i)).getAsJsonObject();
				if (post.get("group_id").getAsString().equals(group))
					messages.append(postedMessage(FIRST_POSTED_ID + i, group, post.get("body").getAsString()));
			}
		}
		Matcher message = Pattern.compile("\\s*<message>.*?</message>", Pattern.DOTALL).matcher(data);
		while (message.find()) {
			if (message.group().contains("<group-id>" + group + "</group-id>"))
				messages.append(message.group());
		}
		int start = data.indexOf("<messages>") + "<messages>".length();
		return data.substring(0, start) + messages + "\n  " + data.substring(data.indexOf("</messages>"));
	}

	/** A message posted by the token's user (current-user.json), a thread of its own. */
	private static String postedMessage(int id, String group, String body) {
		String text = body.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "\n    <message>\n      <id>" + id + "</id>\n      <thread-id>" + id + "</thread-id>\n      <group-id>" + group
				+ "</group-id>\n      <content-excerpt>" + text + "</content-excerpt>\n      <web-url>https://" + HOST
				+ "/demo.example/messages/" + id + "</web-url>\n      <created-at>"
				+ DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx").format(OffsetDateTime.now(ZoneOffset.UTC))
				+ "</created-at>\n      <sender-id>" + CURRENT_USER_ID + "</sender-id>\n      <replied-to-id nil=\"true\"/>\n    </message>";
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(mHome, name).toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) >= 0)
			out.write(buffer, 0, count);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// endregion

	// region keys

	/**
	 * Conscrypt when it is on the class path (as under Robolectric, which puts it first among the JVM's
	 * providers, where the JDK's own TLS cannot start), else the JDK's.
	 */
	private static Provider tlsProvider() {
		try {
			return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
		} catch (ReflectiveOperationException e) {
			return Security.getProvider("SunJSSE");
		}
	}

	/** A key and self-signed certificate for www.yammer.com, and a trust store holding the certificate. */
	private static void makeKeys(File keyStore, File trustStore) throws IOException, InterruptedException {
		keyFolderReady(keyStore.getParentFile());
		keyStore.delete();
		trustStore.delete();
		File certificate = new File(keyStore.getParentFile(), "yammer-stub.cer");
		certificate.delete();
		keytool("-genkeypair", "-alias", "yammer", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=" + HOST, "-ext", "san=dns:" + HOST, "-keystore", keyStore.getPath(),
				"-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
		keytool("-exportcert", "-alias", "yammer", "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
				"-storepass", STORE_PASSWORD, "-file", certificate.getPath());
		keytool("-importcert", "-noprompt", "-alias", "yammer", "-file", certificate.getPath(),
				"-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
	}

	private static void keyFolderReady(File folder) throws IOException {
		if (!folder.isDirectory() && !folder.mkdirs())
			throw new IOException("Cannot make " + folder);
	}

	private static void keytool(String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
		if (process.waitFor() != 0)
			throw new IOException("keytool failed: " + output);
	}

	// endregion

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
		String token = args.length > 1 ? args[1] : "demo-yammer-token";
		start(port, token, new File("target/stubyammer"));
		System.out.println("Stand-in Yammer API behind the proxy 127.0.0.1:" + port + " (token " + token
				+ "); run the app with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
				+ " -Djavax.net.ssl.trustStore=" + sServer.mTrustStore.getAbsolutePath()
				+ " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
	}
}
