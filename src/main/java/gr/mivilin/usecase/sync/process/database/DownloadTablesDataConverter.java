package gr.mivilin.usecase.sync.process.database;

import gr.mivilin.usecase.sync.process.net.results.GetDataResult;

/**
 * All the necessary stages of post-downloading processing i.e. transforming the Web Service results
 * to values to be saved / deleted in the mobile Database.
 */
public class DownloadTablesDataConverter implements IDownloadedDataConverter<GetDataResult, DownloadedDataBatch>{

	// ============================================================================================
	// Fields
	// ============================================================================================

	/**
	 * Common converter operations with blob data converter.
	 */
	private IDownloadedDataConverter<GetDataResult, DownloadedDataBatch> mDownloadedDataConverter;

	// ============================================================================================
	// Constructors
	// ============================================================================================

	/**
	 * @see BaseDownloadedDataConverter
	 */
	public DownloadTablesDataConverter() {
		mDownloadedDataConverter = new BaseDownloadedDataConverter();
	}

	// ============================================================================================
	// IDownloadedDataConverter interface implementation
	// ============================================================================================

	/**
	 * @see IDownloadedDataConverter#convert(Object)
	 */
	@Override
	public DownloadedDataBatch convert(GetDataResult result) {
		// Parsing is shared with the blob converter; only the version field set below differs.
		DownloadedDataBatch downloadedData = mDownloadedDataConverter.convert(result);
		// The same server version that the blob converter stores as the blob version is stored
		// here as the regular db version, leaving getBlobDbVersion at 0.
		downloadedData.setDbVersion(result.getDbVersion());

		return downloadedData;
	}
}
