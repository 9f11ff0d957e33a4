package gr.mivilin.merchandizeClasses;

import java.io.File;
import java.io.Serializable;

/**
 * A media file of a customer: a media of tblMedia (mediaID) and/or a local document image (docImageId). The ids are
 * "0" when not set.
 */
public class CustomerMediaFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mediaID = "0";
	private int isLocalFile;
	private String fileName;
	private String URI;
	private String docImageId = "0";
	private File mediaFile;
	private String fileType;
	private String dateModified;
	private String description;
	private boolean downloaded;

	public String getMediaID() {
		return mediaID;
	}

	public void setMediaID(String mediaID) {
		this.mediaID = mediaID;
	}

	public int getIsLocalFile() {
		return isLocalFile;
	}

	public void setIsLocalFile(int isLocalFile) {
		this.isLocalFile = isLocalFile;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getURI() {
		return URI;
	}

	public void setURI(String URI) {
		this.URI = URI;
	}

	public String getDocImageId() {
		return docImageId;
	}

	public void setDocImageId(String docImageId) {
		this.docImageId = docImageId;
	}

	public File getMediaFile() {
		return mediaFile;
	}

	public void setMediaFile(File mediaFile) {
		this.mediaFile = mediaFile;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getDateModified() {
		return dateModified;
	}

	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
