/*
 * Carries a schema-change request: the replication ID, a schema version held as a long, and the
 * application version. It has setters only, and nothing here reads them back.
 */
package gr.mivilin.usecase.sync.process.net.arguments;

public class GetSchemaChangesArguments {

    private int replicationID;

    private long schemaVersion;

    private String applicationVersion;

    public void setSchemaVersion(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public void setReplicationID(int replicationID) {
        this.replicationID = replicationID;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }
}
