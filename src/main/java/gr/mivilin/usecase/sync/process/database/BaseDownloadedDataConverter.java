package gr.mivilin.usecase.sync.process.database;

import android.content.ContentValues;
import android.util.Base64;

import gr.mivilin.usecase.sync.process.models.GetDataValue;
import gr.mivilin.usecase.sync.process.models.UpsertValue;
import gr.mivilin.usecase.sync.process.net.results.GetDataResult;

import java.util.ArrayList;

/**
 * The basic stages of post-downloading processing i.e. transforming the Web Service results to
 * values to be saved / deleted in the mobile Database.
 */
class BaseDownloadedDataConverter implements IDownloadedDataConverter<GetDataResult, DownloadedDataBatch> {

	// ============================================================================================
	// IDownloadedDataConverter interface implementation
	// ============================================================================================

	/**
	 * @see IDownloadedDataConverter#convert(Object)
	 */
	@Override
	public DownloadedDataBatch convert(GetDataResult input) {
		DownloadedDataBatch result = new DownloadedDataBatch();

		ArrayList<GetDataValue> getDataValues = input.getJsonResult();
		ArrayList<DownloadedDataForTable> dataPerTable = new ArrayList<>();

		for (GetDataValue getDataValue : getDataValues) {
			String tableName = getDataValue.getTableName();
			ArrayList<UpsertValue> upsertValues = getDataValue.getUpsertValues();
			String upsertFieldValues = getDataValue.getUpsertFields();
			String dataTypes = getDataValue.getDataTypes();

			DownloadedDataForTable dataForTable = new DownloadedDataForTable();
			dataForTable.setTableName(tableName);

			// Names and types are positional: the i-th field pairs with the i-th data type and
			// with the i-th value of every row below.
			String[] fields = upsertFieldValues.split(",");
			String[] fieldDataTypes = dataTypes.split(",");

			int upsertValuesSize = upsertValues.size();
			for (int i = 0; i < upsertValuesSize; i++) {
				UpsertValue upsertValue = upsertValues.get(i);
				String action = upsertValue.getAction();
				String dataColumnValues = upsertValue.getDataColumn();

				// Values are comma separated, so a comma inside a value arrives as '^' and is
				// restored on save. For a "D" row, every element is a primary key to delete.
				String[] values = dataColumnValues.split(",");
				// Actions are matched ignoring case, and any action other than "I" or "D" is
				// skipped without error.
				if (action.equalsIgnoreCase("I")) {
					ContentValues valuesObject = convertValuesToSave(tableName, values, fields, fieldDataTypes);
					dataForTable.getSaves().add(valuesObject);
				}
				else if (action.equalsIgnoreCase("D")) {
					for (String value : values) {
						dataForTable.getDeletes().add(value);
					}
				}
			}

			// Tables whose rows produced neither saves nor deletes are left out of the batch
			// entirely.
			if (hasValuesToChange(dataForTable)) {
				dataPerTable.add(dataForTable);
			}
		}

		result.setDataPerTable(dataPerTable);

		return result;
	}

	// ============================================================================================
	// Methods
	// ============================================================================================

	/**
	 * Takes the field values, names and data types and converts them to an Android Java object.
	 *
	 * @param tableName Table to be updated.
	 * @param values Field values.
	 * @param fields Field names.
	 * @param fieldDataTypes Field data types.
	 * @return values to save object for the Android API to consume.
	 */
	private ContentValues convertValuesToSave(String tableName, String[] values, String[] fields, String[] fieldDataTypes) {
		ContentValues valuesObject = new ContentValues();

		int valuesLength = values.length;
		// A row must not hold more values than there are fields and types, or the lookup throws
		// ArrayIndexOutOfBoundsException. With fewer values, the trailing columns stay unset.
		for (int i = 0; i < valuesLength; i++) {
			if (fieldDataTypes[i].equalsIgnoreCase("varbinary")) {
				// tblSignature keeps the value as received, other tables get the Base64 decoded bytes
				if (tableName.equalsIgnoreCase("tblSignature"))
					valuesObject.put(fields[i], values[i]);
				else
					valuesObject.put(fields[i], Base64.decode(values[i], Base64.DEFAULT));
			} else {
				String mappedValue = values[i];
				String newValue;
				// The text "null" in any case is stored as SQL NULL. Other text has '^' turned
				// back into ',', so "a^b" is saved as "a,b". Varbinary values never get this
				// replacement.
				if (mappedValue.equalsIgnoreCase("null"))
					newValue = null;
				else
					newValue = mappedValue.replace('^', ',');
				valuesObject.put(fields[i], newValue);
			}
		}

		return valuesObject;
	}

	/**
	 * @param downloadedData Downloaded data.
	 * @return true if the downloaded data are not empty, false otherwise.
	 */
	private boolean hasValuesToChange(DownloadedDataForTable downloadedData) {
		return downloadedData.getDeletes().size() > 0 || downloadedData.getSaves().size() > 0;
	}
}
