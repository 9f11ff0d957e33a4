package gr.mivilin.usecase.sync.process.database;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Object model, presenting data values to be added / deleted for a specific table.
 */
public class DownloadedDataForTable {

    // ============================================================================================
    // Fields
    // ============================================================================================

    /**
     * Table to change values.
     */
    private String mTableName;

    /**
     * List of data values to be added.
     */
    private ArrayList<ContentValues> mSaves;

    /**
     * List of primary keys to be deleted.
     */
    private ArrayList<String> mDeletes;

    // ============================================================================================
    // Constructors
    // ============================================================================================

    /**
     * DownloadedDataForTable constructor.
     */
    public DownloadedDataForTable() {
        // Both lists start empty so the converter can add to them directly through the getters. A
        // table is kept in a batch only when at least one of them is non-empty.
        mSaves = new ArrayList<>();
        mDeletes = new ArrayList<>();
    }

    // ============================================================================================
    // Methods
    // ============================================================================================

    /**
     * @return {@link #mTableName}
     */
    public String getTableName() {
        return mTableName;
    }

    /**
     * @param tableName Sets {@link #mTableName}
     */
    public void setTableName(String tableName) {
        this.mTableName = tableName;
    }

    /**
     * @return {@link #mSaves}
     */
    public ArrayList<ContentValues> getSaves() {
        // Returns the live list. The converter fills it by calling add on this result, so
        // returning a copy would silently drop every downloaded row.
        return mSaves;
    }

    /**
     * @param saves Sets {@link #mSaves}
     */
    public void setSaves(ArrayList<ContentValues> saves) {
        mSaves = saves;
    }

    /**
     * @return {@link #mDeletes}
     */
    public ArrayList<String> getDeletes() {
        // Entries are primary key values kept as plain strings, one per element of a delete row.
        return mDeletes;
    }

    /**
     * @param deletes Sets {@link #mDeletes}
     */
    public void setDeletes(ArrayList<String> deletes) {
        mDeletes = deletes;
    }


}
