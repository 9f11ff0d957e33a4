package gr.mivilin.merchandizeClasses;

/**
 * Pairs the value to store with the text shown to the user. Both may be null.
 */
public class RCSqlItem {
	
	private String mStoreValue;
	private String mDisplayValue;
	
	
	
	/**
	 * @return the storeValue
	 */
	
	public String getStoreValue() {
		return mStoreValue;
	}
	/**
	 * @param storeValue the storeValue to set
	 */
	public void setStoreValue(String storeValue) {
		this.mStoreValue = storeValue;
	}
	/**
	 * @return the displayValue
	 */
	public String getDisplayValue() {
		return mDisplayValue;
	}
	/**
	 * @param displayValue the displayValue to set
	 */
	public void setDisplayValue(String displayValue) {
		this.mDisplayValue = displayValue;
	}
	
	public RCSqlItem(String storeValue, String displayValue){
		
		this.mStoreValue = storeValue;
		this.mDisplayValue = displayValue;
	}
}
