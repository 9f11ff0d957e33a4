/*
 * Extends the CWAC MergeAdapter with a record of contact made from the customer details screen:
 * whether a call or an email happened, the call length, the email start uptime and start and end
 * timestamps. CustomerDetailsAdapter writes these fields through the setters, and the getters read
 * them back.
 */
package gr.mivilin.merchandizeAdapters;

import com.commonsware.cwac.merge.MergeAdapter;

public class CustomerDetailsMergeAdapter extends MergeAdapter {
	// catch if call has been placed
	private boolean madeCall;
	private boolean sendMail;
	/**
	 * Holds the SystemClock.uptimeMillis value stored when the email chooser opens, returned by
	 * getSendingMailStartMillisec.
	 */
	private long sendingMailMins;
	private long callDuration;
	private String actualStartTime;
	private String actualEndTime;

	public boolean didMadeCall() {
		return this.madeCall;
	}

	public boolean didSendMail() {
		return this.sendMail;
	}

	public void madeCallDefault() {
		this.madeCall = false;
	}

	public void sendMailDefault() {
		this.sendMail = false;
	}

	public void sendMailGeneral(boolean sendMail) {
		this.sendMail = sendMail;
	}

	public long getSendingMailStartMillisec() {
		return sendingMailMins;
	}

	/**
	 * Integer division truncates: 25 s gives 0 and 150 s gives 2.
	 */
	public int getCallDuration() {
		// callDuration is in seconds, return minutes
		return (int) (callDuration / 60);
	}

	public void setCallDuration(long callDuration) {
		this.callDuration = callDuration;
	}

	public String getActualStartTime() {
		return actualStartTime;
	}

	public void setActualStartTime(String actualStartTime) {
		this.actualStartTime = actualStartTime;
	}

	public String getActualEndTime() {
		return actualEndTime;
	}

	public void setActualEndTime(String actualEndTime) {
		this.actualEndTime = actualEndTime;
	}

	public void setMadeCall(boolean madeCall) {
		this.madeCall = madeCall;
	}

	public void setSendMail(boolean sendMail) {
		this.sendMail = sendMail;
	}

	public void setSendingMailMins(long sendingMailMins) {
		this.sendingMailMins = sendingMailMins;
	}

}
