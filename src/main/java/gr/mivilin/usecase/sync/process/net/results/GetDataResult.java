/*
 * Holds one data-fetch reply: a success flag with a description, a DB version, step and count
 * values, whether more batches follow, and the returned values. There are only getters and no
 * constructor, so any field that is never populated reads false, 0 or null. In particular,
 * getJsonResult can return null.
 */
package gr.mivilin.usecase.sync.process.net.results;

import gr.mivilin.usecase.sync.process.models.GetDataValue;

import java.util.ArrayList;

public class GetDataResult {

    private boolean success;

    private String description;

    private long dbVersion;

    private boolean hasMoreBatches;

    private int step;

    private int count;

    private ArrayList<GetDataValue> jsonResult;

    public boolean isSuccess() {
        return success;
    }

    public String getDescription() {
        return description;
    }

    public long getDbVersion() {
        return dbVersion;
    }

    public boolean hasMoreBatches() {
        return hasMoreBatches;
    }

    public int getStep() {
        return step;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<GetDataValue> getJsonResult() {
        return jsonResult;
    }

}
