/*
 * Lets a caller start, restart or destroy a loader by id.
 */
package gr.mivilin.actionbarlibrary.core;

import android.os.Bundle;

public interface LoaderCallBacks {

    public void initLoader(int id, Bundle args);

    public void restartLoader(int id, Bundle args);

    public void destroyLoader(int id);
}
