package gr.mivilin.usecase.sync.process.database;

import java.util.ArrayList;

/**
 * Object model containing database version and a list of table names to check for values (save / delete).
 */
public class DownloadedDataBatch {

    // ============================================================================================
    // Fields
    // ============================================================================================

    /**
     * Currently fetched server database version.
     */
    private long mDbVersion;

    /**
     * Currently sent upload database version i.e. the revision on server the client sends his data
     * after his local edits.
     */
    private long mUploadDbVersion;

    /**
     * Currently fetched server database version for blob tables only.
     */
    private long mBlobDbVersion;

    /**
     * List of tables with their data to synchronize.
     */
    private ArrayList<DownloadedDataForTable> mDataPerTable;

    // ============================================================================================
    // Constructors
    // ============================================================================================

    /**
     * DownloadedDataBatch constructor.
     */
    public DownloadedDataBatch() {
        // The list starts empty rather than null, so a batch can be iterated before any data is
        // set. setDataPerTable can still replace it, even with null.
        mDataPerTable = new ArrayList<>();
    }

    // ============================================================================================
    // Methods
    // ============================================================================================

    /**
     * @return {@link #mDbVersion}
     */
    public long getDbVersion() {
        return mDbVersion;
    }

    /**
     * @param dbVersion Sets {@link #mDbVersion}
     */
    public void setDbVersion(long dbVersion) {
        // All three versions default to 0 until a setter runs. The converters set only one of
        // mDbVersion or mBlobDbVersion, and none of them sets mUploadDbVersion.
        mDbVersion = dbVersion;
    }

    /**
     * @return {@link #mUploadDbVersion}
     */
    public long getUploadDbVersion() {
        return mUploadDbVersion;
    }

    /**
     * @param uploadDbVersion Sets {@link #mUploadDbVersion}
     */
    public void setUploadDbVersion(long uploadDbVersion) {
        mUploadDbVersion = uploadDbVersion;
    }

    /**
     * @return {@link #mBlobDbVersion}
     */
    public long getBlobDbVersion() {
        return mBlobDbVersion;
    }

    /**
     * @param blobDbVersion Sets {@link #mBlobDbVersion}
     */
    public void setBlobDbVersion(long blobDbVersion) {
        mBlobDbVersion = blobDbVersion;
    }

    /**
     * @return {@link #mDataPerTable}
     */
    public ArrayList<DownloadedDataForTable> getDataPerTable() {
        // Returns the live list, not a copy, so changes made through it alter this batch.
        return mDataPerTable;
    }

    /**
     * @param dataPerTable Sets {@link #mDataPerTable}
     */
    public void setDataPerTable(ArrayList<DownloadedDataForTable> dataPerTable) {
        mDataPerTable = dataPerTable;
    }
}
