/*
 * Holds one vehicle stock row: a string id, an integer item id and the sales, fresh and expired
 * quantities that IStockModel requires. Every field is set by the constructor and can be replaced
 * by its setter; nothing is computed or checked.
 */
package gr.jalrafen.pocketbizengine.XVan.Stock.align.model;

import java.math.BigDecimal;

public class StockModel implements IStockModel {

    /**
     * The fields have no defaults, so any value passed as null stays null until a setter replaces
     * it.
     */
    private String mVehicleStockId;
    private Integer mStiId;
    private BigDecimal mSalesQty;
    private BigDecimal mFreshQty;
    private BigDecimal mExpiredQty;

    public StockModel(String aVehicleStockId, Integer aStiId, BigDecimal aSalesQty, BigDecimal aFreshQty, BigDecimal aExpiredQty) {
        mVehicleStockId = aVehicleStockId;
        mStiId = aStiId;
        mSalesQty = aSalesQty;
        mFreshQty = aFreshQty;
        mExpiredQty = aExpiredQty;
    }

    public String getVehicleStockId() {
        return mVehicleStockId;
    }

    public void setVehicleStockId(String aVehicleStockId) {
        mVehicleStockId = aVehicleStockId;
    }

    public Integer getStiId() {
        return mStiId;
    }

    public void setStiId(Integer aStiId) {
        mStiId = aStiId;
    }

    /**
     * The three quantity pairs from here on are the only members reachable through IStockModel;
     * the vehicle stock id and item id need the concrete type.
     */
    @Override
    public BigDecimal getSalesQty() {
        return mSalesQty;
    }

    @Override
    public void setSalesQty(BigDecimal aSalesQty) {
        mSalesQty = aSalesQty;
    }

    @Override
    public BigDecimal getFreshQty() {
        return mFreshQty;
    }

    @Override
    public void setFreshQty(BigDecimal aFreshQty) {
        mFreshQty = aFreshQty;
    }

    @Override
    public BigDecimal getExpiredQty() {
        return mExpiredQty;
    }

    @Override
    public void setExpiredQty(BigDecimal aExpiredQty) {
        mExpiredQty = aExpiredQty;
    }
}
