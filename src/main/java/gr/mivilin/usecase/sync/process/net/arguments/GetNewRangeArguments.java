/*
 * Carries a range request for one table, together with the replication ID and application version.
 * It has setters only, so the class never reads these values itself.
 */
package gr.mivilin.usecase.sync.process.net.arguments;

public class GetNewRangeArguments {

    private int replicationID;

    private String applicationVersion;

    private String tableName;

    public void setReplicationID(int replicationID) {
        this.replicationID = replicationID;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
