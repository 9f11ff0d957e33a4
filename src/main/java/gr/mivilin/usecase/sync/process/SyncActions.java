/*
 * An immutable set of three boolean sync options, assembled with a nested builder.
 */
package gr.mivilin.usecase.sync.process;

public class SyncActions {

    private final boolean uploadOnly;
    private final boolean sendBlobData;
    private final boolean syncLargeFiles;


    /**
     * Copies the builder's values, so changing the builder afterwards does not affect an object
     * that was already built.
     */
    private SyncActions(SyncActionsBuilder syncActionsBuilder) {
        this.uploadOnly = syncActionsBuilder.uploadOnly;
        this.sendBlobData = syncActionsBuilder.sendBlobData;
        this.syncLargeFiles = syncActionsBuilder.syncLargeFiles;
    }

    public boolean isUploadOnly() {
        return uploadOnly;
    }

    public boolean isSendBlobData() {
        return sendBlobData;
    }

    public boolean isSyncLargeFiles() {
        return syncLargeFiles;
    }


    /**
     * Every option defaults to false until its setter is called. Each setter returns the builder
     * for chaining, and build can be called again to get independent instances.
     */
    public static class SyncActionsBuilder {
        private boolean uploadOnly;
        private boolean sendBlobData;
        private boolean syncLargeFiles;

        public SyncActionsBuilder uploadOnly(boolean uploadOnly) {
            this.uploadOnly = uploadOnly;
            return this;
        }

        public SyncActionsBuilder sendBlobData(boolean sendBlobData) {
            this.sendBlobData = sendBlobData;
            return this;
        }

        public SyncActionsBuilder syncLargeFiles(boolean syncLargeFiles) {
            this.syncLargeFiles = syncLargeFiles;
            return this;
        }

        public SyncActions build() {
            return new SyncActions(this);
        }
    }

}
