/*
 * Gathers the values sent when a replication run starts: slmId and actualSlmid, fromUV,
 * replication type, phone IMEI, SIM card serial, local time, platform, program, application and OS
 * versions, connection type and syncLargeFiles. Every field except replicationType is a String, so
 * values such as fromUV and syncLargeFiles travel as text. Only setters exist, and no field is
 * read inside the class. A string that is never set stays null.
 */
package gr.mivilin.usecase.sync.process.net.arguments;

public class StartReplicationArguments {

    private String slmId;

    private String actualSlmid;

    private String fromUV;

    /**
     * This is the only numeric field, and it stays 0 if never set.
     */
    private int replicationType;

    private String phoneIMEI;

    private String simCardSN;

    private String localTime;

    private String platform;

    private String programVersion;

    private String applicationVersion;

    private String osVersion;

    private String connectionType;

    private String syncLargeFiles;


    public void setSlmId(final String slmId) {
        this.slmId = slmId;
    }

    public void setReplicationType(final int replicationType) {
        this.replicationType = replicationType;
    }

    public void setConnectionType(final String connectionType) {
        this.connectionType = connectionType;
    }

    public void setPhoneIMEI(final String phoneIMEI) {
        this.phoneIMEI = phoneIMEI;
    }

    public void setSimCardSN(final String simCardSN) {
        this.simCardSN = simCardSN;
    }

    public void setLocalTime(final String localTime) {
        this.localTime = localTime;
    }

    public void setPlatform(final String platform) {
        this.platform = platform;
    }

    public void setOsVersion(final String osVersion) {
        this.osVersion = osVersion;
    }

    public void setProgramVersion(final String programVersion) {
        this.programVersion = programVersion;
    }

    public void setApplicationVersion(final String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setSyncLargeFiles(final String syncLargeFiles) {
        this.syncLargeFiles = syncLargeFiles;
    }

    public void setFromUV(final String fromUV) {
        this.fromUV = fromUV;
    }

    public void setActualSlmid(final String actualSlmid) {
        this.actualSlmid = actualSlmid;
    }

}
