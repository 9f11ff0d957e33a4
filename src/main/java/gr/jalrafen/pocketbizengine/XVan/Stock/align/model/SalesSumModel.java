/*
 * Holds summed quantities for one item id: a standard quantity, a fresh quantity and an expired
 * quantity, each a BigDecimal, with a setter for every field.
 */
package gr.jalrafen.pocketbizengine.XVan.Stock.align.model;

import java.math.BigDecimal;

public class SalesSumModel {

    /**
     * The zero defaults are overwritten by the constructor, the only constructor, so a null
     * argument leaves its field null rather than zero.
     */
    private BigDecimal mSumStdQtyA = BigDecimal.ZERO;
    private BigDecimal mSumFreshQty = BigDecimal.ZERO;
    private BigDecimal mSumExpiredQty = BigDecimal.ZERO;
    private Integer mStiId = 0;

    /**
     * Arguments are stored as given, with no checks and no arithmetic.
     */
    public SalesSumModel(BigDecimal aSumStdQtyA, BigDecimal aSumFreshQty, BigDecimal aSumExpiredQty, Integer aStiId) {
        mSumStdQtyA = aSumStdQtyA;
        mSumFreshQty = aSumFreshQty;
        mSumExpiredQty = aSumExpiredQty;
        mStiId = aStiId;
    }

    public BigDecimal getSumStdQtyA() {
        return mSumStdQtyA;
    }

    public void setSumStdQtyA(BigDecimal aSumStdQtyA) {
        mSumStdQtyA = aSumStdQtyA;
    }

    public BigDecimal getSumFreshQty() {
        return mSumFreshQty;
    }

    public void setSumFreshQty(BigDecimal aSumFreshQty) {
        mSumFreshQty = aSumFreshQty;
    }

    public BigDecimal getSumExpiredQty() {
        return mSumExpiredQty;
    }

    public void setSumExpiredQty(BigDecimal aSumExpiredQty) {
        mSumExpiredQty = aSumExpiredQty;
    }

    public Integer getStiId() {
        return mStiId;
    }

    public void setStiId(Integer aStiId) {
        mStiId = aStiId;
    }
}
