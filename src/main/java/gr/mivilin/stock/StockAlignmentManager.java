/*
 * Reads the current salesman's open vehicle stock rows from the local database and passes them to
 * a stock-alignment object built for that salesman's warehouse. doJob is the only entry point. It
 * returns at once when the align-stock setting is 0. Otherwise it builds a gateway and factory
 * from configuration, queries tblVehicleStock, maps each row to a stock model keyed by item id,
 * runs the alignment and records how long it took. A database error, an alignment error or a
 * thrown exception each ends as an info message and is not passed on to the caller.
 */
package gr.mivilin.stock;

import android.database.Cursor;
import android.os.SystemClock;
import android.util.SparseArray;

import gr.jalrafen.pocketbiz.databaselayer.gateway.IDbGateway;
import gr.jalrafen.pocketbizengine.XVan.Stock.align.IStockAlignment;
import gr.jalrafen.pocketbizengine.XVan.Stock.align.StockAlignmentFactory;
import gr.jalrafen.pocketbizengine.XVan.Stock.align.StockAlignmentResult;
import gr.jalrafen.pocketbizengine.XVan.Stock.align.model.IStockModel;
import gr.jalrafen.pocketbizengine.XVan.Stock.align.model.StockModel;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.OfflineSqlLiteGateway;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.math.BigDecimal;
import java.util.ArrayList;

public class StockAlignmentManager {

    /**
     * Session parameters are fetched once, when the class loads, so every doJob call reads the
     * salesman and visit id from this same provider instance.
     */
    private final static ISessionParams mSessionParams = SessionParamsProvider.provide();

    public static void doJob() {

        // Any value other than 0 turns alignment on, and 0 makes the whole method return without
        // doing anything.
        if (Configuration.newInstance().getAlignStock() == 0)
            return;

        try {

            IDbGateway dbGateway = new OfflineSqlLiteGateway(MerchandiseApp.getAppContext());
            Slm mCurrentSlm = mSessionParams.getCurrentSlm();

            int mWarehouseId = DatabaseFunctions.getWrhid(MerchandiseApp.getAppContext(), mCurrentSlm.getSlmid());

            // The first argument is true only when the van mode setting equals 1, and the
            // warehouse id is handed over as a string.
            StockAlignmentFactory mStockAlignmentFactory = new StockAlignmentFactory(
                    Configuration.newInstance().getXvanMode() == 1,
                    dbGateway,
                    Configuration.newInstance().getLoadingXDTID(),
                    Configuration.newInstance().getUnloadingXDTID(),
                    String.valueOf(mWarehouseId));

            // Timing starts before the alignment object is created, so the recorded duration
            // covers creation, the query, reading the cursor and the alignment itself.
            long startTime = SystemClock.elapsedRealtime();
            IStockAlignment mStockAlignment = mStockAlignmentFactory.create();

            // Only rows that are neither unloaded nor deleted are read, and ifnull treats a NULL
            // flag as 0, so rows with no flag set are included; the salesman and warehouse ids are
            // appended straight into the query text.
            DbResult serverResult = dbGateway.executeRawQuery("select VehicleStockID, LineNumber, stiid, wrhid, slmid, " +
                    "SalesQty, ReturnQty, LoadCode, FreshQty, ReservedQty, LoadQty, ExpiredQty, ifnull(tblVehicleStock.IsUnloaded, 0) from tblVehicleStock WHERE " +
                    "ifnull(tblVehicleStock.IsUnloaded, 0) = 0 AND ifnull(tblVehicleStock.IsDeleted, 0) = 0 AND slmid=" + mCurrentSlm.getSlmid() +
                    " AND " +
                    "wrhid=" + mWarehouseId);
            if (serverResult.getErrorOccured()) {
                ErrorManager.getInstance().showInfoMessage(serverResult.getErrorMessage());
                return;
            }

            // Rows are keyed by stiid, so when two rows share an item id the later row replaces
            // the earlier one.
            SparseArray<IStockModel> stockModels = new SparseArray<>();
            Cursor crs = (Cursor) serverResult.getResult();
            // The finally block closes the cursor even when building a row's quantities throws
            // part way through the loop.
            try {
            while (crs.moveToNext()) {

                String rvhstkid = crs.getString(crs.getColumnIndex("VehicleStockID"));
                Integer stiid = crs.getInt(crs.getColumnIndex("stiid"));

                // A non-numeric quantity string makes new BigDecimal throw; that exception reaches
                // the outer catch and becomes an info message, and no alignment runs.
                BigDecimal salesQty = new BigDecimal(crs.getString(crs.getColumnIndex("SalesQty")));
                BigDecimal freshQty = new BigDecimal(crs.getString(crs.getColumnIndex("FreshQty")));
                BigDecimal expiredQty = new BigDecimal(crs.getString(crs.getColumnIndex("ExpiredQty")));

                IStockModel stockStatus = new StockModel(rvhstkid, stiid, salesQty, freshQty, expiredQty);

                stockModels.put(stiid, stockStatus);

            }

            } finally {
                crs.close();
            }

            StockAlignmentResult mStockAlignmentResult = mStockAlignment.alignStock(stockModels, "",
                    mSessionParams.getVisitID(), "", new ArrayList<>());
            // The duration is set only after alignStock returns, as elapsed-realtime milliseconds
            // measured from before the alignment object was created.
            mStockAlignmentResult.setDuration(SystemClock.elapsedRealtime() - startTime);
            if (mStockAlignmentResult.getHasError()) {
                ErrorManager.getInstance().showInfoMessage(mStockAlignmentResult.getError());
            }

        } catch (Exception ex) {
            ErrorManager.getInstance().showInfoMessage(ex.getMessage());
        }
    }
}
