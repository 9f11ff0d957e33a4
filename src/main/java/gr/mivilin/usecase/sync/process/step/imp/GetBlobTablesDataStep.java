/*
 * Downloads blob table data in batches, starting from the local blob db version. Each batch is
 * converted and written to the database, and the blob db version it carries becomes the version
 * sent with the next request, until the server reports no more batches.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.process.database.BlobTablesDataConverter;
import gr.mivilin.usecase.sync.process.database.DownloadedDataBatch;
import gr.mivilin.usecase.sync.process.database.IDownloadedDataConverter;
import gr.mivilin.usecase.sync.process.net.results.GetDataResult;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

public class GetBlobTablesDataStep extends BaseStep {

    private final IDownloadedDataConverter<GetDataResult,DownloadedDataBatch> mDownloadedDataConverter;

    public GetBlobTablesDataStep(StepClassProvider baseStepClassProvider) {
        super(baseStepClassProvider);
        mDownloadedDataConverter = new BlobTablesDataConverter();
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        long blobDbVersion = mDatabaseFunctions.getBlobDbVersion();
        boolean hasMoreBatches = true;
        // The loop always runs at least once, so one request is made even when nothing is pending.
        // Progress uses the step and count returned by the server, not a local counter.
        while (hasMoreBatches){
            GetDataResult dataResult = mCalls.getBlobData(blobDbVersion);
            DownloadedDataBatch downloadedDataBatch = mDownloadedDataConverter.convert(dataResult);
            mDatabaseFunctions.changeDataValues(downloadedDataBatch);
            blobDbVersion = downloadedDataBatch.getBlobDbVersion();
            hasMoreBatches = dataResult.hasMoreBatches();
            mWatcher.onProgress(dataResult.getStep(),dataResult.getCount());
        }
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.GetBlobTablesDataStepMessage);
    }
}
