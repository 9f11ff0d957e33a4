/*
 * Declares read and write access to three BigDecimal stock quantities, sales, fresh and expired,
 * which StockModel implements.
 */
package gr.jalrafen.pocketbizengine.XVan.Stock.align.model;

import java.math.BigDecimal;

public interface IStockModel {


    public BigDecimal getSalesQty();

    public void setSalesQty(BigDecimal aSalesQty);

    public BigDecimal getFreshQty();

    public void setFreshQty(BigDecimal aFreshQty);

    public BigDecimal getExpiredQty();

    public void setExpiredQty(BigDecimal aExpiredQty);


}
