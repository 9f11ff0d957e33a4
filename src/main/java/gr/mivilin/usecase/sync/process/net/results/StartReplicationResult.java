/*
 * Holds the reply to starting a replication: a short status with an error message, maxUV as a
 * long, and initConnectionRestrictions as text. It exposes getters only.
 */
package gr.mivilin.usecase.sync.process.net.results;

public class StartReplicationResult {

    private String initConnectionRestrictions;

    private long maxUV;

    private short status;

    private String errorMessage;

    public short getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getMaxUV() {
        return maxUV;
    }

    public String getInitConnectionRestrictions() {
        return initConnectionRestrictions;
    }
}
