/*
 * Carries a list of outgoing records with the application version, SlmId and ReplicationID. Unlike
 * the plain send-data arguments, it has no offset, batch count or encoding fields.
 */
package gr.mivilin.usecase.sync.process.net.arguments;

import gr.mivilin.usecase.sync.process.models.SendDataObject;

import java.util.ArrayList;
import java.util.List;

public class SendBlobDataArguments {
    private String ApplicationVersion;

    private int SlmId;

    private short ReplicationID;

    private List<? extends SendDataObject> DataListFromJson;

    /**
     * The list starts empty, so it is non-null until setDataListFromJson replaces it, and that
     * call may store null.
     */
    public SendBlobDataArguments() {
        DataListFromJson = new ArrayList<>();
    }

    public void setSlmId(final int slmId) {
        SlmId = slmId;
    }

    public void setReplicationID(final short replicationId) {
        ReplicationID = replicationId;
    }

    public void setDataListFromJson(final List<? extends SendDataObject> dataListFromJson) {
        DataListFromJson = dataListFromJson;
    }

    public void setApplicationVersion(final String applicationVersion) {
        ApplicationVersion = applicationVersion;
    }
}
