/*
 * Stand-in for the company's web service (the ASMX-style sync service of the app). Not part of the
 * app: a small server for running the app and its tests here, where the real service cannot be had.
 * It keeps the company's data in an SQLite database made at every start from the SQL files in
 * stubs/server/sql, answers the web methods the app calls (Router, Replication) and serves the media
 * files of tblMedia (stubs/server/media).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server: an HTTP server on the loopback address. A web method is a POST of form fields
 * to {@code <path>/<Method>}; its answer is {@code <string xmlns="http://tempuri.org/">JSON array</string>}.
 * A GET of {@code Media.ashx?MediaID=n&username=..&password=..&companyid=..} gives a media file.
 * <p>
 * Tests start it in-process with {@link #start(int, File)}, point the app's web-service URL setting at
 * {@link #getUrl()}, and read what the app sent with {@link #query(String, Object...)}.
 * From the command line: {@code java stubserver.StubServer <port> [dataFolder]}, run from the root of the
 * repository (stubs/server/run.sh).
 */
public final class StubServer {

	/** The company of the data set, with its sync user (the app's sync settings). */
	public static final int COMPANY_ID = 1;
	public static final String SYNC_USERNAME = "sync";
	public static final String SYNC_PASSWORD = "sync";

	/** The salesman of the data set. */
	public static final int SALESMAN_ID = 1;
	public static final String SALESMAN_USERNAME = "demo";
	public static final String SALESMAN_PASSWORD = "demo";

	/** The path of the service; the app's web-service URL is the address up to it. */
	public static final String SERVICE_PATH = "/sync.asmx/";

	private static StubServer sServer;

	/** Rows handed out per GetData2 / GetUploadTablesData2 / GetBlobData2 call. */
	private static int sBatchSize = 500;

	private final HttpServer mHttpServer;
	private final ExecutorService mExecutor;
	private final Connection mConnection;
	private final File mDatabaseFile;
	private final File mHome;
	private final String mEncryptionKey;
	private final Router mRouter;

	private StubServer(int port, File dataFolder, File home, File stringsXml) throws IOException, SQLException {
		mHome = home;
		mEncryptionKey = readEncryptionKey(stringsXml);
		dataFolder.mkdirs();
		mDatabaseFile = new File(dataFolder, "company.db");
		Files.deleteIfExists(mDatabaseFile.toPath());
		DriverManager.registerDriver(new org.sqlite.JDBC());
		mConnection = DriverManager.getConnection("jdbc:sqlite:" + mDatabaseFile.getAbsolutePath());
		Replication replication = new Replication(this);
		replication.createDatabase(new File(home, "sql"));
		mRouter = new Router(this, replication);

		mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mExecutor = Executors.newFixedThreadPool(4);
		mHttpServer.setExecutor(mExecutor);
		mHttpServer.createContext("/", this::handle);
		mHttpServer.start();
	}

	// region public API

	/**
	 * Starts the server on the port (0 = a free one), with its database in dataFolder, the SQL files
	 * in stubs/server and the app's key in src/main/res/values/strings.xml (both from the working
	 * folder, the root of the repository).
	 */
	public static synchronized void start(int port, File dataFolder) throws IOException {
		start(port, dataFolder, new File("stubs/server"), new File("src/main/res/values/strings.xml"));
	}

	public static synchronized void start(int port, File dataFolder, File home, File stringsXml) throws IOException {
		stop();
		try {
			sServer = new StubServer(port, dataFolder, home, stringsXml);
		} catch (SQLException e) {
			throw new IOException("Could not make the database: " + e.getMessage(), e);
		}
	}

