/*
 * Holds a new range for one table: its name, size, and from and to bounds.
 */
package gr.mivilin.usecase.sync.process.net.results;

public class GetNewRangeResult {

    private String tableName;
    /**
     * These are boxed types and may be null, and unboxing a null into int or long throws
     * NullPointerException.
     */
    private Integer rangeSize;
    private Long from;
    private Long to;

    public String getTableName() {
        return tableName;
    }

    public Integer getRangeSize() {
        return rangeSize;
    }

    public Long getFrom() {
        return from;
    }

    public Long getTo() {
        return to;
    }
}
