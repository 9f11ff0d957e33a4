/*
 * Stand-in for the company's web service: the replication part. It makes the company database from
 * the SQL files, keeps a version (UV) on every row of the replicated tables, and answers the
 * replication methods: start, schema changes, tables, id ranges, the data newer than the app's
 * version (in batches), the rows and files the app sends, and the end of a replication.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Replication {

	/** Size of the id ranges GetNewRangeForTable2 hands out. */
	private static final long RANGE_SIZE = 1000;

	/** Ranges start here, above the ids the company itself gives. */
	private static final long FIRST_RANGE_ID = 1000000;

	private final StubServer mServer;
	private File mSqlFolder;

	/** The columns of each of the app's tables (lower-case name), as local-schema.sql makes them. */
	private final Map<String, List<Column>> mLocalColumns = new HashMap<>();

	private static final class Column {
		final String mName;
		final String mType;
		final boolean mPrimaryKey;

		Column(String name, String type, boolean primaryKey) {
			mName = name;
			mType = type;
			mPrimaryKey = primaryKey;
		}
	}

	/** One row change handed to the app: "I" with the row's values, or "D" with a where clause. */
	private static final class Change {
		final long mUV;
		final String mTable;
		final String mAction;
		final String mData;

		Change(long uv, String table, String action, String data) {
			mUV = uv;
			mTable = table;
			mAction = action;
			mData = data;
		}
	}

	Replication(StubServer server) {
		mServer = server;
	}

	File getSqlFolder() {
		return mSqlFolder;
	}

	// region the company database

	/**
	 * Runs local-schema.sql, company-schema.sql and data.sql, stores local-schema.sql as schema change
	 * 1, then gives each replicated table its UV column, numbers its rows and adds the triggers that
	 * give every later insert, update and delete the next UV.
	 */
	void createDatabase(File sqlFolder) throws IOException, SQLException {
		mSqlFolder = sqlFolder;
		String localSchema = read("local-schema.sql");
		runScript(localSchema);
		for (Map<String, Object> table : mServer.queryRows("SELECT name FROM sqlite_master WHERE type = 'table'")) {
			String name = (String) table.get("name");
			List<Column> columns = new ArrayList<>();
			for (Map<String, Object> info : mServer.queryRows("SELECT name, type, pk FROM pragma_table_info(?)", name)) {
				columns.add(new Column((String) info.get("name"), (String) info.get("type"), ((Number) info.get("pk")).intValue() > 0));
			}
			mLocalColumns.put(name.toLowerCase(Locale.ROOT), columns);
		}
		runScript(read("company-schema.sql"));
		runScript(read("data.sql"));
		mServer.update("INSERT INTO srSchemaChanges (UV, SCScriptSQLite) VALUES (1, ?)", localSchema);

		try (Statement statement = mServer.getConnection().createStatement()) {
			for (Map<String, Object> article : articles(null)) {
				String table = (String) article.get("TableName");
				statement.execute("ALTER TABLE " + table + " ADD COLUMN UV INTEGER");
				statement.execute("UPDATE " + table + " SET UV = rowid + (SELECT UV FROM srCounter)");
				statement.execute("UPDATE srCounter SET UV = UV + IFNULL((SELECT MAX(rowid) FROM " + table + "), 0)");
				String nextUV = "UPDATE srCounter SET UV = UV + 1; ";
				String setUV = "UPDATE " + table + " SET UV = (SELECT UV FROM srCounter) WHERE rowid = NEW.rowid; ";
				statement.execute("CREATE TRIGGER srUV_" + table + "_I AFTER INSERT ON " + table + " BEGIN " + nextUV + setUV + "END");
				statement.execute("CREATE TRIGGER srUV_" + table + "_U AFTER UPDATE ON " + table + " WHEN NEW.UV IS OLD.UV BEGIN "
						+ nextUV + setUV + "END");
				Column key = primaryKey(table, (String) article.get("PKColumn"));
				if (key != null) {
					String criteria = isText(key)
							? "'" + key.mName + "=''' || replace(OLD." + key.mName + ", '''', '''''') || ''''"
							: "'" + key.mName + "=' || OLD." + key.mName;
					statement.execute("CREATE TRIGGER srUV_" + table + "_D AFTER DELETE ON " + table + " BEGIN " + nextUV
							+ "INSERT INTO srDeleted (TableName, Criteria, UV) VALUES ('" + table + "', " + criteria
							+ ", (SELECT UV FROM srCounter)); END");
				}
			}
		}
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(mSqlFolder, name).toPath()), StandardCharsets.UTF_8);
	}

	private void runScript(String script) throws SQLException {
		try (Statement statement = mServer.getConnection().createStatement()) {
			for (String sql : Router.splitStatements(script)) {
				statement.execute(sql);
			}
		}
	}

	/** The rows of srArticles of the type (all when null), in their order. */
	private List<Map<String, Object>> articles(String type) {
		if (type == null) {
			return mServer.queryRows("SELECT * FROM srArticles ORDER BY Pos");
		}
		return mServer.queryRows("SELECT * FROM srArticles WHERE ArticleType = ? ORDER BY Pos", type);
	}

	/** The key column of the table: the article's PKColumn, else the declared primary key. */
	private Column primaryKey(String table, String pkColumn) {
		for (Column column : columns(table)) {
			if (pkColumn != null ? column.mName.equalsIgnoreCase(pkColumn) : column.mPrimaryKey) {
				return column;
			}
		}
		return null;
	}

	private List<Column> columns(String table) {
		List<Column> columns = mLocalColumns.get(table.toLowerCase(Locale.ROOT));
		if (columns == null) {
			throw new IllegalArgumentException("Unknown table " + table);
		}
		return columns;
	}

	private static boolean isText(Column column) {
		String type = column.mType.toUpperCase(Locale.ROOT);
		return type.contains("CHAR") || type.contains("TEXT") || type.contains("UNIQUEIDENTIFIER") || type.contains("DATE");
	}

	private static boolean isBinary(Column column) {
		String type = column.mType.toUpperCase(Locale.ROOT);
		return type.contains("BLOB") || type.contains("BINARY");
	}

	private long counter() {
		return ((Number) mServer.queryRows("SELECT UV FROM srCounter").get(0).get("UV")).longValue();
	}

	private static long toLong(String text, long otherwise) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	// endregion

	// region start, schema, tables, ranges, end

	/**
	 * StartReplicationWithExtraDataDevice / StartReplicationWithExtraData2: a new replication and the
	 * current UV; ReplicationID -2 when the salesman must initialize again (srForcedInits).
	 */
	Router.Reply startReplication(Map<String, String> p) {
		long slmid = toLong(p.get("Slmid"), -1);
		if (mServer.queryRows("SELECT slmid FROM SLM WHERE slmid = ?", slmid).isEmpty()) {
			return Router.fail("Unknown salesman " + p.get("Slmid"));
		}
		long maxUV = counter();
		String type = p.get("ReplicationType");
		if (!mServer.queryRows("SELECT Slmid FROM srForcedInits WHERE Slmid = ?", slmid).isEmpty()) {
			if ("3".equals(type) || "4".equals(type)) {
				mServer.update("DELETE FROM srForcedInits WHERE Slmid = ?", slmid);
			} else if (!"2".equals(type)) {
				return Router.ok(Router.row("ReplicationID", -2, "MaxUV", maxUV));
			}
		}
		mServer.update("INSERT INTO srReplications (CompanyID, Slmid, ReplicationType, ConnectionType, PhoneIMEI, SIMCardSN,"
				+ " LocalTime, Platform, OsVersion, ProgramVersion, ExtraData, DeviceID, ApplicationVersion, MaxUV, StartedOn)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, datetime('now'))", p.get("CompanyID"), slmid,
				p.get("ReplicationType"), p.get("ConnectionType"), p.get("PhoneIMEI"), p.get("SIMCardSN"), p.get("LocalTime"),
				p.get("Platform"), p.get("OsVersion"), p.get("ProgramVersion"), p.get("ExtraData"), p.get("DeviceID"),
				p.get("ApplicationVersion"), maxUV);
		return Router.ok(Router.row("ReplicationID", mServer.lastInsertRowid(), "MaxUV", maxUV));
	}

	/** GetSchemaChanges2: the scripts newer than the app's SchemaVersion. */
	Router.Reply getSchemaChanges(Map<String, String> p) {
		List<Map<String, Object>> changes = mServer.queryRows("SELECT SCScriptSQLite, UV FROM srSchemaChanges WHERE UV > ? ORDER BY UV",
				toLong(p.get("SchemaVersion"), 0));
		return Router.ok(Router.row("JsonResult", StubServer.toJson(changes)));
	}

	/** GetTables2: the replicated tables with their article type, filter and key. */
	Router.Reply getTables() {
		List<Map<String, Object>> tables = mServer.queryRows("SELECT TableName, ArticleType, ArticleFilter, PKColumn, UseIdentityRange,"
				+ " ParentFilterTable, ParentTableJoinCondition, FilterColumn FROM srArticles ORDER BY Pos");
		return Router.ok(Router.row("JsonResult", StubServer.toJson(tables)));
	}

	/** GetNewRangeForTable2: the next unused range of ids of the table. */
	Router.Reply getNewRange(String tableName) {
		List<Map<String, Object>> article = mServer.queryRows("SELECT TableName, PKColumn FROM srArticles WHERE TableName = ?", tableName);
		if (article.isEmpty() || article.get(0).get("PKColumn") == null) {
			return Router.fail("No id range for the table " + tableName);
		}
		String table = (String) article.get(0).get("TableName");
		List<Map<String, Object>> range = mServer.queryRows("SELECT NextFrom FROM srRanges WHERE TableName = ?", table);
		long from;
		if (range.isEmpty()) {
			Object max = mServer.queryRows("SELECT MAX(" + article.get(0).get("PKColumn") + ") AS m FROM " + table).get(0).get("m");
			from = Math.max(FIRST_RANGE_ID, max instanceof Number ? ((Number) max).longValue() + 1 : 0);
		} else {
			from = ((Number) range.get(0).get("NextFrom")).longValue();
		}
		long to = from + RANGE_SIZE - 1;
		mServer.update("INSERT OR REPLACE INTO srRanges (TableName, NextFrom) VALUES (?, ?)", table, to + 1);
		return Router.ok(Router.row("JsonResult", StubServer.toJson(List.of(Router.row("TableName", tableName, "From", from, "To", to)))));
	}

	/** EndReplication2: records the outcome. */
	Router.Reply endReplication(Map<String, String> p) {
		mServer.update("UPDATE srReplications SET EndedOn = datetime('now'), ReplicationSuccessful = ?, FailureMessage = ?, DBVersion = ?"
				+ " WHERE ReplicationID = ?", "true".equalsIgnoreCase(p.get("ReplicationSuccessful")) ? 1 : 0, p.get("FailureMessage"),
				p.get("DBVersion"), toLong(p.get("ReplicationID"), -1));
		return Router.ok(Router.row());
	}

	// endregion

	// region data to the app

	/**
	 * GetData2 (DOWNLOAD tables), GetUploadTablesData2 (UPLOAD tables), GetBlobData2 (BLOB tables):
	 * the changes with a UV above the app's DBVersion and up to MaxUV (the current UV when not sent),
	 * of the rows that pass the table's filter, oldest first, at most a batch. DBVersion of the answer
	 * is the version the app has reached; HasMoreBatches tells it to ask again.
	 */
	Router.Reply getData(Map<String, String> p, String articleType) {
		long from = toLong(p.get("DBVersion"), 0);
		long to = toLong(p.get("MaxUV"), -1);
		if (to < 0) {
			to = counter();
		}
		String slmid = String.valueOf(toLong(p.get("Slmid"), -1));
		List<Change> changes = new ArrayList<>();
		Map<String, List<Column>> tableColumns = new LinkedHashMap<>();
		for (Map<String, Object> article : articles(articleType)) {
			String table = (String) article.get("TableName");
			List<Column> columns = columns(table);
			tableColumns.put(table, columns);
			StringBuilder sql = new StringBuilder("SELECT UV");
			for (Column column : columns) {
				sql.append(", ").append(column.mName);
			}
			sql.append(" FROM ").append(table).append(" WHERE UV > ? AND UV <= ?");
			if (article.get("ArticleFilter") != null) {
				sql.append(" AND (").append(article.get("ArticleFilter").toString().replace("$SLMID$", slmid)).append(")");
			}
			for (Map<String, Object> row : mServer.queryRows(sql.toString(), from, to)) {
				changes.add(new Change(((Number) row.get("UV")).longValue(), table, "I", values(columns, row)));
			}
			for (Map<String, Object> deleted : mServer.queryRows("SELECT UV, Criteria FROM srDeleted WHERE TableName = ? AND UV > ? AND UV <= ?",
					table, from, to)) {
				changes.add(new Change(((Number) deleted.get("UV")).longValue(), table, "D", (String) deleted.get("Criteria")));
			}
		}
		changes.sort((a, b) -> Long.compare(a.mUV, b.mUV));

		int count = changes.size();
		boolean hasMore = count > StubServer.getBatchSize();
		List<Change> batch = hasMore ? changes.subList(0, StubServer.getBatchSize()) : changes;
		long version = hasMore ? batch.get(batch.size() - 1).mUV : to;

		List<Object> tables = new ArrayList<>();
		Map<String, Object> entry = null;
		List<Object> upserts = null;
		for (Change change : batch) {
			if (entry == null || !entry.get("TableName").equals(change.mTable)) {
				List<Column> columns = tableColumns.get(change.mTable);
				StringBuilder fields = new StringBuilder();
				StringBuilder types = new StringBuilder();
				for (Column column : columns) {
					fields.append(fields.length() > 0 ? "," : "").append(column.mName);
					types.append(types.length() > 0 ? "," : "").append(isBinary(column) ? "varbinary" : column.mType.toLowerCase(Locale.ROOT));
				}
				upserts = new ArrayList<>();
				entry = Router.row("TableName", change.mTable, "UpsertFields", fields.toString(), "DataTypes", types.toString(),
						"UpsertValues", upserts);
				tables.add(entry);
			}
			upserts.add(List.of(change.mAction, change.mData));
		}
		return Router.ok(Router.row("DBVersion", version, "HasMoreBatches", hasMore ? 1 : 0, "Step", batch.size(), "Count",
				Math.max(count, 1), "JsonResult", StubServer.toJson(tables)));
	}

	/**
	 * A row as the app reads it: the values joined by ',', each ',' inside a value as '^', NULL as
	 * null, binary as Base64 (which the app keeps as text for tblSignature, where it holds Base64).
	 */
	private static String values(List<Column> columns, Map<String, Object> row) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			Object value = row.get(column.mName);
			String text;
			if (value == null) {
				text = "null";
			} else if (value instanceof byte[]) {
				text = Base64.getEncoder().encodeToString((byte[]) value);
			} else if (isBinary(column)) {
				text = Base64.getEncoder().encodeToString(value.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				text = value.toString().replace(',', '^');
			}
			out.append(i > 0 ? "," : "").append(text);
		}
		return out.toString();
	}

	// endregion

	// region data from the app

	/**
	 * SendData2: JsonString [{"table", "columns":"a,b,...,ReplID", "data":["N'x',1,null,...,<replid>", ...]}].
	 * Each row goes into the company's table (replacing a row with the same key). DBTS is the UV reached.
	 */
	@SuppressWarnings("unchecked")
	Router.Reply sendData(Map<String, String> p) {
		Connection connection = mServer.getConnection();
		try {
			connection.setAutoCommit(false);
			for (Object item : (List<Object>) StubServer.parseJson(p.get("JsonString"))) {
				Map<String, Object> table = (Map<String, Object>) item;
				Object data = table.get("data");
				List<Object> rows = data instanceof List ? (List<Object>) data : List.of(data);
				for (Object row : rows) {
					insertRow((String) table.get("table"), (String) table.get("columns"), Router.parseValues((String) row, true), null, null);
				}
			}
			connection.commit();
			return Router.ok(Router.row("DBTS", counter()));
		} catch (RuntimeException | SQLException e) {
			rollback(connection);
			return Router.fail(String.valueOf(e.getMessage()));
		} finally {
			autoCommit(connection);
		}
	}

	/**
	 * SendBlobData2: JsonString [{"table", "columns", "binaryColumns", "data", "binaryData"}], data a list
	 * of literals, binaryData the Base64 values of the binary columns joined by ','. From a
	 * replication (ReplicationID not -1) the data is escaped as in SendData2; -1 comes from the
	 * online screens and the log upload (tblLog).
	 */
	@SuppressWarnings("unchecked")
	Router.Reply sendBlobData(Map<String, String> p) {
		boolean fromReplication = toLong(p.get("ReplicationID"), -1) != -1;
		Connection connection = mServer.getConnection();
		try {
			connection.setAutoCommit(false);
			for (Object item : (List<Object>) StubServer.parseJson(p.get("JsonString"))) {
				insertBlobRow((Map<String, Object>) item, fromReplication);
			}
			connection.commit();
			return Router.ok(Router.row());
		} catch (RuntimeException | SQLException e) {
			rollback(connection);
			return Router.fail(String.valueOf(e.getMessage()));
		} finally {
			autoCommit(connection);
		}
	}

	/**
	 * SendBlobDataOfflineBatch2: batch 1 is the row (as SendBlobData2); each later batch is a chunk of
	 * a file: "columns" the key column, "data" the key value, "binaryColumns" the column, written at
	 * Offset.
	 */
	@SuppressWarnings("unchecked")
	Router.Reply sendBlobDataOfflineBatch(Map<String, String> p) {
		try {
			Map<String, Object> item = (Map<String, Object>) ((List<Object>) StubServer.parseJson(p.get("JsonString"))).get(0);
			if (toLong(p.get("BatchNumber"), 1) <= 1) {
				insertBlobRow(item, true);
			} else {
				writeChunk((String) item.get("table"), ((String) item.get("binaryColumns")).trim(), ((String) item.get("columns")).trim(),
						item.get("data"), (int) toLong(p.get("Offset"), 0), decode((String) item.get("binaryData")));
			}
			return Router.ok(Router.row());
		} catch (RuntimeException e) {
			return Router.fail(String.valueOf(e.getMessage()));
		}
	}

	/**
	 * SendBlobDataOnlineBatch2 (online media upload): batch 1 inserts the row and answers its key as
	 * PKValue; each later batch writes its chunk into the binary column of the row PKValue at Offset.
	 */
	@SuppressWarnings("unchecked")
	Router.Reply sendBlobDataOnlineBatch(Map<String, String> p) {
		try {
			Map<String, Object> item = (Map<String, Object>) ((List<Object>) StubServer.parseJson(p.get("JsonString"))).get(0);
			String table = (String) item.get("table");
			Column key = primaryKey(table, null);
			if (toLong(p.get("BatchNumber"), 1) <= 1) {
				insertBlobRow(item, false);
				Object pkValue = mServer.queryRows("SELECT " + key.mName + " AS pk FROM " + table + " WHERE rowid = last_insert_rowid()")
						.get(0).get("pk");
				return Router.ok(Router.row("PKValue", pkValue));
			}
			writeChunk(table, ((String) item.get("binaryColumns")).trim(), key.mName, p.get("PKValue"), (int) toLong(p.get("Offset"), 0),
					decode((String) item.get("binaryData")));
			return Router.ok(Router.row("PKValue", p.get("PKValue")));
		} catch (RuntimeException e) {
			return Router.fail(String.valueOf(e.getMessage()));
		}
	}

	private void insertBlobRow(Map<String, Object> item, boolean fromReplication) {
		List<Object> values = Router.parseValues((String) item.get("data"), fromReplication);
		List<String> binaryColumns = new ArrayList<>();
		List<Object> binaryValues = new ArrayList<>();
		String binaryColumnText = (String) item.get("binaryColumns");
		if (binaryColumnText != null && !binaryColumnText.trim().isEmpty()) {
			String[] names = binaryColumnText.split(",");
			String[] data = item.get("binaryData") == null ? new String[0] : ((String) item.get("binaryData")).split(",");
			for (int i = 0; i < names.length; i++) {
				binaryColumns.add(names[i].trim());
				binaryValues.add(i < data.length && !data[i].trim().equalsIgnoreCase("null") ? decode(data[i]) : null);
			}
		}
		insertRow((String) item.get("table"), (String) item.get("columns"), values, binaryColumns, binaryValues);
	}

	/** Inserts (or replaces, by key) a row into a table of the company database. */
	private void insertRow(String table, String columnText, List<Object> values, List<String> binaryColumns, List<Object> binaryValues) {
		if (mServer.queryRows("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE", table).isEmpty()) {
			throw new IllegalArgumentException("Unknown table " + table);
		}
		List<String> columns = new ArrayList<>();
		for (String column : columnText.split(",")) {
			if (!column.trim().isEmpty()) {
				columns.add(column.trim());
			}
		}
		if (columns.size() != values.size()) {
			throw new IllegalArgumentException(table + ": " + columns.size() + " columns but " + values.size() + " values");
		}
		List<Object> all = new ArrayList<>(values);
		if (binaryColumns != null) {
			columns.addAll(binaryColumns);
			all.addAll(binaryValues);
		}
		StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ").append(table).append(" (").append(String.join(", ", columns))
				.append(") VALUES (");
		for (int i = 0; i < all.size(); i++) {
			sql.append(i > 0 ? ", ?" : "?");
		}
		mServer.update(sql.append(")").toString(), all.toArray());
	}

	/** Writes a chunk of a file into the binary column of a row, at the offset (the part before it kept). */
	private void writeChunk(String table, String column, String keyColumn, Object keyValue, int offset, byte[] chunk) {
		List<Map<String, Object>> rows = mServer.queryRows("SELECT " + column + " AS b FROM " + table + " WHERE " + keyColumn + " = ?", keyValue);
		if (rows.isEmpty()) {
			throw new IllegalArgumentException("No row " + keyColumn + "=" + keyValue + " in " + table);
		}
		Object current = rows.get(0).get("b");
		byte[] before = current instanceof byte[] ? (byte[]) current : new byte[0];
		int keep = Math.min(offset, before.length);
		byte[] joined = new byte[keep + chunk.length];
		System.arraycopy(before, 0, joined, 0, keep);
		System.arraycopy(chunk, 0, joined, keep, chunk.length);
		mServer.update("UPDATE " + table + " SET " + column + " = ? WHERE " + keyColumn + " = ?", joined, keyValue);
	}

	/** Base64 as the app writes it (line breaks allowed); text that is not Base64 is kept as its bytes. */
	private static byte[] decode(String text) {
		try {
			return Base64.getMimeDecoder().decode(text.trim());
		} catch (IllegalArgumentException e) {
			return text.getBytes(StandardCharsets.UTF_8);
		}
	}

	private static void rollback(Connection connection) {
		try {
			connection.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private static void autoCommit(Connection connection) {
		try {
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// endregion
}
