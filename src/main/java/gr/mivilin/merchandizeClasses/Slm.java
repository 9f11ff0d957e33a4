/*
 * Serializable holder for one Slm record: an id, a code, a name, a kms start value, a type and a
 * must-change-password value, read and written through plain getters and setters.
 */
package gr.mivilin.merchandizeClasses;

public class Slm implements java.io.Serializable {
	
	private String mSlmId = "";
	private String mSlmCode = "";
	private String mSlmName = "";
	/**
	 * The int fields start at -1 and the strings at "", so an object whose setters were never
	 * called can be told apart from one holding a stored 0 or a real value.
	 */
	private int mKmsStart = -1;
	private int mSlmType = -1;
	private int mMustChangePassword = -1;

	public void setSlmid(String slmid) {
		this.mSlmId = slmid;
	}

	public String getSlmid() {
		return mSlmId;
	}

	public void setSlmcode(String slmcode) {
		this.mSlmCode = slmcode;
	}

	public String getSlmCode() {
		return mSlmCode;
	}
	
	public void setSlmname(String slmname) {
		this.mSlmName = slmname;
	}

	public String getSlmname() {
		return mSlmName;
	}

	public int getKmsStart() {
		return mKmsStart;
	}

	public void setKmsStart(int mKmsStart) {
		this.mKmsStart = mKmsStart;
	}

	public int getSlmType() {
		return mSlmType;
	}

	public void setSlmType(int mSlmType) {
		this.mSlmType = mSlmType;
	}

	public int getMustChangePassword() {
		return mMustChangePassword;
	}

	public void setMustChangePassword(int mustChangePassword) {
		this.mMustChangePassword = mustChangePassword;
	}
}
