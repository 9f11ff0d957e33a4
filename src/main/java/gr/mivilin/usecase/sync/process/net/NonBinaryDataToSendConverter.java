/*
 * Encodes up to numberOfRowsPerRequest cursor rows as value strings, one per row. Each value is
 * read by column position, and any column named replid takes the given id. Nulls become the bare
 * word null. Text, date and identifier columns are quoted as N'...', with quotes doubled and
 * commas turned into ^. Other types pass through unquoted.
 */
package gr.mivilin.usecase.sync.process.net;

import android.database.Cursor;

import gr.mivilin.usecase.sync.calculateBinaryData.ColumnInfo;
import gr.mivilin.usecase.sync.process.SyncUtils;

import java.text.ParseException;
import java.util.ArrayList;

public class NonBinaryDataToSendConverter implements IDataToSendConverter<ArrayList<String>> {

	@Override
	public ArrayList<String> convert(Cursor cursor, int numberOfRowsPerRequest, ArrayList<ColumnInfo> columnInfos, short replId)
			throws ParseException {

		int columnCount = columnInfos.size();

		ArrayList<String> nonBinaryList = new ArrayList<>();

		int count;

		// Rewinds to the first row, so each call reads from the cursor's start whatever its
		// earlier position.
		cursor.moveToFirst();
		for (count = 0; count < numberOfRowsPerRequest; count++) {
			StringBuilder data = new StringBuilder();

			// Stops early when the cursor has fewer rows than the batch size; an empty cursor
			// yields an empty list.
			if (cursor.isAfterLast()) {
				break;
			}

			for (int i = 0; i < columnCount; i++) {
				ColumnInfo columnInfo = columnInfos.get(i);
				String columnType = columnInfo.getType();
				String columnValue;

				// The name match ignores case; the cursor's columns must be in the same order as
				// columnInfos, since values are read by index i.
				if (columnInfo.getName().equalsIgnoreCase("replid")) {
					columnValue = Short.toString(replId);
				} else {
					columnValue = cursor.getString(i);
				}

				if (columnValue == null) {
					columnValue = "null";
				} else if (columnType.contains("VARCHAR") || columnType.contains("TEXT")
						|| columnType.contains("DATE") || columnType.contains("UNIQUEIDENTIFIER")) {

					if (columnType.contains("DATE")) {
						// Dates are reformatted before quoting; this is the step that can throw
						// ParseException.
						columnValue = SyncUtils.convertDateToUkLocale(columnValue);
					}

					// For example O'Neil, Ltd becomes N'O''Neil^ Ltd': the doubled quote keeps the
					// literal intact and the ^ keeps the comma from acting as a value separator.
					columnValue = "'" + columnValue.replace("'", "''").replace(",", "^") + "'";
					columnValue = "N" + columnValue;
				}

				data.append(columnValue);
				// Every value gets a trailing comma, the last one too, so columns holding 5 and
				// null give 5,null,.
				data.append(",");
			}

			nonBinaryList.add(data.toString());

			cursor.moveToNext();
		}

		return nonBinaryList;
	}
}
