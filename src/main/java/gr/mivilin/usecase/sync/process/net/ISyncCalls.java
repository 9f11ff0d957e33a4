/*
 * Lists the server operations a sync relies on: starting, ending and force-ending a replication,
 * fetching tables, schema changes and new ranges, reading download, upload-table and blob data
 * from a given row id, and sending row batches and blob files. Every method except the two id and
 * type getters declares a plain Exception, so callers must handle network and parsing failures
 * together.
 */
package gr.mivilin.usecase.sync.process.net;

import androidx.collection.SimpleArrayMap;

import gr.mivilin.usecase.sync.process.models.SendDataObject;
import gr.mivilin.usecase.sync.process.net.results.GetDataResult;
import gr.mivilin.usecase.sync.process.net.results.GetNewRangeResult;
import gr.mivilin.usecase.sync.process.net.results.GetSchemaChangesResult;
import gr.mivilin.usecase.sync.process.net.results.GetTablesResultData;

import java.io.File;
import java.util.ArrayList;

public interface ISyncCalls {

	int getReplicationType();

	short getReplicationId();

	void startReplication() throws Exception;

	ArrayList<GetTablesResultData> getTables() throws Exception;

	ArrayList<GetSchemaChangesResult> getSchemaChanges() throws Exception;

	/**
	 * Takes the row id to read from and returns one GetDataResult, as getBlobData and getData also
	 * do.
	 */
	GetDataResult getUploadTables(long rowIdFrom) throws Exception;

	GetNewRangeResult getNewRangeForTable(String tableName) throws Exception;

	void endReplication(long rowId) throws Exception;

	GetDataResult getBlobData(long rowIdFrom) throws Exception;

	GetDataResult getData(long rowIdFrom) throws Exception;

	void sendData(ArrayList<SendDataObject> sendDataList) throws Exception;

	/**
	 * Blobs are sent one SendDataObject at a time, with contents supplied as byte arrays and as
	 * files, each keyed by string.
	 */
	void sendBlobData(SendDataObject sendData, SimpleArrayMap<String, byte[]> srcPoolArray,
			SimpleArrayMap<String, File> imageMap) throws Exception;

	void forceEndReplication(long replicatinoId, String errorMessage) throws Exception;
}
