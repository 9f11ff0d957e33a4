/*
 * Measures wall-clock milliseconds between start and stop through System.currentTimeMillis.
 */
package gr.mivilin.usecase.sync.process;

public class SyncTimer {

    private long mStartTime;
    private long mEndTime;

    public SyncTimer(){
        mStartTime = System.currentTimeMillis();
        mEndTime = System.currentTimeMillis();
    }

    /**
     * Resets both marks, so the duration reads about 0 until stop is called.
     */
    public void start() {
        mStartTime = System.currentTimeMillis();
        mEndTime = System.currentTimeMillis();
    }

    public void stop() {
        mEndTime = System.currentTimeMillis();
    }

    /**
     * For example, a start at 1000 and a stop at 4500 give 3500; a stop without a start measures
     * from construction.
     */
    public long getDuration() {
        return mEndTime - mStartTime;
    }
}
