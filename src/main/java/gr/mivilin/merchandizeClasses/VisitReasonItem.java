/*
 * Holds one visit reason as an id, a description and a success flag, and is Serializable so it can
 * be stored or passed whole. The id has no setter and is fixed at construction.
 */
package gr.mivilin.merchandizeClasses;

import java.io.Serializable;

public class VisitReasonItem implements Serializable {

    /**
     * Fixed version id, so serialized copies stay readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String reasonId;
    private String visit_reason_description;
    private int is_successful;

    public VisitReasonItem(String reasonId, String visit_reason_description, int is_successful){

        this.reasonId = reasonId;
        this.visit_reason_description = visit_reason_description;
        this.is_successful = is_successful;
    }

    public String getReasonID(){

        return reasonId;
    }

    public String getVisitReasonDescription(){
        return visit_reason_description;
    }

    public void setVisitReasonDescription(String visit_reason_description){
        this.visit_reason_description = visit_reason_description;
    }

    /**
     * Returns the stored int as given, not a boolean. The class does not limit it to 0 or 1.
     */
    public int isSuccessful(){
        return is_successful;
    }

    public void setIsSuccessful(int is_successful){
        this.is_successful = is_successful;
    }
    
}
