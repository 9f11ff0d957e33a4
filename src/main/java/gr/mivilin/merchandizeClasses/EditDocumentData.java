/*
 * Holds an invmasterid, an sdtupdqty string and two flags, replicated and printed, set either all
 * at once by the four-argument constructor or one by one through setters.
 */
package gr.mivilin.merchandizeClasses;

public class EditDocumentData {
	private String invmasterid;
	/**
	 * sdtupdqty is kept as a String, not a number.
	 */
	private String sdtupdqty;
	private boolean isReplicated;
	private boolean isPrinted;
	
	public EditDocumentData(String _invmasterid, String _sdtupdqty, boolean _isReplicated, boolean _isPrinted){
		this.invmasterid = _invmasterid;
		this.sdtupdqty = _sdtupdqty;
		this.isReplicated = _isReplicated;
		this.isPrinted = _isPrinted;
	}
	
	/**
	 * Leaves both strings null and both flags false until the setters run.
	 */
	public EditDocumentData(){
	}
	
	public String getInvmasterid() {
		return invmasterid;
	}
	public void setInvmasterid(String _invmasterid) {
		this.invmasterid = _invmasterid;
	}
	public String getSdtupdqty() {
		return sdtupdqty;
	}
	public void setSdtupdqty(String _sdtupdqty) {
		this.sdtupdqty = _sdtupdqty;
	}

	public boolean getIsReplicated() {
		return isReplicated;
	}

	public void setIsReplicated(boolean _isReplicated) {
		this.isReplicated = _isReplicated;
	}
	
	public boolean getIsPrinted() {
		return isPrinted;
	}

	public void setIsPrinted(boolean _isPrinted) {
		this.isPrinted = _isPrinted;
	}
	
}
