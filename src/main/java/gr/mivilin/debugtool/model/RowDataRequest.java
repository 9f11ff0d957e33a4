/*
 * Describes one column value of a row: name, value, type and primary-key flag.
 */
package gr.mivilin.debugtool.model;

public class RowDataRequest {
    public String title;
    public String value;
    public String dataType;
    public boolean isPrimary;
}
