package gr.mivilin.usecase.sync.process.models;

/**
 * The file of a tblDocImages row that is sent as a blob: its path, extension and mime type.
 */
public class BlobDataInfo {
    private String mDocImagePathName;
    private String mFileExtension;
    private String mMimeType;

    public String getDocImagePathName() {
        return mDocImagePathName;
    }

    public void setDocImagePathName(String docImagePathName) {
        mDocImagePathName = docImagePathName;
    }

    public void setFileExtension(String fileExtension) {
        mFileExtension = fileExtension;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }
}
