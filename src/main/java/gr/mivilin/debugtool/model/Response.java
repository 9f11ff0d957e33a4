/*
 * Plain data holder for a query result: success flag, column names, row values, database version
 * and error text.
 */
package gr.mivilin.debugtool.model;

import java.util.ArrayList;
import java.util.List;

public class Response {
    public boolean isSuccessful;
    public List<Object> rows = new ArrayList<>();
    public List<String> columns = new ArrayList<>();
    public int dbVersion;
    public String error;
}
