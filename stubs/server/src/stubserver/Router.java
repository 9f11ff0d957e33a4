/*
 * Stand-in for the company's web service: the request router. It answers each web method the app
 * calls (log-in, version, queries and commands in the app's T-SQL, password change, monitor, binary
 * upload, the guard's GetExtraPin, update check) and hands the replication methods to Replication.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Router {

	/** The version the stand-in reports: newer than 1.0.2018.0112, so the app uses its newest calls. */
	static final String WEB_SERVICE_VERSION = "1.0.2018.0113";

	private static final Pattern BEGIN_TRANSACTION = Pattern.compile("^\\s*BEGIN\\s+TRAN(SACTION)?\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern END_TRANSACTION = Pattern.compile(
			"\\bif\\s+@@ERROR\\s*=\\s*0\\s+begin\\s+commit(\\s+tran(saction)?)?\\s+end\\s+else\\s+begin\\s+rollback(\\s+tran(saction)?)?\\s+end",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern EXEC = Pattern.compile("^\\s*exec(?:ute)?\\s+(?:dbo\\.)?(\\w+)\\s*(.*?)\\s*;?\\s*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern TOP = Pattern.compile("\\bSELECT\\s+(DISTINCT\\s+)?TOP\\s*\\(?\\s*(\\d+)\\s*\\)?\\s*",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern COLLATE = Pattern.compile("\\s*\\bCOLLATE\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern FLOOR_CAST = Pattern.compile(
			"\\bFLOOR\\s*\\(\\s*CAST\\s*\\(\\s*([\\w.\"]+)\\s+AS\\s+FLOAT\\s*\\)\\s*\\)", Pattern.CASE_INSENSITIVE);

	private final StubServer mServer;
	private final Replication mReplication;

	Router(StubServer server, Replication replication) {
		mServer = server;
		mReplication = replication;
	}

	/** An answer: status 200 with the JSON array text, or an error status with a message. */
	static final class Reply {
		final int mStatus;
		final String mBody;

		Reply(int status, String body) {
			mStatus = status;
			mBody = body;
		}
	}

	Reply route(String method, Map<String, String> p) {
		record(method, p);
		boolean company = mServer.checkCompany(p.get("CompanyID"), p.get("UserName"), p.get("Password"));
		if (!company) {
			if (method.equals("GetDataTable2")) {
				return new Reply(500, "Invalid company credentials");
			}
			if (method.equals("GetExtraPin")) {
				return guardAnswer(false, "Invalid company credentials");
			}
			return fail("Invalid company credentials");
		}
		switch (method) {
		case "GetWebServiceVersion2":
			return ok(row("Description", WEB_SERVICE_VERSION));
		case "CheckForUpdate":
			// No newer application is published here: the version the app runs is the latest.
			return ok(row("Description", p.get("ApplicationVersion"), "UpdateAvailable", false));
		case "Login2":
			return login2(p);
		case "LoginExtraData":
			return loginExtraData(p);
		case "GetDataTable2":
			return getDataTable(p.get("SqlString"));
		case "ExecuteQuery2":
		case "GetExtensiveDataTable2":
			return executeQuery(p.get("SqlString"));
		case "SetPassword2":
			return setPassword(p);
		case "SlmMonitor2":
			mServer.update("INSERT INTO srSlmMonitor (SlmId, DeviceId, LocalDateTime, Action, VisitId, Live, ReceivedOn)"
					+ " VALUES (?, ?, ?, ?, ?, ?, datetime('now'))", p.get("SlmId"), p.get("DeviceId"), p.get("LocalDateTime"),
					p.get("Action"), p.get("VisitId"), p.get("Live"));
			return ok(row());
		case "SendBinary2":
			return sendBinary(p);
		case "GetExtraPin":
			return getExtraPin(p);
		case "StartReplicationWithExtraDataDevice":
		case "StartReplicationWithExtraData2":
			return mReplication.startReplication(p);
		case "GetSchemaChanges2":
			return mReplication.getSchemaChanges(p);
		case "GetTables2":
			return mReplication.getTables();
		case "GetNewRangeForTable2":
			return mReplication.getNewRange(p.get("TableName"));
		case "GetData2":
			return mReplication.getData(p, "DOWNLOAD");
		case "GetUploadTablesData2":
			return mReplication.getData(p, "UPLOAD");
		case "GetBlobData2":
			return mReplication.getData(p, "BLOB");
		case "SendData2":
			return mReplication.sendData(p);
		case "SendBlobData2":
			return mReplication.sendBlobData(p);
		case "SendBlobDataOfflineBatch2":
			return mReplication.sendBlobDataOfflineBatch(p);
		case "SendBlobDataOnlineBatch2":
			return mReplication.sendBlobDataOnlineBatch(p);
		case "EndReplication2":
			return mReplication.endReplication(p);
		default:
			return new Reply(500, "Unknown web method " + method);
		}
	}

	// region answers

	/** [{"Success":true,"Description":"", ...fields}] */
	static Reply ok(Map<String, Object> fields) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("Success", true);
		answer.put("Description", "");
		answer.putAll(fields);
		return new Reply(200, StubServer.toJson(Collections.singletonList(answer)));
	}

	/** [{"Success":false,"Description":description}] */
	static Reply fail(String description) {
		return new Reply(200, StubServer.toJson(Collections.singletonList(row("Success", false, "Description", description))));
	}

	static Map<String, Object> row(Object... namesAndValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			row.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return row;
	}

	/** The guard reads lower-case "success" and "description". */
	private static Reply guardAnswer(boolean success, String description) {
		return new Reply(200, StubServer.toJson(Collections.singletonList(row("success", success, "description", description))));
	}

	private void record(String method, Map<String, String> p) {
		Map<String, Object> fields = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : p.entrySet()) {
			String value = entry.getValue();
			fields.put(entry.getKey(), value != null && value.length() > 4000 ? value.substring(0, 4000) + "..." : value);
		}
		mServer.update("INSERT INTO srRequests (ReceivedOn, Method, Parameters) VALUES (datetime('now'), ?, ?)", method,
				StubServer.toJson(fields));
	}

	// endregion

	// region log-in and password

	/** The SLM row of the user name and plain password, or null. User names and passwords are case-sensitive. */
	private Map<String, Object> findSalesman(String loginName, String password) {
		if (loginName == null || password == null) {
			return null;
		}
		List<Map<String, Object>> rows = mServer.queryRows("SELECT slmid, slmname, slmcode, slmtype, IFNULL(MustChangePassword, 0)"
				+ " AS MustChangePassword FROM SLM WHERE UserName = ? AND Password = ?", loginName, password);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Login2: LoginPassword comes encrypted. */
	private Reply login2(Map<String, String> p) {
		Map<String, Object> salesman = findSalesman(p.get("LoginName"), mServer.decrypt(p.get("LoginPassword")));
		if (salesman == null) {
			return fail("Invalid user name or password");
		}
		return ok(row("JsonResult", StubServer.toJson(Collections.singletonList(salesman))));
	}

	/**
	 * LoginExtraData: LoginPassword is encrypted when Enhanced is "true". The device (DeviceData) is
	 * recorded; the answer carries the salesman and the device state (1: active).
	 */
	@SuppressWarnings("unchecked")
	private Reply loginExtraData(Map<String, String> p) {
		String password = "true".equalsIgnoreCase(p.get("Enhanced")) ? mServer.decrypt(p.get("LoginPassword")) : p.get("LoginPassword");
		Map<String, Object> salesman = findSalesman(p.get("LoginName"), password);
		String deviceId = null;
		try {
			deviceId = (String) ((Map<String, Object>) StubServer.parseJson(p.get("DeviceData"))).get("DeviceID");
		} catch (RuntimeException e) {
			// no device data: nothing to record
		}
		int deviceState = 1;
		if (deviceId != null) {
			List<Map<String, Object>> device = mServer.queryRows("SELECT DeviceState FROM srDevices WHERE DeviceID = ?", deviceId);
			if (!device.isEmpty() && device.get(0).get("DeviceState") != null) {
				deviceState = ((Number) device.get(0).get("DeviceState")).intValue();
			}
			if (salesman != null) {
				mServer.update("INSERT OR REPLACE INTO srDevices (DeviceID, slmid, DeviceData, DeviceState, LastLogin)"
						+ " VALUES (?, ?, ?, ?, datetime('now'))", deviceId, salesman.get("slmid"), p.get("DeviceData"), deviceState);
			}
		}
		Map<String, Object> state = row("devicestate", deviceState);
		if (salesman == null) {
			Map<String, Object> answer = row("Success", false, "Description", "Invalid user name or password", "JsonResult",
					StubServer.toJson(Collections.singletonList(state)));
			return new Reply(200, StubServer.toJson(Collections.singletonList(answer)));
		}
		List<Object> result = new ArrayList<>();
		result.add(salesman);
		result.add(state);
		return ok(row("JsonResult", StubServer.toJson(result)));
	}

	/** SetPassword2: both passwords come encrypted; the old one must be the salesman's. */
	private Reply setPassword(Map<String, String> p) {
		String oldPassword = mServer.decrypt(p.get("OldPassword"));
		String newPassword = mServer.decrypt(p.get("NewPassword"));
		if (newPassword == null || newPassword.isEmpty()) {
			return fail("The new password is empty");
		}
		int changed = mServer.update("UPDATE SLM SET Password = ?, MustChangePassword = 0 WHERE CAST(slmid AS TEXT) = ?"
				+ " AND UserName = ? AND Password = ?", newPassword, p.get("SlmId"), p.get("LoginName"), oldPassword);
		if (changed == 0) {
			return fail("The old password is wrong");
		}
		return ok(row());
	}

	// endregion

	// region guard

	/** GetExtraPin: records the request (its nonce too) and answers success. No PIN is made here. */
	@SuppressWarnings("unchecked")
	private Reply getExtraPin(Map<String, String> p) {
		String nonce = null;
		try {
			Object nonceValue = ((Map<String, Object>) StubServer.parseJson(p.get("UnlockRequest"))).get("Nonce");
			nonce = nonceValue == null ? null : nonceValue.toString();
		} catch (RuntimeException e) {
			// no unlock request: the nonce stays empty
		}
		mServer.update("INSERT INTO srExtraPinRequests (ReceivedOn, CompanyID, UserName, SlmID, DeviceData, UnlockRequest, Nonce)"
				+ " VALUES (datetime('now'), ?, ?, ?, ?, ?, ?)", p.get("CompanyID"), p.get("UserName"), p.get("SlmID"),
				p.get("DeviceData"), p.get("UnlockRequest"), nonce);
		return guardAnswer(true, "");
	}

	// endregion

	// region queries and commands

	/** GetDataTable2: the rows of the last result of the batch; a failing batch is an HTTP 500. */
	private Reply getDataTable(String sql) {
		try {
			return new Reply(200, StubServer.toJson(runBatch(sql)));
		} catch (SQLException | IOException | RuntimeException e) {
			return new Reply(500, String.valueOf(e.getMessage()));
		}
	}

	/** ExecuteQuery2 / GetExtensiveDataTable2: [{Success, Description, JsonResult: rows of the last result}]. */
	private Reply executeQuery(String sql) {
		try {
			return ok(row("JsonResult", StubServer.toJson(runBatch(sql))));
		} catch (SQLException | IOException | RuntimeException e) {
			return fail(String.valueOf(e.getMessage()));
		}
	}

	/** SendBinary2: the Base64 binary into one column of the rows of the where clause. */
	private Reply sendBinary(Map<String, String> p) {
		try {
			byte[] binary = Base64.getMimeDecoder().decode(p.get("Binary"));
			String sql = "UPDATE " + p.get("TableName") + " SET " + p.get("ColumnName") + " = ? WHERE " + translate(p.get("WhereClause"));
			mServer.update(sql, binary);
			return ok(row());
		} catch (RuntimeException e) {
			return fail(String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Runs a batch of the app's T-SQL in one transaction: "exec procedure args" runs
	 * stubs/server/sql/procedures/procedure.sql; otherwise each statement, rewritten for SQLite.
	 * BEGIN TRANSACTION and the closing "if @@ERROR=0 begin commit ... end" are the transaction
	 * itself. Gives the rows of the last statement that has a result (empty if none has).
	 */
	List<Map<String, Object>> runBatch(String sql) throws SQLException, IOException {
		String batch = BEGIN_TRANSACTION.matcher(sql).replaceFirst("");
		batch = END_TRANSACTION.matcher(batch).replaceAll(";");
		Connection connection = mServer.getConnection();
		connection.setAutoCommit(false);
		try {
			List<Map<String, Object>> rows = null;
			Matcher exec = EXEC.matcher(batch);
			if (exec.matches()) {
				rows = runProcedure(exec.group(1), exec.group(2));
			} else {
				for (String statement : splitStatements(batch)) {
					List<Map<String, Object>> result = runStatement(translate(statement), Collections.emptyList());
					if (result != null) {
						rows = result;
					}
				}
			}
			connection.commit();
			return rows == null ? new ArrayList<>() : rows;
		} catch (SQLException | IOException | RuntimeException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(true);
		}
	}

	/** The rows of the statement, or null when it has no result. */
	private List<Map<String, Object>> runStatement(String sql, List<Object> arguments) throws SQLException {
		try (PreparedStatement statement = mServer.getConnection().prepareStatement(sql)) {
			int count = statement.getParameterMetaData().getParameterCount();
			for (int i = 0; i < count && i < arguments.size(); i++) {
				statement.setObject(i + 1, arguments.get(i));
			}
			if (statement.execute()) {
				try (ResultSet resultSet = statement.getResultSet()) {
					return StubServer.readRows(resultSet);
				}
			}
			return null;
		}
	}

	/** A procedure of the company database: its SQL file, with the arguments as ?1, ?2, ... */
	private List<Map<String, Object>> runProcedure(String name, String argumentText) throws SQLException, IOException {
		File file = new File(new File(mReplication.getSqlFolder(), "procedures"), name.toLowerCase(Locale.ROOT) + ".sql");
		if (!file.isFile()) {
			throw new SQLException("Could not find stored procedure '" + name + "'.");
		}
		String sql = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		List<Object> arguments = argumentText.trim().isEmpty() ? new ArrayList<>() : parseValues(argumentText, false);
		List<Map<String, Object>> rows = null;
		for (String statement : splitStatements(sql)) {
			List<Map<String, Object>> result = runStatement(statement, arguments);
			if (result != null) {
				rows = result;
			}
		}
		return rows;
	}

	// endregion

	// region T-SQL to SQLite

	/**
	 * Rewrites one T-SQL statement of the app for SQLite: N'..' literals, [names], TOP n, GETDATE(),
	 * ISNULL, LEN, SCOPE_IDENTITY(), COLLATE clauses, dbo., WITH (NOLOCK), FLOOR(CAST(date AS FLOAT))
	 * and CONVERT(type, value, style). SQLite text stays as it is.
	 */
	static String translate(String statement) {
		List<String> parts = splitLiterals(statement);
		StringBuilder out = new StringBuilder();
		int limit = -1;
		for (int i = 0; i < parts.size(); i++) {
			String part = parts.get(i);
			if (part.startsWith("'")) {
				out.append(part);
				continue;
			}
			if (i + 1 < parts.size() && part.matches("(?s)(.*\\W)?[Nn]")) {
				part = part.substring(0, part.length() - 1);
			}
			Matcher collate = COLLATE.matcher(part);
			StringBuffer rewritten = new StringBuffer();
			while (collate.find()) {
				collate.appendReplacement(rewritten, collate.group(1).toUpperCase(Locale.ROOT).contains("_CI") ? " COLLATE NOCASE" : "");
			}
			collate.appendTail(rewritten);
			part = rewritten.toString();
			part = part.replaceAll("\\[([^\\]]+)\\]", "\"$1\"");
			part = part.replaceAll("(?i)\\bGETDATE\\s*\\(\\s*\\)", "datetime('now','localtime')");
			part = part.replaceAll("(?i)\\bISNULL\\s*\\(", "IFNULL(");
			part = part.replaceAll("(?i)\\bLEN\\s*\\(", "LENGTH(");
			part = part.replaceAll("(?i)\\bSCOPE_IDENTITY\\s*\\(\\s*\\)|@@IDENTITY", "last_insert_rowid()");
			part = part.replaceAll("(?i)\\bdbo\\.", "");
			part = part.replaceAll("(?i)\\bWITH\\s*\\(\\s*NOLOCK\\s*\\)", "");
			part = FLOOR_CAST.matcher(part).replaceAll("julianday(date($1))");
			Matcher top = TOP.matcher(part);
			if (top.find()) {
				limit = Integer.parseInt(top.group(2));
				part = top.replaceFirst("SELECT " + (top.group(1) == null ? "" : "DISTINCT "));
			}
			out.append(part);
		}
		String sql = rewriteConvert(out.toString());
		if (limit >= 0 && !sql.matches("(?is).*\\blimit\\s+\\d+\\s*$")) {
			sql = sql.trim() + " LIMIT " + limit;
		}
		return sql;
	}

	/** CONVERT(type, value[, style]) as strftime for the date styles, else as CAST. */
	private static String rewriteConvert(String sql) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'') {
				int end = endOfLiteral(sql, i);
				out.append(sql, i, end);
				i = end;
				continue;
			}
			if ((i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1))) && sql.regionMatches(true, i, "CONVERT", 0, 7)) {
				int open = i + 7;
				while (open < sql.length() && Character.isWhitespace(sql.charAt(open))) {
					open++;
				}
				if (open < sql.length() && sql.charAt(open) == '(') {
					int close = matchingParenthesis(sql, open);
					List<String> arguments = splitArguments(sql.substring(open + 1, close));
					out.append(convert(arguments));
					i = close + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	private static String convert(List<String> arguments) {
		String type = arguments.get(0).trim();
		String value = rewriteConvert(arguments.get(1).trim());
		String style = arguments.size() > 2 ? arguments.get(2).trim() : "";
		String format;
		switch (style) {
		case "103":
			format = "%d/%m/%Y";
			break;
		case "104":
			format = "%d.%m.%Y";
			break;
		case "105":
			format = "%d-%m-%Y";
			break;
		case "108":
			format = "%H:%M:%S";
			break;
		case "112":
			format = "%Y%m%d";
			break;
		case "23":
			format = "%Y-%m-%d";
			break;
		case "20":
		case "120":
		case "21":
		case "121":
			format = "%Y-%m-%d %H:%M:%S";
			break;
		case "126":
			format = "%Y-%m-%dT%H:%M:%S";
			break;
		default:
			format = null;
		}
		if (format != null) {
			return "strftime('" + format + "', " + value + ")";
		}
		return "CAST(" + value + " AS " + type + ")";
	}

	private static int matchingParenthesis(String sql, int open) {
		int depth = 0;
		for (int i = open; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				i = endOfLiteral(sql, i) - 1;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		throw new IllegalArgumentException("Unbalanced parentheses in " + sql);
	}

	/** The arguments of a call, split at the commas outside parentheses and quotes. */
	private static List<String> splitArguments(String text) {
		List<String> arguments = new ArrayList<>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				i = endOfLiteral(text, i) - 1;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				arguments.add(text.substring(start, i));
				start = i + 1;
			}
		}
		arguments.add(text.substring(start));
		return arguments;
	}

	/** The statement in pieces: quoted literals ('..' with '' inside) and the code between them. */
	private static List<String> splitLiterals(String sql) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		int i = 0;
		while (i < sql.length()) {
			if (sql.charAt(i) == '\'') {
				if (i > start) {
					parts.add(sql.substring(start, i));
				}
				int end = endOfLiteral(sql, i);
				parts.add(sql.substring(i, end));
				start = end;
				i = end;
			} else {
				i++;
			}
		}
		if (start < sql.length()) {
			parts.add(sql.substring(start));
		}
		return parts;
	}

	/** The index after the literal that opens at start. */
	private static int endOfLiteral(String sql, int start) {
		int i = start + 1;
		while (i < sql.length()) {
			if (sql.charAt(i) == '\'') {
				if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		return sql.length();
	}

	/**
	 * The statements of a script, split at the semicolons outside quotes, [names] and comments;
	 * comments are dropped.
	 */
	static List<String> splitStatements(String script) {
		List<String> statements = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		int i = 0;
		while (i < script.length()) {
			char c = script.charAt(i);
			if (c == '\'' || c == '"' || c == '[') {
				int end = c == '\'' ? endOfLiteral(script, i) : script.indexOf(c == '[' ? ']' : '"', i + 1) + 1;
				end = end <= 0 ? script.length() : end;
				current.append(script, i, end);
				i = end;
			} else if (c == '-' && script.startsWith("--", i)) {
				int end = script.indexOf('\n', i);
				i = end < 0 ? script.length() : end;
			} else if (c == '/' && script.startsWith("/*", i)) {
				int end = script.indexOf("*/", i + 2);
				i = end < 0 ? script.length() : end + 2;
				current.append(' ');
			} else if (c == ';') {
				addStatement(statements, current);
				i++;
			} else {
				current.append(c);
				i++;
			}
		}
		addStatement(statements, current);
		return statements;
	}

	private static void addStatement(List<String> statements, StringBuilder current) {
		String statement = current.toString().trim();
		if (!statement.isEmpty()) {
			statements.add(statement);
		}
		current.setLength(0);
	}

	/**
	 * The values of a list of SQL literals as the app writes them ("N'a^b', 12, null, 1.5"): split at
	 * the commas outside quotes; quoted text loses its quotes (and, when caretIsComma, each '^' turns
	 * back into the ',' the app replaced); null is null; whole and decimal numbers become Long and Double.
	 */
	static List<Object> parseValues(String text, boolean caretIsComma) {
		List<Object> values = new ArrayList<>();
		for (String argument : splitArguments(text)) {
			String value = argument.trim();
			if (value.equalsIgnoreCase("null")) {
				values.add(null);
			} else if (value.startsWith("'") || value.startsWith("N'") || value.startsWith("n'")) {
				String literal = value.substring(value.indexOf('\'') + 1, value.length() - 1).replace("''", "'");
				values.add(caretIsComma ? literal.replace('^', ',') : literal);
			} else if (value.matches("-?\\d{1,18}")) {
				values.add(Long.valueOf(value));
			} else if (value.matches("-?\\d*\\.\\d+([eE][-+]?\\d+)?")) {
				values.add(Double.valueOf(value));
			} else {
				values.add(value);
			}
		}
		return values;
	}

	// endregion
}
