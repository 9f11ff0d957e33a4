/*
 * Picks the alignment implementation from the XVan flag given at construction. When the flag is
 * set, it builds an XVanStockAlignment from the stored gateway, loading and unloading document
 * type ids and warehouse id. Otherwise it returns a SalesStockAlignment that does nothing.
 */
package gr.jalrafen.pocketbizengine.XVan.Stock.align;

import gr.jalrafen.pocketbiz.databaselayer.gateway.IDbGateway;

public class StockAlignmentFactory {
    private boolean mXVan;
    private IDbGateway mGateway;
    private String mUnloadingXDTID;
    private String mLoadingXDTID;
    private String mWrhid;

    public StockAlignmentFactory(boolean xVan, IDbGateway gateway, String loadingXDTID, String unloadingXDTID, String wrhid ) {
        this.mXVan = xVan;
        this.mGateway = gateway;
        this.mUnloadingXDTID = unloadingXDTID;
        this.mLoadingXDTID = loadingXDTID;
        this.mWrhid = wrhid;
    }

    public IStockAlignment create() {
        if(mXVan) return new XVanStockAlignment(mGateway, mLoadingXDTID, mUnloadingXDTID, mWrhid);
        return new SalesStockAlignment();
    }
}
