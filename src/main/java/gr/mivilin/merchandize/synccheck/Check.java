package gr.mivilin.merchandize.synccheck;

/**
 * Describes one pre-sync check. It can only be created through Check.Builder, and it has no
 * setters.
 */
public class Check {

    /**
     * Defines the type of the check,
     * e.g. CheckTypeEnum
     */
    private int checkType;
    /**
     * Defines how to act
     * e.g. if slmtasklistid is null or empty
     * ActionTypeEnum
     */
    private int actionType;
    /**
     * If CheckType is CheckType.QUERY check using this query
     * e.g.[select visitid
     * , case when cusid is null then 1 else 0 end as DayAction
     * from tblVisits
     * where slmtasklistid = ''] Select query that returns two columns.
     */
    private String checkQuery;
    /**
     * Query template to perform the action.
     * e.g. in update case
     * should have the format update tblVisits set slmtasklistid = %1s where visitid in (%2s)
     */
    private String actionQuery;

    public int getCheckType() {
        return checkType;
    }

    public int getActionType() {
        return actionType;
    }

    public String getCheckQuery() {
        return checkQuery;
    }

    public String getActionQuery() {
        return actionQuery;
    }

    /**
     * Copies the builder's current values, so later builder calls do not change a Check that is
     * already built.
     */
    private Check(Builder builder) {
        checkType = builder.getCheckType();
        actionType = builder.getActionType();
        checkQuery = builder.getCheckQuery();
        actionQuery = builder.getActionQuery();
    }

    /**
     * Unset fields stay 0 or null. build() does no validation, so a Check may lack either query.
     */
    public static final class Builder {

        private int mCheckType;
        private int mActionType;
        private String mCheckQuery;
        private String mActionQuery;

        public int getCheckType() {
            return mCheckType;
        }

        public int getActionType() {
            return mActionType;
        }

        public String getCheckQuery() {
            return mCheckQuery;
        }

        public String getActionQuery() {
            return mActionQuery;
        }

        public Builder checkType(int checkType) {
            this.mCheckType = checkType;
            return this;
        }

        public Builder checkQuery(String checkQuery) {
            this.mCheckQuery = checkQuery;
            return this;
        }

        public Builder actionType(int actionType) {
            this.mActionType = actionType;
            return this;
        }

        /**
         * The template needs two string slots, in this order: the slmtasklistid value, then the
         * comma-separated id list.
         */
        public Builder actionQuery(String actionQuery) {
            this.mActionQuery = actionQuery;
            return this;
        }

        // Check builder
        public Check build() {
            return new Check(this);
        }
    }
}
