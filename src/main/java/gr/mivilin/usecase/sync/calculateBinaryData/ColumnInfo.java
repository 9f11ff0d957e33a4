package gr.mivilin.usecase.sync.calculateBinaryData;

/**
 * One row of "PRAGMA table_info(table)": the column's id, name, declared type, not null flag,
 * default value and primary key flag.
 */
public class ColumnInfo {
    private int mCid;
    private String mName;
    private String mType;
    private boolean mNotNull;
    private String mDefaultValue;
    private boolean mPrimaryKey;

    public void setCid(int cid) {
        mCid = cid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setNotNull(boolean notNull) {
        mNotNull = notNull;
    }

    public void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public void setPrimaryKey(boolean primaryKey) {
        mPrimaryKey = primaryKey;
    }
}
