/*
 * Converts a downloaded data result using the base converter, then also stores the result's
 * DbVersion as the upload version. This lets upload-table batches advance UploadDBVersion.
 */
package gr.mivilin.usecase.sync.process.database;

import gr.mivilin.usecase.sync.process.net.results.GetDataResult;

public class UploadTablesDataConverter implements IDownloadedDataConverter<GetDataResult, DownloadedDataBatch> {
    private IDownloadedDataConverter<GetDataResult, DownloadedDataBatch> mDownloadedDataConverter;

    public UploadTablesDataConverter() {
        mDownloadedDataConverter = new BaseDownloadedDataConverter();
    }

    @Override
    public DownloadedDataBatch convert(GetDataResult data) {
        DownloadedDataBatch downloadedDataBatch = mDownloadedDataConverter.convert(data);

        // The same DbVersion is set as the upload version, so changeDataValues updates
        // UploadDBVersion when it is positive.
        downloadedDataBatch.setUploadDbVersion(data.getDbVersion());

        return downloadedDataBatch;
    }
}
