/*
 * Holds the connection, login, device and version data for one replication session and turns each
 * server call into a SyncResult. Each public call hands this object to a DatabaseFunctions method,
 * which makes the HTTP request. A reply with no error and status 200 goes to an
 * HttpResponseProcessor built from the activity's application context, and its ConversionResult
 * becomes the SyncResult's result or error message. Anything else becomes an error taken from the
 * HTTP result. The URL, connection string, replid, replType and version fields are set only
 * through setters.
 */
package gr.mivilin.merchandizeClasses;

import android.app.Activity;
import android.app.ProgressDialog;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.HttpResponseProcessor;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class SynchronizationObject implements Serializable {

  /**
   * This class is used for all the data needed for the synchronization
   */
  private static final long serialVersionUID = 1L;

  /**
   * Stays null until one of the setWebServiceUrl overloads runs; the constructor does not set it.
   */
  private URL webServiceUrl;
  private String connectionString;
  private int companyID;
  /**
   * Username and password are plain strings and, since the class is Serializable, travel with the
   * object whenever it is serialized.
   */
  private String username;
  private String password;
  private String slmid;
  /**
   * replid, replType, _maxUv and the four version fields are not touched by the constructor, so
   * they read 0 until their setters are called.
   */
  private int replid;
  private int replType;
  private String connectionType;
  private long _maxUv;
  private long schemaVersion;
  private long DBVersion;
  private long UploadDBVersion;
  private long BlobDBVersion;
  private int InitCompleted;
  private String extraData;

  /**
   * Device and program details come in through the constructor; inside this class only their
   * getters and setters read or write them.
   */
  private String phoneImei;
  private String simCardSN;
  private String platform;
  private String osVersion;
  private String programVersion;

  public URL getWebServiceUrl() {
    return webServiceUrl;
  }

  public void setWebServiceUrl(URL webServiceUrl) {
    this.webServiceUrl = webServiceUrl;
  }

  /**
   * Parses the string. On a MalformedURLException it prints the stack trace, returns false and
   * leaves the earlier URL in place, so callers must check the result. For example, "not a url"
   * returns false and getWebServiceUrl() still gives the old value, which is null on a fresh
   * object.
   */
  public boolean setWebServiceUrl(String webServiceUrl) {
    try {
      this.webServiceUrl = new URL(webServiceUrl);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  public String getConnectionString() {
    return connectionString;
  }

  public void setConnectionString(String connectionString) {
    this.connectionString = connectionString;
  }

  public int getCompanyID() {
    return companyID;
  }

  public void setCompanyID(int companyID) {
    this.companyID = companyID;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getSlmid() {
    return slmid;
  }

  public void setSlmid(String slmid) {
    this.slmid = slmid;
  }

  public int getReplType() {
    return replType;
  }

  public void setReplType(int replType) {
    this.replType = replType;
  }

  public String getConnectionType() {
    return connectionType;
  }

  public void setConnectionType(String connectionType) {
    this.connectionType = connectionType;
  }

  public String getPhoneImei() {
    return phoneImei;
  }

  public void setPhoneImei(String phoneImei) {
    this.phoneImei = phoneImei;
  }

  public String getSimCardSN() {
    return simCardSN;
  }

  public void setSimCardSN(String simCardSN) {
    this.simCardSN = simCardSN;
  }

  public int getReplid() {
    return replid;
  }

  public void setReplid(int replid) {
    this.replid = replid;
  }

  public long getMaxUv() {
    return _maxUv;
  }

  public void setMaxUv(long _MaxUv) {
    this._maxUv = _MaxUv;
  }

  public String getPlatform() {
    return platform;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  public String getOSVersion() {
    return osVersion;
  }

  public void setOSVersion(String OSVersion) {
    this.osVersion = OSVersion;
  }

  public String getProgramVersion() {
    return programVersion;
  }

  public void setProgramVersion(String programVersion) {
    this.programVersion = programVersion;
  }

  public long getSchemaVersion() {
    return schemaVersion;
  }

  public void setSchemaVersion(long schemaVersion) {
    this.schemaVersion = schemaVersion;
  }

  public long getDbVersion() {
    return DBVersion;
  }

  public void setDBVersion(long dBVersion) {
    this.DBVersion = dBVersion;
  }

  public long getUploadDbVersion() {
    return UploadDBVersion;
  }

  public void setUploadDBVersion(long uploadDBVersion) {
    this.UploadDBVersion = uploadDBVersion;
  }

  public long getBlobDbVersion() {
    return BlobDBVersion;
  }

  public void setBlobDBVersion(long blobDBVersion) {
    this.BlobDBVersion = blobDBVersion;
  }

  public int getInitCompleted() {
    return InitCompleted;
  }

  public void setInitCompleted(int initCompleted) {
    this.InitCompleted = initCompleted;
  }

  public String getExtraData() {
    return extraData;
  }

  public void setExtraData(String extraData) {
    this.extraData = extraData;
  }

  /**
   * Selects the call in replicationAction. SEND_DATA and END have no case there; sending and
   * ending are done by SendData and EndReplication, which take extra arguments.
   */
  public enum WebServiceActions {
    START,
    SEND_DATA,
    SCHEMA_CHANGES,
    GET_TABLES,
    GET_DATA,
    GET_UPLOAD_DATA,
    GET_BLOB_DATA,
    END
  }

  /**
   * @param new_companyID
   * @param new_username
   * @param new_password
   * @param new_slmid
   * @param new_connection_type
   * @param new_phoneImei
   * @param new_simCardSN
   * @param new_platform
   * @param new_osVersion
   * @param new_programVersion
   */
  public SynchronizationObject(int new_companyID, String new_username, String new_password, String new_slmid, String new_connection_type, String new_phoneImei, String new_simCardSN, String new_platform, String new_osVersion, String new_programVersion) {
    // Copies only identity and device details; the URL, connection string, replid, replType,
    // versions and extra data must be set afterward through setters.
    companyID = new_companyID;
    username = new_username;
    password = new_password;
    slmid = new_slmid;
    this.connectionType = new_connection_type;
    phoneImei = new_phoneImei;
    simCardSN = new_simCardSN;
    platform = new_platform;
    osVersion = new_osVersion;
    programVersion = new_programVersion;
  }

  /**
   * Shared body of the six parameterless calls. It picks a DatabaseFunctions method by action,
   * then applies the status check and conversion. Every branch passes this object, so the call
   * sees the current field values; START is the only branch that does not also get the activity.
   */
  private SyncResult replicationAction(WebServiceActions webServiceAction, Activity oActivity, ProgressDialog progress) {
    SyncResult syncResult = new SyncResult();
    // This default object is kept only for an action without a case, and none of the public
    // wrappers here pass such an action.
    HttpResponseResult httpResponseResult = new HttpResponseResult();
    switch (webServiceAction) {
      // Start the replication
      case START: {
        httpResponseResult = DatabaseFunctions.callStartReplication(this);
      }
      break;
      // Get the schema changes
      case SCHEMA_CHANGES: {
        httpResponseResult = DatabaseFunctions.callGetSchemaChanges(this, oActivity);
      }
      break;
      //Get tables for upload 
      case GET_TABLES: {
        httpResponseResult = DatabaseFunctions.callGetTables(this, oActivity);
      }
      break;
      // Get the data
      case GET_DATA: {
        httpResponseResult = DatabaseFunctions.callGetData(this, oActivity);
      }
      break;
      // Get the upload tables data
      case GET_UPLOAD_DATA: {
        httpResponseResult = DatabaseFunctions.callGetUploadData(this, oActivity);
      }
      break;
      // Get the blob data
      case GET_BLOB_DATA: {
        httpResponseResult = DatabaseFunctions.callGetBlobData(this, oActivity);
      }
      break;
    }

    // Check if an error was occurred and also if it was different than 200
    if (!httpResponseResult.getErrorOccured() && httpResponseResult.getHttpStatusCode() == 200) {
      // Get the return value
      HttpResponseProcessor httpResponseProcessor = new HttpResponseProcessor(new CoreDatabaseProperties(oActivity.getApplicationContext()));
      // The processor is built anew on each call from the application context. Its return value is
      // cast to ConversionResult, so a return of any other type would throw ClassCastException
      // here.
      ConversionResult result = (ConversionResult) httpResponseProcessor.processHttpResponseResultReturnResult(oActivity, progress, httpResponseResult);

      // Check if an error was occurred
      if (result.getErrorOccured()) {
        // A processing error sets the flag and message and leaves the result unset.
        syncResult.setErrorOccured(true);
        syncResult.setErrorMessage(result.getErrorMessage());
      } else {
        syncResult.setResult(result.getResult());
      }
    } else {
      // Reached on a transport error or on any status other than 200, e.g. 500 with no error flag;
      // either way the message is taken from the HTTP result.
      syncResult.setErrorOccured(true);
      syncResult.setErrorMessage(httpResponseResult.getErrorMessage());
    }

    return syncResult;
  }

  /**
   * Each wrapper only fixes the action. Failures reported by the HTTP layer or the processor come
   * back in the SyncResult's flag and message.
   */
  public SyncResult StartReplication(Activity oActivity, ProgressDialog progress) {
    return replicationAction(WebServiceActions.START, oActivity, progress);
  }

  public SyncResult GetSchemaChanges(Activity oActivity, ProgressDialog progress) {
    return replicationAction(WebServiceActions.SCHEMA_CHANGES, oActivity, progress);
  }

  public SyncResult GetTables(Activity oActivity, ProgressDialog progress) {
    return replicationAction(WebServiceActions.GET_TABLES, oActivity, progress);
  }

  public SyncResult GetData(Activity oActivity, ProgressDialog progress) {
    return replicationAction(WebServiceActions.GET_DATA, oActivity, progress);
  }

  public SyncResult GetUploadTablesData(Activity oActivity, ProgressDialog progress) {
    return replicationAction(WebServiceActions.GET_UPLOAD_DATA, oActivity, progress);
  }

  public SyncResult GetBlobData(Activity oActivity, ProgressDialog progress) {
    return replicationAction(WebServiceActions.GET_BLOB_DATA, oActivity, progress);
  }

  /**
   * Sends data as XML String to the server and returns the result
   *
   * @param data
   */
  public SyncResult SendData(Activity oActivity, ProgressDialog progress, String data) {
    SyncResult syncResult = new SyncResult();
    HttpResponseResult httpResponseResult = new HttpResponseResult();

    httpResponseResult = DatabaseFunctions.callSendData(this, oActivity, data);

    // Check if an error was occurred and also if it was different than 200
    if (!httpResponseResult.getErrorOccured() && httpResponseResult.getHttpStatusCode() == 200) {
      // Get the return value
      HttpResponseProcessor httpResponseProcessor = new HttpResponseProcessor(new CoreDatabaseProperties(oActivity.getApplicationContext()));
      ConversionResult result = (ConversionResult) httpResponseProcessor.processHttpResponseResultReturnResult(oActivity, progress, httpResponseResult);

      // Check if an error was occurred
      if (result.getErrorOccured()) {
        syncResult.setErrorOccured(true);
        syncResult.setErrorMessage(result.getErrorMessage());
      } else {
        syncResult.setResult(result.getResult());
      }
    } else {
      syncResult.setErrorOccured(true);
      syncResult.setErrorMessage(httpResponseResult.getErrorMessage());
    }

    return syncResult;
  }

  /**
   * Sends blob data as XML String to the server and returns the result
   *
   * @param data
   */
  public SyncResult SendBlobData(Activity oActivity, ProgressDialog progress, String data) {
    SyncResult syncResult = new SyncResult();
    HttpResponseResult httpResponseResult = new HttpResponseResult();

    httpResponseResult = DatabaseFunctions.callSendBlobData(this, oActivity, data);

    // Check if an error was occurred and also if it was different than 200
    if (!httpResponseResult.getErrorOccured() && httpResponseResult.getHttpStatusCode() == 200) {
      // Get the return value
      HttpResponseProcessor httpResponseProcessor = new HttpResponseProcessor(new CoreDatabaseProperties(oActivity.getApplicationContext()));
      ConversionResult result = (ConversionResult) httpResponseProcessor.processHttpResponseResultReturnResult(oActivity, progress, httpResponseResult);

      // Check if an error was occurred
      if (result.getErrorOccured()) {
        syncResult.setErrorOccured(true);
        syncResult.setErrorMessage(result.getErrorMessage());
      } else {
        syncResult.setResult(result.getResult());
      }
    } else {
      syncResult.setErrorOccured(true);
      syncResult.setErrorMessage(httpResponseResult.getErrorMessage());
    }

    return syncResult;
  }

  /**
   * Sends blob data as XML String, as batch, to the server and returns the result
   *
   * @param oActivity
   * @param progress
   * @param data
   * @param batchNo
   * @param totalBacthes
   * @param lower_range
   * @param maxrange
   */
  public SyncResult SendBlobDataOfflineBatch(Activity oActivity, ProgressDialog progress, String data, int batchNo, int totalBacthes, int lower_range, int maxrange) {
    SyncResult syncResult = new SyncResult();
    HttpResponseResult httpResponseResult = new HttpResponseResult();

    httpResponseResult = DatabaseFunctions.callSendBlobDataOfflineBatch(this, oActivity, data, batchNo, totalBacthes, lower_range, maxrange);

    // Check if an error was occurred and also if it was different than 200
    if (!httpResponseResult.getErrorOccured() && httpResponseResult.getHttpStatusCode() == 200) {
      // Get the return value
      HttpResponseProcessor httpResponseProcessor = new HttpResponseProcessor(new CoreDatabaseProperties(oActivity.getApplicationContext()));
      ConversionResult result = (ConversionResult) httpResponseProcessor.processHttpResponseResultReturnResult(oActivity, progress, httpResponseResult);

      // Check if an error was occurred
      if (result.getErrorOccured()) {
        syncResult.setErrorOccured(true);
        syncResult.setErrorMessage(result.getErrorMessage());
      } else {
        syncResult.setResult(result.getResult());
      }
    } else {
      syncResult.setErrorOccured(true);
      syncResult.setErrorMessage(httpResponseResult.getErrorMessage());
    }

    return syncResult;
  }


  /**
   * Get New range for table
   *
   * @param tableName
   */
  public SyncResult GetNewRangeForTable(Activity oActivity, ProgressDialog progress, String tableName) {
    SyncResult syncResult = new SyncResult();
    HttpResponseResult httpResponseResult = new HttpResponseResult();

    httpResponseResult = DatabaseFunctions.callGetNewRange(this, oActivity, tableName);

    // Check if an error was occurred and also if it was different than 200
    if (!httpResponseResult.getErrorOccured() && httpResponseResult.getHttpStatusCode() == 200) {
      // Get the return value
      HttpResponseProcessor httpResponseProcessor = new HttpResponseProcessor(new CoreDatabaseProperties(oActivity.getApplicationContext()));
      ConversionResult result = (ConversionResult) httpResponseProcessor.processHttpResponseResultReturnResult(oActivity, progress, httpResponseResult);

      // Check if an error was occurred
      if (result.getErrorOccured()) {
        syncResult.setErrorOccured(true);
        syncResult.setErrorMessage(result.getErrorMessage());
      } else {
        syncResult.setResult(result.getResult());
      }
    } else {
      syncResult.setErrorOccured(true);
      syncResult.setErrorMessage(httpResponseResult.getErrorMessage());
    }

    return syncResult;
  }

  /**
   * Ends the replication on the server and returns the result
   *
   * @param syncResultI
   */
  public SyncResult EndReplication(Activity oActivity, ProgressDialog progress, SyncResult syncResultI) {
    SyncResult syncResult = new SyncResult();
    HttpResponseResult httpResponseResult = new HttpResponseResult();

    httpResponseResult = DatabaseFunctions.callEndReplication(this, oActivity, syncResultI);

    // Check if an error was occurred and also if it was different than 200
    if (!httpResponseResult.getErrorOccured() && httpResponseResult.getHttpStatusCode() == 200) {
      // Get the return value
      HttpResponseProcessor httpResponseProcessor = new HttpResponseProcessor(new CoreDatabaseProperties(oActivity.getApplicationContext()));
      ConversionResult result = (ConversionResult) httpResponseProcessor.processHttpResponseResultReturnResult(oActivity, progress, httpResponseResult);

      // Check if an error was occurred
      if (result.getErrorOccured()) {
        syncResult.setErrorOccured(true);
        syncResult.setErrorMessage(result.getErrorMessage());
      } else {
        syncResult.setResult(result.getResult());
      }
    } else {
      syncResult.setErrorOccured(true);
      syncResult.setErrorMessage(httpResponseResult.getErrorMessage());
    }

    return syncResult;
  }


}
