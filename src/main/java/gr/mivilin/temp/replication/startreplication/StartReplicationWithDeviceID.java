/*
 * Sends the StartReplicationWithExtraDataDevice call with fifteen named fields to the URL kept in
 * the shared preferences. The field names and values are built as two parallel arrays. The sync
 * settings come from the SynchronizationObject, the application version from the session
 * parameters, and the device ID from the application singleton.
 */
package gr.mivilin.temp.replication.startreplication;

import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StartReplicationWithDeviceID implements IStartReplication {

	private final boolean WRITE_COMMUNICATION_FILE_LOG      = false;
	private final String  WEB_SERVICE_METHOD                = "StartReplicationWithExtraDataDevice";

	/**
	 * Supplies every request value except LocalTime, ApplicationVersion and DeviceID; it is read
	 * each time getValues runs, not copied when the object is built.
	 */
	private SynchronizationObject   synchronizationObject;

	public StartReplicationWithDeviceID(SynchronizationObject synchronizationObject) {

		this.synchronizationObject      = synchronizationObject;
		
	}

	@Override
	public HttpResponseResult startReplication() {

		// The two arrays are paired by index, so getParameters()[i] names getValues()[i];
		// reordering one without the other sends values under the wrong names.
		return DatabaseFunctions.executeHttpRequest(false,
                                                    SharedPreferencesManager.getInstance().getURL(),
                                                    WEB_SERVICE_METHOD,
													getParameters(),
													getValues());

	}

	private String[] getParameters() {

		// The size must equal the values array size of 15, one slot per named field.
		String [] parameters = new String [15];

		parameters[0]  = "CompanyID";
		parameters[1]  = "UserName";
		parameters[2]  = "Password";
		parameters[3]  = "Slmid";
		parameters[4]  = "ReplicationType";
		parameters[5]  = "ConnectionType";
		parameters[6]  = "PhoneIMEI";
		parameters[7]  = "SIMCardSN";
		parameters[8]  = "LocalTime";
		parameters[9]  = "Platform";
		parameters[10] = "OsVersion";
		parameters[11] = "ProgramVersion";
		parameters[12] = "ExtraData";
        parameters[13] = "ApplicationVersion";
		parameters[14] = "DeviceID";

		return parameters;
	}

	private Object[] getValues() {

		// LocalTime is sent as UTC in the form yyyy-MM-dd HH:mm:ss, not in the device's zone; the
		// fixed UK locale keeps the digit and field format the same whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date serverLocalTime = new Date();

		// Fetched on each call, and used only for the ApplicationVersion field.
		ISessionParams sessionParams = SessionParamsProvider.provide();

		Object [] values = new Object [15];

		values[0]  = synchronizationObject.getCompanyID();
		values[1]  = synchronizationObject.getUsername();
		values[2]  = synchronizationObject.getPassword();
		values[3]  = synchronizationObject.getSlmid();
		values[4]  = synchronizationObject.getReplType();
		values[5]  = synchronizationObject.getConnectionType();
		values[6]  = synchronizationObject.getPhoneImei();
		values[7]  = synchronizationObject.getSimCardSN();
		values[8]  = sdf.format(serverLocalTime);
		values[9]  = synchronizationObject.getPlatform();
		values[10] = synchronizationObject.getOSVersion();
		values[11] = synchronizationObject.getProgramVersion();
		values[12] = synchronizationObject.getExtraData();
		values[13] = sessionParams.getApplicationVersion();
		// This field is the only difference from the ExtraData2 request, which stops at index 13.
		values[14] = MerchandiseApp.getInstance().getDeviceID();

		return values;
	}
}
