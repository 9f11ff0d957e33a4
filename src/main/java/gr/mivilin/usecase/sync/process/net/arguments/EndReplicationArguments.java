/*
 * Holds the values sent when a replication run ends: application and DB versions, the run's
 * ReplicationID and Slmid, MaxUV, whether the run succeeded, and a failure message. The class has
 * setters only, so nothing in it reads these values back. Unset fields keep Java defaults (null, 0
 * or false).
 */
package gr.mivilin.usecase.sync.process.net.arguments;

public class EndReplicationArguments {

    private String ApplicationVersion;

    private long DBVersion;

    private int ReplicationID;

    private String Slmid;

    private long MaxUV;

    private boolean ReplicationSuccessful;

    private String FailureMessage;

    public void setApplicationVersion(final String applicationVersion) {
        ApplicationVersion = applicationVersion;
    }

    public void setDBVersion(final long DBVersio) {
        DBVersion = DBVersio;
    }

    public void setReplicationID(final int replicationID) {
        ReplicationID = replicationID;
    }

    public void setSlmid(final String slmid) {
        Slmid = slmid;
    }

    public void setMaxUV(final long maxUV) {
        MaxUV = maxUV;
    }

    public void setReplicationSuccessful(final boolean replicationSuccessful) {
        ReplicationSuccessful = replicationSuccessful;
    }

    public void setFailureMessage(final String failureMessage) {
        FailureMessage = failureMessage;
    }
}
