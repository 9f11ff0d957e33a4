/*
 * Carries the merchandise draft document found for the current visit: the header id, task id and
 * scenario id read from the database row, plus a request id that is null when the row has none.
 * All fields are final.
 */
package gr.mivilin.usecase.visit;

public class MerchandiseAsDraftDocumentToOpenEvent {

    private final String masterid;
    private final String taskid;
    private final String scenarioid;
    private final String requestid;

    public MerchandiseAsDraftDocumentToOpenEvent(String masterid, String taskid, String scenarioid, String requestid) {
        this.masterid = masterid;
        this.taskid = taskid;
        this.scenarioid = scenarioid;
        this.requestid = requestid;
    }

    public String getMasterid() {
        return masterid;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getScenarioid() {
        return scenarioid;
    }

    public String getRequestid() {
        return requestid;
    }
}
