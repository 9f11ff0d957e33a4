package gr.mivilin.merchandize.synccheck;

public class CheckTypeEnum {
    /**
     * Use query to perform the check.
     */
    public static final int QUERY = 1;

    /**
     * Returns the descriptionn for a check type
     *
     * @param checkType
     * @return CheckTypeEnum description
     */
    public static String getDescription(int checkType) {
        // Unknown codes, including the builder default 0, give an empty string in the check log.
        switch (checkType) {
            case QUERY:
                return "Query";
            default:
                return "";
        }
    }
}
