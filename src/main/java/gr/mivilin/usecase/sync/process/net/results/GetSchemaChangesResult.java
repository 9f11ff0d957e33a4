/*
 * Holds a schema-change reply: a uv value and an SQLite script string, read through getters only.
 */
package gr.mivilin.usecase.sync.process.net.results;

public class GetSchemaChangesResult {

    private long uv;

    private String scScriptSQLite;

    public long getUv() {
        return uv;
    }

    public String getScScriptSQLite() {
        return scScriptSQLite;
    }
}
