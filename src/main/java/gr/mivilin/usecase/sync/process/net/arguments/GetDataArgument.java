/*
 * Carries the parameters of a data-fetch request: application version, DB version, ReplicationID,
 * Slmid and MaxUV. These are the same five fields and types as the end-of-replication arguments,
 * without the outcome fields, and again only setters exist.
 */
package gr.mivilin.usecase.sync.process.net.arguments;

public class GetDataArgument {

    private String ApplicationVersion;

    private long DBVersion;

    private int ReplicationID;

    private String Slmid;

    private long MaxUV;


    /**
     * @param applicationVersion version of the application
     */
    public void setApplicationVersion(final String applicationVersion) {
        ApplicationVersion = applicationVersion;
    }

    /**
     * @param dbVersion version of database
     */
    public void setDBVersion(final long dbVersion) {
        DBVersion = dbVersion;
    }

    public void setReplicationID(final int replicationID) {
        ReplicationID = replicationID;
    }

    public void setSlmid(final String slmid) {
        Slmid = slmid;
    }

    /**
     * @param maxUV max UV
     */
    public void setMaxUV(final long maxUV) {
        MaxUV = maxUV;
    }

}
