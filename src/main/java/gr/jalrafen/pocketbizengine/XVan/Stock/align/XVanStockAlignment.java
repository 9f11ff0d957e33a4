/*
 * Reconciles the vehicle stock models held in memory against sales totals read from the database,
 * and writes the corrections back in one transaction. SalesSumDao loads per-item sums keyed by
 * item id, and each stock model is compared with its sum. Mismatches are patched in the model and
 * queued as tblVehicleStock updates, and items with no sums are zeroed when they appear in the
 * fortune-van list. An optional extra update flags the visit's invoice details as stock-affecting.
 * All queued updates run together and are committed only on success; any failure is reported in
 * the returned result instead of being thrown.
 */
package gr.jalrafen.pocketbizengine.XVan.Stock.align;

import android.text.TextUtils;
import android.util.SparseArray;

import gr.jalrafen.pocketbiz.databaselayer.gateway.IDbGateway;
import gr.jalrafen.pocketbizengine.XVan.Stock.align.dao.SalesSumDao;
import gr.jalrafen.pocketbizengine.XVan.Stock.align.model.IStockModel;
import gr.jalrafen.pocketbizengine.XVan.Stock.align.model.SalesSumModel;
import gr.jalrafen.pocketbizengine.XVan.Stock.align.model.StockModel;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.UpdateCommand;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class XVanStockAlignment implements IStockAlignment {
    IDbGateway mGateway;
    /**
     * Sums keyed by item id; the empty array set in the constructor is overwritten by every
     * alignStock call before it is read.
     */
    SparseArray<SalesSumModel> mSalesSum;
    String mUnloadingXDTID;
    String mLoadingXDTID;
    String mWrhid;

    private SalesSumDao mSalesSumDao;

    public XVanStockAlignment(IDbGateway gateway, String loadingXDTID, String unloadingXDTID, String wrhid) {
        this.mGateway = gateway;
        mSalesSum = new SparseArray<>();
        this.mUnloadingXDTID = unloadingXDTID;
        this.mLoadingXDTID = loadingXDTID;
        this.mWrhid = wrhid;
    }

    @Override
    public StockAlignmentResult alignStock(SparseArray<IStockModel> stockModels, String sumQuery, String visitId, String excludedInvMasterId, ArrayList<Integer> stiIdsForFortuneVan) {
        StockAlignmentResult result = new StockAlignmentResult();
        ArrayList<String> correctionLogs = new ArrayList<String>();
        ArrayList<IStockModel> changedModels = new ArrayList<>();
        try {
            // The DAO is rebuilt on each call so each call can pass its own sumQuery; an empty
            // sumQuery makes the DAO use its built-in query, while a null one throws and ends up
            // as an error in the result.
            mSalesSumDao = new SalesSumDao(mGateway, sumQuery, mLoadingXDTID, mUnloadingXDTID, mWrhid);
            mSalesSum = mSalesSumDao.retrieve();

            // A single timestamp, formatted in local time as yyyy-MM-dd HH:mm:ss, is written to
            // every row updated in this run.
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strDate = formatter.format(date);

            ArrayList<UpdateCommand> updateCommands = new ArrayList<>();

            // Iterates the SparseArray by index and looks up each model through its key; the cast
            // assumes every entry is a StockModel, and a ClassCastException would become an error
            // result.
            for (int i = 0; i < stockModels.size(); i++) {
                StockModel encryptedStock = (StockModel) stockModels.get(stockModels.keyAt(i));
                // Sums are keyed by item id, so null here means the sales query returned no row
                // for this item.
                SalesSumModel currentSalesSum = mSalesSum.get(encryptedStock.getStiId());
                if (currentSalesSum == null) {
                    // Items without sales since the last loading/unloading get their quantities reset
                    if (stiIdsForFortuneVan.contains(encryptedStock.getStiId())) {
                        // Only items listed in stiIdsForFortuneVan are zeroed; other items without
                        // sales are left as they are, and a null list throws into the error
                        // result.
                        String[][] strings = new String[6][2];
                        strings[0][0] = "SalesQty";
                        strings[0][1] = String.valueOf(BigDecimal.ZERO);
                        strings[1][0] = "FreshQty";
                        strings[1][1] = String.valueOf(BigDecimal.ZERO);
                        strings[2][0] = "ExpiredQty";
                        strings[2][1] = String.valueOf(BigDecimal.ZERO);
                        strings[3][0] = "ReturnQty";
                        strings[3][1] = String.valueOf(BigDecimal.ZERO);
                        strings[4][0] = "LastUpdatedOn";
                        strings[4][1] = strDate;
                        strings[5][0] = "replid";
                        strings[5][1] = null;
                        // Rows are matched by vehiclestockid, placed inside quotes as a string
                        // literal built directly from the model's id.
                        updateCommands.add(new UpdateCommand("tblVehicleStock", strings, " vehiclestockid = \'" + encryptedStock.getVehicleStockId().toString() + "\'"));
                    }

                } else if (currentSalesSum.getSumStdQtyA().compareTo(encryptedStock.getSalesQty()) != 0
                        || currentSalesSum.getSumFreshQty().compareTo(encryptedStock.getFreshQty()) != 0
                        || currentSalesSum.getSumExpiredQty().compareTo(encryptedStock.getExpiredQty()) != 0) {
                    // Reached when any of the three sums differs; compareTo ignores scale, so 5
                    // and 5.00 count as equal where equals would not. The log line records only
                    // the stored and real sales quantities.
                    correctionLogs.add(String.format("Stiid %s - Stock Sales Qty = %s - Real Sales Qty = %s", currentSalesSum.getStiId(), encryptedStock.getSalesQty(), currentSalesSum.getSumStdQtyA()));
                    // The model is changed in place, so the caller's SparseArray holds the
                    // corrected values even if the later database write fails.
                    encryptedStock.setSalesQty(currentSalesSum.getSumStdQtyA());
                    encryptedStock.setFreshQty(currentSalesSum.getSumFreshQty());
                    encryptedStock.setExpiredQty(currentSalesSum.getSumExpiredQty());
                    changedModels.add(encryptedStock);
                    String[][] strings = new String[6][2];
                    strings[0][0] = "SalesQty";
                    strings[0][1] = String.valueOf(currentSalesSum.getSumStdQtyA());
                    strings[1][0] = "FreshQty";
                    strings[1][1] = String.valueOf(currentSalesSum.getSumFreshQty());
                    strings[2][0] = "ExpiredQty";
                    strings[2][1] = String.valueOf(currentSalesSum.getSumExpiredQty());
                    strings[3][0] = "ReturnQty";
                    // ReturnQty is derived as expired plus fresh: sums of 2 expired and 3 fresh
                    // store ReturnQty 5, whereas the no-sales branch writes 0 for all four
                    // quantities.
                    strings[3][1] = String.valueOf(currentSalesSum.getSumExpiredQty().add((currentSalesSum.getSumFreshQty())));
                    strings[4][0] = "LastUpdatedOn";
                    strings[4][1] = strDate;
                    strings[5][0] = "replid";
                    strings[5][1] = null;
                    updateCommands.add(new UpdateCommand("tblVehicleStock", strings, " vehiclestockid = \'" + encryptedStock.getVehicleStockId().toString() + "\'"));
                }
            }
            // With a visit id, every invoice detail row under that visit's invoice masters is
            // flagged hasaffectedstock = 1, optionally skipping one master; SalesSumDao's default
            // query counts only rows carrying this flag.
            if (!TextUtils.isEmpty(visitId)) {
                String[][] valuesToUpdate = new String[1][2];
                valuesToUpdate[0][0] = "hasaffectedstock";
                valuesToUpdate[0][1] = "1";
                // visitId is inserted without quotes, so it must be a numeric string, while the
                // excluded master id below is quoted.
                String whereClause = " invmasterid IN (SELECT INVMASTERID FROM TBLINVMASTER WHERE VISITID = " + visitId + ")";
                if (!TextUtils.isEmpty(excludedInvMasterId)) {
                    whereClause += " AND invmasterid <> \'" + excludedInvMasterId + "\'";
                }
                updateCommands.add(new UpdateCommand("tblInvDetail", valuesToUpdate, whereClause));
            }

            // When nothing needed correcting the array is empty, and it is still passed to
            // executeUpdates inside the transaction.
            UpdateCommand[] commands = new UpdateCommand[updateCommands.size()];
            updateCommands.toArray(commands);
            DbResult commResults;

            // Commit is requested only when executeUpdates reports no error; endTransaction in the
            // finally block runs on every path.
            mGateway.beginTransaction();
            commResults = mGateway.executeUpdates(commands);
            if (!commResults.getErrorOccured()) {
                mGateway.commitTransaction();
            }
            // On failure the gateway's flag and message are copied into the result and duration is
            // set to 0; on success duration is never set, so it also stays 0.
            if (commResults.getErrorOccured()) {
                result.setHasError(commResults.getErrorOccured());
                result.setDuration(0l);
                result.setError(commResults.getErrorMessage());
            }
        } catch (Exception exc) {
            // Any exception, such as a DbResultException from the DAO, a null argument or a failed
            // cast, becomes an error result; getMessage may be null.
            result.setHasError(true);
            result.setError(exc.getMessage());
        } finally {
            mGateway.endTransaction();
        }
        return result;
    }
}
