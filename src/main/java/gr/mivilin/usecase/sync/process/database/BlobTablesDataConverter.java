package gr.mivilin.usecase.sync.process.database;

import gr.mivilin.usecase.sync.process.net.results.GetDataResult;

/**
 * All the necessary stages of post-downloading processing of blob table data i.e. transforming the Web Service
 * results to values to be saved / deleted in the mobile Database.
 */
public class BlobTablesDataConverter implements IDownloadedDataConverter<GetDataResult, DownloadedDataBatch> {

	// ============================================================================================
	// Fields
	// ============================================================================================

	/**
	 * Common converter operations with regular downloaded data converter.
	 */
	private IDownloadedDataConverter<GetDataResult, DownloadedDataBatch> mDownloadedDataConverter;

	// ============================================================================================
	// Constructors
	// ============================================================================================

	/**
	 * @see BaseDownloadedDataConverter
	 */
	public BlobTablesDataConverter() {
		mDownloadedDataConverter = new BaseDownloadedDataConverter();
	}

	// ============================================================================================
	// IDownloadedDataConverter interface implementation
	// ============================================================================================

	/**
	 * @see IDownloadedDataConverter#convert(Object)
	 */
	@Override
	public DownloadedDataBatch convert(GetDataResult input) {
		// Parsing is shared with the regular converter; this class differs only in which version
		// field it fills.
		DownloadedDataBatch result = mDownloadedDataConverter.convert(input);
		// The server version goes into the blob version only. getDbVersion of this batch stays at
		// its default of 0, so it must not be used to update the regular version.
		result.setBlobDbVersion(input.getDbVersion());

		return result;
	}
}