	public static synchronized void stop() {
		if (sServer == null) {
			return;
		}
		sServer.mHttpServer.stop(0);
		sServer.mExecutor.shutdownNow();
		try {
			sServer.mConnection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sServer = null;
	}

	public static int getPort() {
		return sServer.mHttpServer.getAddress().getPort();
	}

	/** The web-service URL for the app's settings, e.g. http://127.0.0.1:8080/sync.asmx/ */
	public static String getUrl() {
		return "http://127.0.0.1:" + getPort() + SERVICE_PATH;
	}

	public static File getDatabaseFile() {
		return sServer.mDatabaseFile;
	}

	/** Rows handed out per replication data call (default 500). */
	public static void setBatchSize(int batchSize) {
		sBatchSize = batchSize;
	}

	static int getBatchSize() {
		return sBatchSize;
	}

	/**
	 * Runs a query on the company database, e.g. {@code query("SELECT * FROM tblVisits WHERE slmid=?", 1)}
	 * or {@code query("SELECT * FROM srRequests WHERE Method=?", "GetExtraPin")}.
	 */
	public static List<Map<String, Object>> query(String sql, Object... params) {
		synchronized (sServer) {
			try (PreparedStatement statement = sServer.mConnection.prepareStatement(sql)) {
				bind(statement, params);
				try (ResultSet resultSet = statement.executeQuery()) {
					return readRows(resultSet);
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
	}

	/** Runs a command on the company database (e.g. to add rows for a test); the rows changed. */
	public static int execute(String sql, Object... params) {
		synchronized (sServer) {
			try (PreparedStatement statement = sServer.mConnection.prepareStatement(sql)) {
				bind(statement, params);
				return statement.executeUpdate();
			} catch (SQLException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dataFolder = new File(args.length > 1 ? args[1] : "target/stubserver");
		start(port, dataFolder);
		System.out.println("Stand-in company server on " + getUrl() + " (database " + getDatabaseFile() + ")");
		System.out.println("Company " + COMPANY_ID + ", sync user " + SYNC_USERNAME + "/" + SYNC_PASSWORD
				+ ", salesman " + SALESMAN_USERNAME + "/" + SALESMAN_PASSWORD);
	}

	// endregion

	// region HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			}
			String method = path.substring(path.lastIndexOf('/') + 1);
			Router.Reply reply;
			synchronized (this) {
				if ("GET".equalsIgnoreCase(exchange.getRequestMethod()) && method.equalsIgnoreCase("Media.ashx")) {
					sendMedia(exchange, params);
					return;
				}
				reply = mRouter.route(method, params);
			}
			if (reply.mStatus != 200) {
				send(exchange, reply.mStatus, "text/plain; charset=utf-8", reply.mBody.getBytes(StandardCharsets.UTF_8));
				return;
			}
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
					+ escapeXml(reply.mBody) + "</string>";
			send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** GET Media.ashx: the file of a tblMedia row, from stubs/server/media or else from tblMediaFiles. */
	private void sendMedia(HttpExchange exchange, Map<String, String> params) throws IOException {
		if (!checkCompany(params.get("companyid"), params.get("username"), params.get("password"))) {
			send(exchange, 401, "text/plain; charset=utf-8", "Invalid company credentials".getBytes(StandardCharsets.UTF_8));
			return;
		}
		List<Map<String, Object>> media = queryRows("SELECT tblMedia.FileName, tblMedia.MediaType, tblMediaFiles.MediaFile"
				+ " FROM tblMedia LEFT JOIN tblMediaFiles ON tblMediaFiles.MediaID = tblMedia.MediaID WHERE tblMedia.MediaID = ?",
				params.get("mediaid"));
		if (media.isEmpty()) {
			send(exchange, 404, "text/plain; charset=utf-8", "No such media".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, Object> row = media.get(0);
		File file = new File(new File(mHome, "media"), String.valueOf(row.get("FileName")));
		byte[] body;
		if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else if (row.get("MediaFile") instanceof byte[]) {
			body = (byte[]) row.get("MediaFile");
		} else {
			send(exchange, 404, "text/plain; charset=utf-8", "No file for the media".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = row.get("MediaType") == null ? "application/octet-stream" : row.get("MediaType").toString();
		exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + row.get("FileName") + "\"");
		send(exchange, 200, type, body);
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Form fields by name; names are matched ignoring case, as the app's spellings vary. */
	private static Map<String, String> parseForm(String text) {
		Map<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (text == null || text.isEmpty()) {
			return fields;
		}
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	private static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// endregion

	// region database helpers (used by Router and Replication, always under the server's lock)

	Connection getConnection() {
		return mConnection;
	}

	List<Map<String, Object>> queryRows(String sql, Object... params) {
		try (PreparedStatement statement = mConnection.prepareStatement(sql)) {
			bind(statement, params);
			try (ResultSet resultSet = statement.executeQuery()) {
				return readRows(resultSet);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	int update(String sql, Object... params) {
		try (PreparedStatement statement = mConnection.prepareStatement(sql)) {
			bind(statement, params);
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	long lastInsertRowid() {
		try (Statement statement = mConnection.createStatement(); ResultSet rs = statement.executeQuery("SELECT last_insert_rowid()")) {
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	static void bind(PreparedStatement statement, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
	}

	/** The rows of a result: column label to value (Long, Double, String, byte[] or null), in order. */
	static List<Map<String, Object>> readRows(ResultSet resultSet) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<>();
		ResultSetMetaData meta = resultSet.getMetaData();
		while (resultSet.next()) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				Object value = resultSet.getObject(i);
				if (value instanceof Integer) {
					value = ((Integer) value).longValue();
				} else if (value instanceof Float) {
					value = ((Float) value).doubleValue();
				}
				row.put(meta.getColumnLabel(i), value);
			}
			rows.add(row);
		}
		return rows;
	}

	/** True when the fields name the company of srCompanies with its sync user and password. */
	boolean checkCompany(String companyId, String userName, String password) {
		return !queryRows("SELECT CompanyID FROM srCompanies WHERE CAST(CompanyID AS TEXT) = ? AND UserName = ? AND Password = ?",
				companyId == null ? "" : companyId.trim(), userName, password).isEmpty();
	}

	// endregion

	// region password encryption of the app

	/** The key the app encrypts passwords with: string encryption_key of its resources. */
	private static String readEncryptionKey(File stringsXml) throws IOException {
		String xml = new String(Files.readAllBytes(stringsXml.toPath()), StandardCharsets.UTF_8);
		for (String name : new String[] { "encryption_key" }) {
			Matcher matcher = Pattern.compile("<string\\s+name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		throw new IOException("No encryption_key in " + stringsXml);
	}

	/**
	 * Decrypts a password encrypted by the app (AES/CBC/PKCS5Padding, key and IV the first 16 bytes of
	 * the key text, Base64); null when it cannot be decrypted.
	 */
	String decrypt(String text) {
		try {
			byte[] keyBytes = new byte[16];
			byte[] key = mEncryptionKey.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(key, 0, keyBytes, 0, Math.min(key.length, keyBytes.length));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	// endregion

	// region JSON (the answers are JSON arrays; the app sends JSON in some fields)

	static String toJson(Object value) {
		StringBuilder out = new StringBuilder();
		writeJson(out, value);
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	private static void writeJson(StringBuilder out, Object value) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				writeJson(out, entry.getKey());
				out.append(':');
				writeJson(out, entry.getValue());
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object item : (List<Object>) value) {
				if (!first) {
					out.append(',');
				}
				first = false;
				writeJson(out, item);
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else if (value instanceof byte[]) {
			writeJson(out, Base64.getEncoder().encodeToString((byte[]) value));
		} else {
			String text = value.toString();
			out.append('"');
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				switch (c) {
				case '"':
					out.append("\\\"");
					break;
				case '\\':
					out.append("\\\\");
					break;
				case '\n':
					out.append("\\n");
					break;
				case '\r':
					out.append("\\r");
					break;
				case '\t':
					out.append("\\t");
					break;
				default:
					if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
				}
			}
			out.append('"');
		}
	}

	/**
	 * Parses JSON text into Map, List, String, Long, Double, Boolean or null. Names of a Map are
	 * found ignoring case, as the service's JSON reader does (the app writes some of them lowercased).
	 */
	static Object parseJson(String text) {
		int[] position = { 0 };
		Object value = parseValue(text, position);
		return value;
	}

	private static Object parseValue(String text, int[] pos) {
		skipSpace(text, pos);
		char c = text.charAt(pos[0]);
		if (c == '{') {
			Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			pos[0]++;
			skipSpace(text, pos);
			if (text.charAt(pos[0]) == '}') {
				pos[0]++;
				return map;
			}
			while (true) {
				skipSpace(text, pos);
				String key = (String) parseValue(text, pos);
				skipSpace(text, pos);
				pos[0]++; // ':'
				map.put(key, parseValue(text, pos));
				skipSpace(text, pos);
				if (text.charAt(pos[0]++) == '}') {
					return map;
				}
			}
		}
		if (c == '[') {
			List<Object> list = new ArrayList<>();
			pos[0]++;
			skipSpace(text, pos);
			if (text.charAt(pos[0]) == ']') {
				pos[0]++;
				return list;
			}
			while (true) {
				list.add(parseValue(text, pos));
				skipSpace(text, pos);
				if (text.charAt(pos[0]++) == ']') {
					return list;
				}
			}
		}
		if (c == '"') {
			StringBuilder out = new StringBuilder();
			pos[0]++;
			while (true) {
				char d = text.charAt(pos[0]++);
				if (d == '"') {
					return out.toString();
				}
				if (d == '\\') {
					char e = text.charAt(pos[0]++);
					switch (e) {
					case 'n':
						out.append('\n');
						break;
					case 'r':
						out.append('\r');
						break;
					case 't':
						out.append('\t');
						break;
					case 'b':
						out.append('\b');
						break;
					case 'f':
						out.append('\f');
						break;
					case 'u':
						out.append((char) Integer.parseInt(text.substring(pos[0], pos[0] + 4), 16));
						pos[0] += 4;
						break;
					default:
						out.append(e);
					}
				} else {
					out.append(d);
				}
			}
		}
		int start = pos[0];
		while (pos[0] < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos[0])) < 0) {
			pos[0]++;
		}
		String word = text.substring(start, pos[0]);
		if (word.equals("null")) {
			return null;
		}
		if (word.equals("true") || word.equals("false")) {
			return Boolean.valueOf(word);
		}
		if (word.contains(".") || word.contains("e") || word.contains("E")) {
			return Double.valueOf(word);
		}
		return Long.valueOf(word);
	}

	private static void skipSpace(String text, int[] pos) {
		while (pos[0] < text.length() && Character.isWhitespace(text.charAt(pos[0]))) {
			pos[0]++;
		}
	}

	// endregion
}
