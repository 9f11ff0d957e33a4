/*
 * Holds one barcode scanning setup as a serializable object: a scanning type, a barcode string, an
 * asset tag and two int flags. Each one is read and written through a plain getter and setter, and
 * no setter checks what it is given.
 */
package gr.mivilin.merchandizeClasses;

import java.io.Serializable;

public class BarcodeScanningTypeObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int barcode_scanning_type;
	private String fa_barcode;
	private String asset_tag;
	private int allow_other_fixed_asset;
	private int check_one_barcode;
	
	/**
	 * Ints start at -1 and strings at empty rather than 0 and null, so the string getters return
	 * non-null before any setter runs.
	 */
	public BarcodeScanningTypeObject() {
		barcode_scanning_type = -1;
		fa_barcode = "";
		asset_tag = "";
		allow_other_fixed_asset = -1;
		check_one_barcode = -1;
	}
	
	public int getBarcodeScanningType() {
		return barcode_scanning_type;
	}
	
	public void setBarcodeScanningType(int scanning_type) {
		barcode_scanning_type = scanning_type;
	}
	
	public String getFABarcode() {
		return fa_barcode;
	}
	
	public void setFABarcode(String barcode) {
		fa_barcode = barcode;
	}
	
	public String getAssetTag() {
		return asset_tag;
	}
	
	public void setAssetTag(String tag) {
		asset_tag = tag;
	}
	
	public int getAllowOtherFixedAsset() {
		return allow_other_fixed_asset;
	}
	
	public void setAllowOtherFixedAsset(int allowOtherFixedAsset) {
		this.allow_other_fixed_asset = allowOtherFixedAsset;
	}
	
	public int getCheckOneBarcode() {
		return check_one_barcode;
	}
	
	public void setCheckOneBarcode(int barcode) {
		check_one_barcode = barcode;
	}
	
}
