package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gr.mivilin.merchandizeClasses.DBField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the SQL that the application writes: whether a column exists in the local
 * database, the replacement of the $TOKEN$ parameters and the quoting of texts.
 */
public class SqlUtilities {

	/**
	 * Whether the column exists in a table of the local database in use. The answer is kept in the
	 * cache, so the schema is read once per column. The other texts describe the column for callers
	 * that would create it; the check does not use them.
	 */
	public static boolean FieldExists(String tableName, String fieldName, String fieldRandomName, String fieldType,
			String fieldExtraAtts, String alterTableExecSQL, Activity context, ProgressDialog pd,
			DBFieldsLRUCache dbFieldsLRUCache, DatabaseCommunicationProperties dbProperties) {

		DBField cached = dbFieldsLRUCache == null ? null : dbFieldsLRUCache.get(tableName, fieldName);
		if (cached != null) {
			return cached.exists();
		}
		LocalDbManager dbManager = new LocalDbManager(context, dbProperties);
		dbManager.openDBReadable();
		boolean exists;
		try {
			exists = columnExists(dbManager.getSQLiteDatabase(), tableName, fieldName);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbManager.closeDB();
		}
		if (dbFieldsLRUCache != null) {
			dbFieldsLRUCache.put(tableName, fieldName, exists);
		}
		return exists;
	}

	/**
	 * Whether the column exists in a table of the database of the helper. The answer is kept in
	 * the cache, so the schema is read once per column. The search case texts are not used by the
	 * check.
	 */
	public static boolean FieldExists(Context context, DbHelper dbHelper, String tableName, String fieldName,
			String fieldRandomName, String fieldType, String searchCaseName, String caseParameter,
			DBFieldsLRUCache dbFieldsLRUCache) {

		DBField cached = dbFieldsLRUCache == null ? null : dbFieldsLRUCache.get(tableName, fieldName);
		if (cached != null) {
			return cached.exists();
		}
		boolean exists;
		try {
			exists = columnExists(dbHelper.getReadableDatabase(), tableName, fieldName);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (dbFieldsLRUCache != null) {
			dbFieldsLRUCache.put(tableName, fieldName, exists);
		}
		return exists;
	}

	/**
	 * Replaces in the sql every token of the first column of the parameters (e.g. "$CUSID$") with
	 * the text of the second column, ignoring the case of the token. Rows that are null are
	 * skipped, and a null value is written as NULL. Then $SLMID$ gets the salesman of the
	 * properties, $TODAY$ the current date ('yyyy-MM-dd') and $NOW$ the current date and time
	 * ('yyyy-MM-dd HH:mm:ss'), both quoted.
	 */
	public static String replaceParameters(String inputString, String[][] parameters,
			DatabaseCommunicationProperties dbProperties) {
		if (inputString == null) {
			return null;
		}
		String result = inputString;
		if (parameters != null) {
			for (String[] parameter : parameters) {
				if (parameter == null || parameter[0] == null) {
					continue;
				}
				result = replaceToken(result, parameter[0], parameter[1] == null ? "NULL" : parameter[1]);
			}
		}
		DateFormatter dateFormatter = new DateFormatter();
		result = replaceToken(result, "$SLMID$", dbProperties.getSLMID());
		result = replaceToken(result, "$TODAY$", "'" + dateFormatter.formatCurrentDateToDefaultTimeZone() + "'");
		result = replaceToken(result, "$NOW$", "'" + dateFormatter.formatCurrentDateTimeToDefaultTimeZone() + "'");
		return result;
	}

	/**
	 * Doubles the single quotes of a text, so that it can stand between quotes in sql.
	 */
	public static String takeCareOfQuote(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("'", "''");
	}

	private static String replaceToken(String sql, String token, String value) {
		if (value == null) {
			return sql;
		}
		return Pattern.compile(Pattern.quote(token), Pattern.CASE_INSENSITIVE).matcher(sql)
				.replaceAll(Matcher.quoteReplacement(value));
	}

	/**
	 * Reads the columns of the table from the schema of the database.
	 */
	static boolean columnExists(SQLiteDatabase db, String tableName, String fieldName) {
		// A table name cannot be a bound parameter; it is quoted as an identifier instead.
		Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tableName.replace("\"", "\"\"") + "\")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				if (fieldName.equalsIgnoreCase(cursor.getString(nameIndex))) {
					return true;
				}
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Splits a script into its statements at the semicolons that stand outside quotes, comments
	 * and the BEGIN ... END body of a trigger. Empty statements are dropped.
	 */
	static List<String> splitStatements(String script) {
		List<String> statements = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		int blockDepth = 0;
		int length = script.length();
		for (int i = 0; i < length; i++) {
			char c = script.charAt(i);
			if (c == '\'' || c == '"' || c == '`' || c == '[') {
				char close = c == '[' ? ']' : c;
				int end = script.indexOf(close, i + 1);
				// A doubled quote stands for the quote itself and does not end the text.
				while (end != -1 && close != ']' && end + 1 < length && script.charAt(end + 1) == close) {
					end = script.indexOf(close, end + 2);
				}
				end = end == -1 ? length - 1 : end;
				current.append(script, i, end + 1);
				i = end;
			} else if (c == '-' && i + 1 < length && script.charAt(i + 1) == '-') {
				int end = script.indexOf('\n', i);
				i = end == -1 ? length - 1 : end;
				current.append('\n');
			} else if (c == '/' && i + 1 < length && script.charAt(i + 1) == '*') {
				int end = script.indexOf("*/", i + 2);
				i = end == -1 ? length - 1 : end + 1;
				current.append(' ');
			} else if (Character.isLetter(c) && (i == 0 || !isWordChar(script.charAt(i - 1)))) {
				int end = i;
				while (end < length && isWordChar(script.charAt(end))) {
					end++;
				}
				String word = script.substring(i, end).toUpperCase(Locale.ENGLISH);
				if (word.equals("BEGIN") && isTriggerBody(current)) {
					blockDepth++;
				} else if (word.equals("CASE") && blockDepth > 0) {
					blockDepth++;
				} else if (word.equals("END") && blockDepth > 0) {
					blockDepth--;
				}
				current.append(script, i, end);
				i = end - 1;
			} else if (c == ';' && blockDepth == 0) {
				addStatement(statements, current);
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		addStatement(statements, current);
		return statements;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private static boolean isTriggerBody(StringBuilder statement) {
		return statement.toString().trim().toUpperCase(Locale.ENGLISH).matches("(?s)CREATE\\s+(TEMP\\s+|TEMPORARY\\s+)?TRIGGER\\b.*");
	}

	private static void addStatement(List<String> statements, StringBuilder statement) {
		String text = statement.toString().trim();
		if (text.length() > 0) {
			statements.add(text);
		}
	}
}
