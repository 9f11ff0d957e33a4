/*
 * Plain holder for one damage-record detail: float qtya, string sttid and vehicleStockID, and a
 * float sales quantity, each with a getter and setter and no checks.
 */
package gr.mivilin.merchandizeClasses;

public class DamageRecordsDetail {
	private float qtya;
	private String sttid;
	private String vehicleStockID;
	/**
	 * Floats start at 0 and strings at null until set.
	 */
	private float SalesQtyForSpecificStiid;
	
	public float getQtya() {
		return qtya;
	}
	public void setQtya(float qtya) {
		this.qtya = qtya;
	}

	public String getSttid() {
		return sttid;
	}
	public void setSttid(String sttid) {
		this.sttid = sttid;
	}
	
	public float getSalesQtyForSpecificStiid() {
		return SalesQtyForSpecificStiid;
	}
	public void setSalesQtyForSpecificStiid(float salesQty) {
		this.SalesQtyForSpecificStiid = salesQty;
	}
	public String getVehicleStockID() {
		return vehicleStockID;
	}
	public void setVehicleStockID(String vehicleStockID) {
		this.vehicleStockID = vehicleStockID;
	}
	
	
}
