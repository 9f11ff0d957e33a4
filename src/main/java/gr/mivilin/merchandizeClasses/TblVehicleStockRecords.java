/*
 * Holds one vehicle stock record: its id, an stiid, a wrhid, a line number, load, sales, return,
 * fresh, reserved and expired quantities, and a processed flag. The constructor sets the three
 * object fields to null; the float and int fields start at 0 and the flag at false. Getters and
 * setters copy values in and out with no checks.
 */
package gr.mivilin.merchandizeClasses;

public class TblVehicleStockRecords {
	private String vehicleStockID;
	private String stiid;
	/**
	 * Integer rather than int, so null can mean no wrhid; unboxing a null getWrhid result into an
	 * int throws NullPointerException.
	 */
	private Integer wrhid;
	private float LoadQty;
	private float SalesQty;
	private int LineNumber;
	private float ReturnQty;
	private float FreshQty;
	private float ReservedQty;
	private float ExpiredQty;
	private boolean isProccessed;
	
	public TblVehicleStockRecords(){
		this.vehicleStockID = null;
		this.stiid = null;
		this.wrhid = null;
	}
	
	public void setVehicleStockID(String vehicleStockID) {
		this.vehicleStockID = vehicleStockID;
	}

	public String getVehicleStockID() {
		return vehicleStockID;
	}

	public void setStiid(String stiid) {
		this.stiid = stiid;
	}

	public String getStiid() {
		return stiid;
	}

	public void setWrhid(Integer wrhid) {
		this.wrhid = wrhid;
	}

	public Integer getWrhid() {
		return wrhid;
	}

	public void setLoadQty(float loadQty) {
		LoadQty = loadQty;
	}

	public float getLoadQty() {
		return LoadQty;
	}

	public void setSalesQty(float salesQty) {
		SalesQty = salesQty;
	}

	public float getSalesQty() {
		return SalesQty;
	}

	public void setLineNumber(int lineNumber) {
		LineNumber = lineNumber;
	}

	public int getLineNumber() {
		return LineNumber;
	}

	public void setReturnQty(float returnQty) {
		ReturnQty = returnQty;
	}

	public float getReturnQty() {
		return ReturnQty;
	}

	public void setFreshQty(float freshQty) {
		FreshQty = freshQty;
	}

	public float getFreshQty() {
		return FreshQty;
	}

	public void setReservedQty(float reservedQty) {
		ReservedQty = reservedQty;
	}

	public float getReservedQty() {
		return ReservedQty;
	}
	
	public void setIsProcessed(boolean _isProccessed){
		this.isProccessed = _isProccessed;
	}
	
	public boolean getIsProcessed(){
		return isProccessed;
	}

	public void setExpiredQty(float _ExpiredQty) {
		ExpiredQty = _ExpiredQty;
	}
	
	public float getExpiredQty() {
		return ExpiredQty;
	}
}
