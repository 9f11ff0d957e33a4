package gr.mivilin.merchandize.fragments;

/**
 * This interface is used by fragments to send commands to the customer details activity
 * that hosts them.
 */
public interface OnCustomerDetailsListener {

    /**
     * Commands a fragment sends to the hosting activity. Each command defines its own params.
     */
    public static enum COMMAND {

        //command to start checks about customer start visit params
        CHECK_CUSTOMER_START_VISIT_PARAMS,

        //command to show sales order media file viewer as dialog
        SHOW_SALES_ORDER_MEDIA_FILE_VIEWER_AS_DIALOG,

        //command to start visit from customer details
        START_VISIT_FROM_CUSTOMER_DETAILS,

        //command to check for non replicated visits
        CHECK_FOR_NON_REPLICATED_VISITS,

        //command to insert comments to the database
        INSERT_COMMENTS_IN_DB,

        //command to issue when a report task is selected
        REPORT_TASK_SELECTED,

        //command to start check for XVAN AsDraft documents
        CHECK_FOR_XVAN_ASDRAFT_DOCUMENTS,

        //command to designate that the visit id is set
        VISIT_ID_IS_SET

    }

    /**
     * The number, order and types of params depend on which command is sent.
     */
    public void SendCommand(COMMAND command, Object ...params);

}
