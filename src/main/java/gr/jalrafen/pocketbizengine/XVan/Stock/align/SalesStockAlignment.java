/*
 * No-op alignment that the factory picks when the XVan flag is off: it ignores every argument and
 * returns a fresh result with no error and zero duration.
 */
package gr.jalrafen.pocketbizengine.XVan.Stock.align;

import android.util.SparseArray;

import gr.jalrafen.pocketbizengine.XVan.Stock.align.model.IStockModel;

import java.util.ArrayList;

public class SalesStockAlignment implements IStockAlignment {

    public SalesStockAlignment() {
    }

    @Override
    public StockAlignmentResult alignStock(SparseArray<IStockModel> stockModels, String sumQuery, String visitId, String excludedInvMasterId, ArrayList<Integer> stiIdsForFortuneVan) {
        return new StockAlignmentResult();
    }
}
