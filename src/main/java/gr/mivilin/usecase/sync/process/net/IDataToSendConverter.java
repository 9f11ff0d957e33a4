/*
 * Converts a batch of cursor rows, described by column metadata, into a send payload of type T;
 * date handling may raise ParseException.
 */
package gr.mivilin.usecase.sync.process.net;

import android.database.Cursor;

import gr.mivilin.usecase.sync.calculateBinaryData.ColumnInfo;

import java.text.ParseException;
import java.util.ArrayList;

public interface IDataToSendConverter<T> {

	T convert(Cursor cursor, int numberOfRowsPerRequest, ArrayList<ColumnInfo> columnInfos, short replId)
			throws ParseException;
}
