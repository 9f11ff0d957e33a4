/*
 * An immutable bundle of the values a sync run sends: device and version strings, the replication
 * type, the large-file mode, several numeric version counters and an init-completed flag. It is
 * built with the nested SyncParamsBuilder, whose values are copied into the final fields; the
 * getters simply return them. Nothing here validates or combines the values.
 */
package gr.mivilin.usecase.sync.process;

public class SyncParams {

    private final String mSlmid;
    /**
     * Kept as a plain int with no annotation; an unset builder leaves it 0, which matches none of
     * the ReplicationTypes constants (1 to 6).
     */
    private final int mReplicationType;
    private final String mConnectionType;
    private final String mPhoneIMEI;
    private final String mSimCardSn;
    private final String mLocalTime;
    private final String mPlatform;
    private final String mOsVersion;
    private final String mProgramVersion;
    private final String mApplicationVersion;

    /**
     * Stored exactly as given; nothing here checks it against the SyncLargeFilesTypes codes.
     */
    private final String mSyncLargeFiles;
    /**
     * The numeric fields from here on default to 0 when their builder setter is never called.
     */
    private final long mFromUV;
    private final String mActualSlmid;
    private final long mDbVersion;
    private final long mSchemaVersion;
    private final long mUploadDbVersion;
    private final long mBlobDbVersion;
    /**
     * An int flag passed through unchanged; this class gives no meaning to its values.
     */
    private final int mInitCompleted;

    /**
     * Every builder field is copied. Because the fields are final, a built object cannot change,
     * and later builder calls only affect the next build.
     */
    private SyncParams(SyncParamsBuilder syncParamsBuilder) {

        this.mSlmid = syncParamsBuilder.mSlmid;
        this.mReplicationType = syncParamsBuilder.mReplicationType;
        this.mConnectionType = syncParamsBuilder.mConnectionType;
        this.mPhoneIMEI = syncParamsBuilder.mPhoneIMEI;
        this.mSimCardSn = syncParamsBuilder.mSimCardSn;
        this.mLocalTime = syncParamsBuilder.mLocalTime;
        this.mPlatform = syncParamsBuilder.mPlatform;
        this.mOsVersion = syncParamsBuilder.mOsVersion;
        this.mProgramVersion = syncParamsBuilder.mProgramVersion;
        this.mApplicationVersion = syncParamsBuilder.mApplicationVersion;
        this.mSyncLargeFiles = syncParamsBuilder.mSyncLargeFiles;
        this.mFromUV = syncParamsBuilder.mFromUV;
        this.mActualSlmid = syncParamsBuilder.mActualSlmid;
        this.mDbVersion = syncParamsBuilder.mDbVersion;
        this.mSchemaVersion = syncParamsBuilder.mSchemaVersion;
        this.mUploadDbVersion = syncParamsBuilder.mUploadDbVersion;
        this.mBlobDbVersion = syncParamsBuilder.mBlobDbVersion;
        this.mInitCompleted = syncParamsBuilder.mInitCompleted;
    }

    public String getSlmid() {
        return mSlmid;
    }

    public int getReplicationType() {
        return mReplicationType;
    }

    public String getConnectionType() {
        return mConnectionType;
    }

    public String getPhoneIMEI() {
        return mPhoneIMEI;
    }

    public String getSimCardSn() {
        return mSimCardSn;
    }

