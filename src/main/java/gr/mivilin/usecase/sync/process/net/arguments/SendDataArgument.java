/*
 * Carries one batch of outgoing records and its place in the whole upload (Offset, BatchNumber,
 * TotalBatches). It also carries an Encoding string, the application version, SlmId and
 * ReplicationID.
 */
package gr.mivilin.usecase.sync.process.net.arguments;

import gr.mivilin.usecase.sync.process.models.SendDataObject;

import java.util.List;

public class SendDataArgument {
    private String ApplicationVersion;
    private int SlmId;
    /**
     * This is a short here but an int in the other argument classes, so a caller narrowing an int
     * ID wraps values above 32767; for example, 40000 becomes -25536.
     */
    private short ReplicationID;
    /**
     * No constructor sets this, so it stays null until the setter runs. The wildcard type accepts
     * a list of any SendDataObject subtype, but nothing except null can be added through it.
     */
    private List<? extends SendDataObject> DataListFromJson;
    private int Offset;
    private int BatchNumber;
    private int TotalBatches;
    private String Encoding;

    public void setSlmId(final int slmId) {
        SlmId = slmId;
    }

    public void setReplicationID(final short replicationId) {
        ReplicationID = replicationId;
    }

    public void setDataListFromJson(final List<? extends SendDataObject> dataListFromJson) {
        DataListFromJson = dataListFromJson;
    }

    public void setOffset(final int offset) {
        Offset = offset;
    }

    public void setBatchNumber(final int batchNumber) {
        BatchNumber = batchNumber;
    }

    public void setTotalBatches(final int totalBatches) {
        TotalBatches = totalBatches;
    }

    public void setEncoding(final String encoding) {
        Encoding = encoding;
    }

    public void setApplicationVersion(final String applicationVersion) {
        ApplicationVersion = applicationVersion;
    }
}
