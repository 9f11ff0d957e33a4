/*
 * Mutable holder that wraps one StockAlignmentResult, so the outcome of a finished alignment can
 * be passed around as a single event object.
 */
package gr.jalrafen.pocketbizengine.XVan.Stock.align;

public class StockAlignmentCompletedEvent {
    private StockAlignmentResult mResult;

    public StockAlignmentResult getResult() {
        return mResult;
    }

    public void setResult(StockAlignmentResult mResult) {
        this.mResult = mResult;
    }

    public StockAlignmentCompletedEvent(StockAlignmentResult result) {
        this.mResult = result;
    }
}
