/*
 * Single-method contract for reconciling stock models against sales totals, with the outcome and
 * any error reported in a StockAlignmentResult.
 */
package gr.jalrafen.pocketbizengine.XVan.Stock.align;

import android.util.SparseArray;

import gr.jalrafen.pocketbizengine.XVan.Stock.align.model.IStockModel;

import java.util.ArrayList;

public interface IStockAlignment {
    StockAlignmentResult alignStock(SparseArray<IStockModel> stockModels, String sumQuery, String visitId, String excludedInvMasterId, ArrayList<Integer> stiIdsForFortuneVan);
}
