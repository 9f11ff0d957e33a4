/*
 * Holds one media record as a mutable bean, with a getter and setter per field and no validation,
 * so unset fields keep Java's defaults of 0 and null.
 */
package gr.mivilin.usecase.sync.process.database.models;

public class TblMediaRow {
	
	private int mMediaId;
	private String mFileName;
	private long mFileSize;
	/**
	 * Kept as a short rather than a boolean; the accessors pass any value through unchanged, so
	 * the code here does not limit it to 0 or 1.
	 */
	private short isLocalfile;
	private String mUri;
	private short mDownloaded;
	/**
	 * Held as plain text, so no date parsing or format check happens here.
	 */
	private String mDateModified;
	private String mFileType;

	public int getMediaId() {
		return mMediaId;
	}

	public void setMediaId(int mMediaId) {
		this.mMediaId = mMediaId;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long mFileSize) {
		this.mFileSize = mFileSize;
	}

	public short getIsLocalfile() {
		return isLocalfile;
	}

	public void setIsLocalfile(short isLocalfile) {
		this.isLocalfile = isLocalfile;
	}

	public String getUri() {
		return mUri;
	}

	public void setUri(String mUri) {
		this.mUri = mUri;
	}

	public short getDownloaded() {
		return mDownloaded;
	}

	public void setDownloaded(short mDownloaded) {
		this.mDownloaded = mDownloaded;
	}

	public String getDateModified() {
		return mDateModified;
	}

	public void setDateModified(String mDateModified) {
		this.mDateModified = mDateModified;
	}

	public String getFileType() {
		return mFileType;
	}

	public void setFileType(String mFileType) {
		this.mFileType = mFileType;
	}
}
