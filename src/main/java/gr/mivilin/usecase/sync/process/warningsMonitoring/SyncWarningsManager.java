/*
 * Keeps one shared warnings list: newInstance creates the instance on its first call and returns
 * that object afterwards, so all callers share warnings until clear empties them.
 */
package gr.mivilin.usecase.sync.process.warningsMonitoring;

import java.util.ArrayList;

public class SyncWarningsManager implements ISyncWarningsManager {

    private ArrayList               mWarnings  = new ArrayList();
    private ISyncWarningsFormatter  mFormatter = new SyncWarningsFormatter();
    private static SyncWarningsManager sInstance;

    private SyncWarningsManager() {
    }

    public static SyncWarningsManager newInstance() {
        if (sInstance == null) {
            sInstance = new SyncWarningsManager();
        }

        return sInstance;
    }

    @Override
    public void warn() {
        // Each call appends one entry, so hasWarnings turns true after the first warn.
        mWarnings.add("");
    }

    @Override
    public ArrayList getWarnings() {
        // Returns the live list, so a caller's changes affect this manager.
        return mWarnings;
    }

    @Override
    public String getWarningsFormatted() {
        return mFormatter.format(mWarnings);
    }

    @Override
    public boolean hasWarnings() {
        return mWarnings.size() > 0;
    }

    @Override
    public void clear() {
        mWarnings.clear();
    }
}
