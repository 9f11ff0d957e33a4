/*
 * Turns a sales-sum cursor into a SparseArray of SalesSumModel keyed by item id, reading the three
 * sums as strings and parsing them into BigDecimal.
 */
package gr.jalrafen.pocketbizengine.XVan.Stock.align.converter;

import android.database.Cursor;
import android.util.SparseArray;

import gr.jalrafen.pocketbizengine.XVan.Stock.align.model.SalesSumModel;

import java.math.BigDecimal;

public class SalesSumModelConverter {
    public SparseArray<SalesSumModel> Convert(Cursor cursor) {
        SparseArray<SalesSumModel> result = new SparseArray<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // getColumnIndex gives -1 for a missing column, which Math.max turns into column 0; a
            // NULL sum makes getString return null and the BigDecimal constructor throw.
            BigDecimal sumStdQtyA = new BigDecimal(cursor.getString(Math.max(cursor.getColumnIndex("sumstdqtya"), 0)));
            BigDecimal sumFreshQty = new BigDecimal(cursor.getString(Math.max(cursor.getColumnIndex("sumfreshqty"), 0)));
            BigDecimal sumExpiredQty = new BigDecimal(cursor.getString(Math.max(cursor.getColumnIndex("sumexpiredqty"), 0)));
            Integer stiId = cursor.getInt(Math.max(cursor.getColumnIndex("stiid"), 0));
            SalesSumModel salesSumModel = new SalesSumModel(sumStdQtyA, sumFreshQty,sumExpiredQty, stiId);
            // A repeated item id overwrites the earlier row's model; the default query groups by
            // stiid, so there each id appears once.
            result.put(salesSumModel.getStiId(), salesSumModel);
        }
        return result;
    }
}
