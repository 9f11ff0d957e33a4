/*
 * Carries the replication ID and application version for a table-list request. It has setters only
 * and no other logic.
 */
package gr.mivilin.usecase.sync.process.net.arguments;

public class GetTablesArguments {

    private int replicationID;

    private String applicationVersion;

    public void setReplicationID(int replicationID) {
        this.replicationID = replicationID;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }
}
