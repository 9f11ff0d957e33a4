/*
 * Records one failed row from a synchronization: the table, its primary-key field and value, the
 * failure reason, the SynchronizationObject in use and the row id. It also keeps display state,
 * such as whether the error details are open or the upload button is hidden. The constructor fills
 * the identifying fields; the file path, error message and type are set later through setters.
 */
package gr.mivilin.merchandizeClasses;

import java.io.Serializable;

public class SyncErrorObject implements Serializable {

	/**
	 * This class is created for the Syncronizations errors 
	 */
	private static final long serialVersionUID = 1L;
	private String tableName = null;
	private String pk_field = null;
	private String id = null;
	private String failure_reason = null;
	/**
	 * Not set by the constructor, so it stays null until setFilePath runs; getFileName handles
	 * that null.
	 */
	private String file_path = null;
	private SynchronizationObject synchronizationObject = null;
	private boolean is_error_details_open = false;
	/**
	 * -1 is only the declared default; the constructor always replaces it with its argument.
	 */
	private int rowid = -1;
	private boolean hide_upload_button = false;
	private int type = 0;
	private String error_message = null;


	/**
	 * Must be called to create the object
	 * @param tableName
	 * @param pk_field
	 * @param id
	 * @param failure_reason
	 * @param synchronizationObject
	 * @param rowid
	 */
	public SyncErrorObject(String tableName,String pk_field,String id,String failure_reason,SynchronizationObject synchronizationObject,int rowid)
	{
		this.tableName = tableName;
		this.pk_field = pk_field;
		this.id = id;
		this.failure_reason = failure_reason;
		this.synchronizationObject = synchronizationObject;
		this.rowid = rowid;
		// These three lines repeat the field defaults, so every new object starts with type 0 and
		// both flags false.
		this.type = 0;
		this.is_error_details_open = false;
		this.hide_upload_button = false;
	}

	public String getErrorMessage()
	{
		return this.error_message;
	}
	
	public void setErrorMessage(String error_message)
	{
		this.error_message = error_message;
	}
	
	public boolean getHideUploadButton()
	{
		return this.hide_upload_button;
	}

	public void setHideUploadButton(boolean hide_upload_button)
	{
		this.hide_upload_button = hide_upload_button;
	}

	public boolean getIsErrorDetailsOpen()
	{
		return this.is_error_details_open;
	}

	public void setIsErrorDetailsOpen(boolean is_error_details_open)
	{
		this.is_error_details_open = is_error_details_open;
	}

	public int getRowID()
	{
		return this.rowid;
	}

	public void setRowID(int rowid)
	{
		this.rowid = rowid;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getPKField()
	{
		return pk_field;
	}


	public String getId()
	{
		return id;
	}

	public String getFailureReason()
	{
		return failure_reason;
	}

	public SynchronizationObject getSynchronizationObject()
	{
		return synchronizationObject;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getFilePath()
	{
		return file_path;
	}

	public void setFilePath(String file_path)
	{
		this.file_path = file_path;
	}

	/**
	 * Returns the part of the file path after the last "/", or "" when there is no path
	 */
	public String getFileName()
	{
		if (file_path == null)
		{
			return "";
		}

		// lastIndexOf gives -1 when there is no slash, so pos becomes 0 and the whole path is
		// returned. For "/data/img/p1.jpg" the last slash is at index 9, so pos is 10 and the
		// result is "p1.jpg". A path ending in "/" gives "".
		int pos = file_path.lastIndexOf("/") + 1;
		return file_path.substring(pos,file_path.length());
	}
}
