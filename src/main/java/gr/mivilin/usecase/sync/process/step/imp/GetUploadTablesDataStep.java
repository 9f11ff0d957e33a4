/*
 * Fetches upload table data in batches, beginning with the local upload db version. Each batch is
 * converted, applied to the database and supplies the upload db version for the next
 * getUploadTables call, and the loop ends when the server says there are no more batches.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.process.database.DownloadedDataBatch;
import gr.mivilin.usecase.sync.process.database.IDownloadedDataConverter;
import gr.mivilin.usecase.sync.process.database.UploadTablesDataConverter;
import gr.mivilin.usecase.sync.process.net.results.GetDataResult;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

public class GetUploadTablesDataStep extends BaseStep {

    private final IDownloadedDataConverter<GetDataResult,DownloadedDataBatch> mDownloadedDataConverter;

    public GetUploadTablesDataStep(StepClassProvider baseStepClassProvider) {
        super(baseStepClassProvider);
        mDownloadedDataConverter = new UploadTablesDataConverter();
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        long uploadDbVersion = mDatabaseFunctions.getUploadDbVersion();
        boolean hasMoreBatches = true;
        // At least one request is always made. Progress uses the server's step and count, and
        // batches applied before a failure remain in the database.
        while (hasMoreBatches){
            GetDataResult dataResult = mCalls.getUploadTables(uploadDbVersion);
            DownloadedDataBatch downloadedDataBatch = mDownloadedDataConverter.convert(dataResult);
            mDatabaseFunctions.changeDataValues(downloadedDataBatch);
            uploadDbVersion = downloadedDataBatch.getUploadDbVersion();
            hasMoreBatches = dataResult.hasMoreBatches();
            mWatcher.onProgress(dataResult.getStep(),dataResult.getCount());
        }
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.GetUploadTablesStepMessage);
    }
}