    public String getLocalTime() {
        return mLocalTime;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getProgramVersion() {
        return mProgramVersion;
    }

    public String getApplicationVersion() {
        return mApplicationVersion;
    }

    public String getSyncLargeFiles() {
        return mSyncLargeFiles;
    }

    public long getFromUV() {
        return mFromUV;
    }

    public String getActualSlmid() {
        return mActualSlmid;
    }

    public long getDbVersion() {
        return mDbVersion;
    }

    public long getSchemaVersion() {
        return mSchemaVersion;
    }

    public long getUploadDbVersion() {
        return mUploadDbVersion;
    }

    public long getBlobDbVersion() {
        return mBlobDbVersion;
    }

    public int getInitCompleted() {
        return mInitCompleted;
    }

    // region SyncParamsBuilder
    public static class SyncParamsBuilder {

        /**
         * Builder fields are mutable until build. Unset strings stay null and unset numbers stay
         * 0; the only exception is the platform field.
         */
        private String mSlmid;
        private int mReplicationType;
        private String mConnectionType;
        private String mPhoneIMEI;
        private String mSimCardSn;
        private String mLocalTime;
        /**
         * The platform defaults to "Android" unless platform is called; calling platform with null
         * clears it to null.
         */
        private String mPlatform = "Android";
        private String mOsVersion;
        private String mProgramVersion;
        private String mApplicationVersion;
        private String mSyncLargeFiles;
        private long mFromUV;
        private String mActualSlmid;
        private long mDbVersion;
        private long mSchemaVersion;
        private long mUploadDbVersion;
        private long mBlobDbVersion;
        private int mInitCompleted;

        /**
         * Each setter stores its argument as is and returns the same builder, so calls can be
         * chained in any order and a later call to a setter overrides an earlier one.
         */
        public SyncParamsBuilder slmid(String slmid) {
            this.mSlmid = slmid;
            return this;
        }

        public SyncParamsBuilder replicationType(int replicationType) {
            this.mReplicationType = replicationType;
            return this;
        }

        public SyncParamsBuilder connectionType(String connectionType) {
            this.mConnectionType = connectionType;
            return this;
        }

        public SyncParamsBuilder phoneIMEI(String phoneIMEI) {
            this.mPhoneIMEI = phoneIMEI;
            return this;
        }

        public SyncParamsBuilder simCardSn(String simCardSn) {
            this.mSimCardSn = simCardSn;
            return this;
        }

        public SyncParamsBuilder localTime(String localTime) {
            this.mLocalTime = localTime;
            return this;
        }

        public SyncParamsBuilder platform(String platform) {
            this.mPlatform = platform;
            return this;
        }

        public SyncParamsBuilder osVersion(String osVersion) {
            this.mOsVersion = osVersion;
            return this;
        }

        public SyncParamsBuilder programVersion(String programVersion) {
            this.mProgramVersion = programVersion;
            return this;
        }

        public SyncParamsBuilder applicationVersion(String applicationVersion) {
            this.mApplicationVersion = applicationVersion;
            return this;
        }

        /**
         * Stores the large-file code, which is expected to be one of the SyncLargeFilesTypes
         * letters, without checking it.
         */
        public SyncParamsBuilder
        syncLargeFiles(String syncLargeFiles) {
            this.mSyncLargeFiles = syncLargeFiles;
            return this;
        }

        /**
         * Takes a long like the other numeric counters below it; negative or zero values are
         * accepted.
         */
        public SyncParamsBuilder fromUV(long fromUV) {
            this.mFromUV = fromUV;
            return this;
        }

        public SyncParamsBuilder actualSlmid(String actualSlmid) {
            this.mActualSlmid = actualSlmid;
            return this;
        }

        public SyncParamsBuilder dbVersion(long dbVersion) {
            this.mDbVersion = dbVersion;
            return this;
        }

        public SyncParamsBuilder schemaVersion(long schemaVersion) {
            this.mSchemaVersion = schemaVersion;
            return this;
        }

        public SyncParamsBuilder uploadDbVersion(long uploadDbVersion) {
            this.mUploadDbVersion = uploadDbVersion;
            return this;
        }

        public SyncParamsBuilder blobDbVersion(long blobDbVersion) {
            this.mBlobDbVersion = blobDbVersion;
            return this;
        }

        /**
         * The argument is kept as an int flag, so any value, not only 0 or 1, is accepted.
         */
        public SyncParamsBuilder initCompleted(int initCompletedFlag) {
            this.mInitCompleted = initCompletedFlag;
            return this;
        }

        /**
         * No required-field or range check happens here, so missing values come out as null or 0
         * in the result; the same builder can be built more than once.
         */
        public SyncParams build() {
            return new SyncParams(this);
        }

    }
    // endregion

}
