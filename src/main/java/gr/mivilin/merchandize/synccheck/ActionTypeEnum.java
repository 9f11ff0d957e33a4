package gr.mivilin.merchandize.synccheck;

public class ActionTypeEnum {
    /**
     * Use database action.
     */
    public static final int DBAction = 1;

    /**
     * Returns the descriptionn for an action type
     *
     * @param actionType
     * @return ActionTypeEnum description
     */
    public static String getDescription(int actionType) {
        // Unknown codes, including the builder default 0, map to an empty string in the check log.
        switch (actionType) {
            case DBAction:
                return "DBAction";
            default:
                return "";
        }
    }
}
