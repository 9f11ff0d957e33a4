/*
 * Reads per-item sales totals for stock alignment through the gateway and hands the cursor to
 * SalesSumModelConverter. A caller-supplied query is used unless it is empty, in which case the
 * built-in one is used. Either way, the $WRHID$, $UNLOADINGXDTID$ and $LOADINGXDTID$ tokens are
 * replaced with raw text. Only the retrieve path does work; the other CRUD overrides build or run
 * nothing.
 */
package gr.jalrafen.pocketbizengine.XVan.Stock.align.dao;

import android.database.Cursor;
import android.util.SparseArray;

import gr.jalrafen.pocketbiz.databaselayer.dao.CrudDao;
import gr.jalrafen.pocketbiz.databaselayer.gateway.IDbGateway;
import gr.jalrafen.pocketbizengine.Exception.DbResultException;
import gr.jalrafen.pocketbizengine.XVan.Stock.align.converter.SalesSumModelConverter;
import gr.jalrafen.pocketbizengine.XVan.Stock.align.model.SalesSumModel;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.UpdateCommand;

public class SalesSumDao extends CrudDao<SparseArray<SalesSumModel>> {
    IDbGateway mGateway;
    SalesSumModelConverter mConverter;
    String mQuery;

    String mUnloadingXDTID;
    String mLoadingXDTID;
    String mWrhid;

    /**
     * Sums quantities per item for invoices dated on or after the latest unloading document in
     * tblWrhMaster, or the latest loading one if there is no unloading. Document types with
     * sdtupdqty 0 are excluded. Those with sdtupdqty 1 add 0 to the sales sum, though their fresh
     * and expired quantities still count. Only the given warehouse, invoices whose two docid
     * columns are both null, and detail rows flagged hasaffectedstock = 1 are included. With
     * neither document present the date bound is NULL and no rows match.
     */
    private static String defaultQuery =
            "SELECT sum(CASE S.sdtupdqty WHEN 1 THEN 0 ELSE stdqtya END) AS sumstdqtya,\n" +
                    "       sum(freshqty) AS sumfreshqty,\n" +
                    "       sum(expiredqty) AS sumexpiredqty,\n" +
                    "       D.stiid\n" +
                    "  FROM tblInvDetail AS D\n" +
                    "       INNER JOIN\n" +
                    "       tblInvMaster AS M ON M.invmasterid = D.invmasterid\n" +
                    "       INNER JOIN\n" +
                    "       SDT S ON S.sdtid = M.sdtid\n" +
                    " WHERE M.dockatahorisidate >= \n" +
                    "(\n" +
                    "SELECT IFNULL(\n" +
                    "                                           (SELECT dockatahorisidate\n" +
                    "                                                   FROM tblWrhMaster\n" +
                    "                                                   WHERE xdtid = $UNLOADINGXDTID$\n" +
                    "                                                   ORDER BY dockatahorisidate DESC\n" +
                    "                                                   LIMIT 1),\n" +
                    "                                           (SELECT dockatahorisidate\n" +
                    "                                               FROM tblWrhMaster\n" +
                    "                                               WHERE xdtid = $LOADINGXDTID$\n" +
                    "                                               ORDER BY dockatahorisidate DESC\n" +
                    "                                               LIMIT 1)\n" +
                    "                                        ) AS dockatahorisidate\n" +
                    ") AND \n" +
                    "       S.sdtupdqty <> 0 AND \n" +
                    "       M.wrhid = $WRHID$ AND \n" +
                    "       M.docidakiromeno IS NULL AND \n" +
                    "       M.docidakirotiko IS NULL AND \n" +
                    "       D.hasaffectedstock = 1\n" +
                    " GROUP BY D.stiid;";

    public SalesSumDao(IDbGateway gateway, String query, String loadingXDTID, String unloadingXDTID, String wrhid) {
        this.mGateway = gateway;
        this.mConverter = new SalesSumModelConverter();
        this.mQuery = query;
        this.mUnloadingXDTID = unloadingXDTID;
        this.mLoadingXDTID = loadingXDTID;
        this.mWrhid = wrhid;
    }

    @Override
    public String constructRetrieveQuery(Object... params) {
        // equals is called on mQuery, so a null query throws NullPointerException instead of
        // falling back, and so does a null id passed to replace. Tokens are substituted without
        // quotes, so non-numeric ids must carry their own quotes. The params argument is ignored.
        String queryToUse = mQuery.equals("") ? defaultQuery : mQuery;
        return queryToUse.replace("$WRHID$", this.mWrhid).replace("$UNLOADINGXDTID$", this.mUnloadingXDTID).replace("$LOADINGXDTID$", this.mLoadingXDTID);
    }

    @Override
    public SparseArray<SalesSumModel> retrieve(Object... params) throws Exception {
        // A query error surfaces as a DbResultException carrying the gateway's message;
        // XVanStockAlignment catches it into its result.
        DbResult queryResult = executeRetrieveQuery(constructRetrieveQuery(params), mGateway);
        if (queryResult.getErrorOccured())
            throw new DbResultException(queryResult);

        // The gateway's result object is taken to be a Cursor.
        Cursor cursor = (Cursor) queryResult.getResult();

        try {
            cursor.moveToFirst();
            if (cursor == null)
                throw new Exception("");
            else if (cursor.getCount() == 0) {
                // An empty cursor yields an empty array, so the aligner finds no sums for any item
                // and treats all of them as having no sales.
                return new SparseArray<>();
            } else {
                // Convert moves to the first row itself, so the earlier moveToFirst skips nothing.
                return mConverter.Convert(cursor);
            }
        } finally {
            // The cursor is closed on every exit, after Convert has copied its values into the
            // models.
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public DeleteCommand[] constructDeleteQuery(Object... deleteParams) {
        return new DeleteCommand[0];
    }

    @Override
    public DbResult delete(Object... deleteParams) throws Exception {
        return null;
    }

    @Override
    public InsertCommand[] constructInsertQuery(Object... insertParams) {
        return new InsertCommand[0];
    }

    @Override
    public DbResult insert(Object... insertParams) throws Exception {
        return null;
    }

    @Override
    public UpdateCommand[] constructUpdateQuery(Object... insertParams) {
        return new UpdateCommand[0];
    }

    @Override
    public DbResult update(Object... updateParams) throws Exception {
        return null;
    }
}
