/*
 * Carries five string values for one visit record. All five are set once in the constructor and
 * read only through getters, and the class has no setters.
 */
package gr.mivilin.merchandizeClasses;

import java.io.Serializable;

public class EndVisitInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps already serialized instances readable. Changing it makes them
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 5356363613243474835L;
	private String slmid;
	private String deviceId;
	private String localDateTime;
	private String action;
	private String visitId;
	
	public EndVisitInfo (String slmid, String deviceId, String localDateTime, String action, String visitId){
		
		this.slmid = slmid;
		this.deviceId = deviceId;
		this.localDateTime = localDateTime;
		this.action = action;
		this.visitId = visitId;
	}

	public String getSlmId() {
		return slmid;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getLocalDateTime() {
		return localDateTime;
	}

	public String getAction() {
		return action;
	}

	public String getVisitId() {
		return visitId;
	}
}
