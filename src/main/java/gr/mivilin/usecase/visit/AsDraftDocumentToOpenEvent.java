/*
 * Carries the identifiers of a sales draft document found for the current visit, as posted on the
 * EventBus by CheckForAsDraftDocsJob; each getter returns one constructor argument, and requestid
 * may be null.
 */
package gr.mivilin.usecase.visit;

public class AsDraftDocumentToOpenEvent {

    private String invmasterid;
    private String sdtid;
    private String slmtaskid;
    private String requestid;

    public AsDraftDocumentToOpenEvent(String invmasterid, String sdtid, String slmtaskid, String requestid) {
        this.invmasterid = invmasterid;
        this.sdtid = sdtid;
        this.slmtaskid = slmtaskid;
        this.requestid = requestid;
    }

    public String getInvmasterid() {
        return invmasterid;
    }

    public String getSdtid() {
        return sdtid;
    }

    public String getSlmtaskid() {
        return slmtaskid;
    }

    public String getRequestid() {
        return requestid;
    }

}
