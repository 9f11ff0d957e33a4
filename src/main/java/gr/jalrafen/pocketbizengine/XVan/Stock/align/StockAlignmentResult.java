/*
 * Plain data holder for an alignment outcome: elapsed duration, an error flag and the error text.
 */
package gr.jalrafen.pocketbizengine.XVan.Stock.align;

public class StockAlignmentResult {
    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public boolean getHasError() {
        return mHasError;
    }

    public void setHasError(boolean mHasError) {
        this.mHasError = mHasError;
    }

    public String getError() {
        return mError;
    }

    public void setError(String mError) {
        this.mError = mError;
    }

    private long mDuration;
    private boolean mHasError;
    private String mError;

    /**
     * Leaves duration at 0, hasError false and error null, which is exactly what callers see after
     * a successful alignment.
     */
    public StockAlignmentResult() { }

    public StockAlignmentResult(long duration, boolean hasError, String error) {
        this.mDuration = duration;
        this.mHasError = hasError;
        this.mError = error;
    }
}
