package gr.mivilin.merchandizeClasses;

/**
 * A media file given to the download manager: the download id, the media id of tblMedia and the path the file is
 * downloaded to. Kept in the preferences as JSON.
 */
public class EnqueuedFile {

	private long id;
	private int mediaId;
	private String fileName;

	public EnqueuedFile(long id, int mediaId, String fileName) {
		this.id = id;
		this.mediaId = mediaId;
		this.fileName = fileName;
	}

	public long getId() {
		return id;
	}

	public int getMediaId() {
		return mediaId;
	}

	public String getFileName() {
		return fileName;
	}
}
