/*
 * Carries one customer action row as a serializable bean of getters and setters. Numeric ids start
 * at -1 and several strings start empty or null until a setter assigns them. A done flag drives a
 * tick in the list, and a parameter list is created empty by the constructor so parameters can be
 * appended right away.
 */
package gr.mivilin.merchandizeAdapters;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerActionListItems implements Serializable {

	/**
	 * Like the other int ids below, starts at -1 until its setter assigns a value.
	 */
	private int bagde = -1;
	private String damage_record_id = null;
	private int slmtaskID = -1;
	private String taskDescription = "";
	private String action = "";
	private int scenarioID = -1;
	private int merchCategoryID = -1;
	private int merchCompanyID=-1;
	private int surveyID = -1;
	/**
	 * Created empty by the constructor; setActionParameters swaps in the caller's list by
	 * reference, so a null passed there makes addActionParameter throw.
	 */
	private ArrayList<String> actionParameters;
	private int sdtid = -1;
	/**
	 * Has no initializer, so getFdtid returns null until setFdtid runs, unlike taskDescription and
	 * action, which start as "".
	 */
	private String fdtid;
	// notify listview if action is done
	private boolean showTick = false;
	private int useMerchIntro = -1;
	private boolean mandatory = false;
	// image of the row while a location is searched: 0 none, 1 searching, 2 found
	private int imageToShow = 0;
	// the barcode that starts this action when it is scanned
	private String barcode = null;
	// the action starts only after the customer has paid off
	private boolean startAfterPayOff = false;
	

	/**
	 * Allocates the parameter list so addActionParameter works on a fresh object without a prior
	 * setActionParameters call.
	 */
	public CustomerActionListItems() {
		damage_record_id = null;
		setActionParameters(new ArrayList<String>());
	}

	public int getBagde() {
		return bagde;
	}

	public void setBagde(int bagde) {
		this.bagde = bagde;
	}

	public String getDamageRecordID() {
		return damage_record_id;
	}

	public void setDamageRecordID(String damage_record_id) {
		this.damage_record_id = damage_record_id;
	}

	public int getSLMTaskID() {
		return slmtaskID;
	}

	public void setSLMTaskID(int slmTaskID) {
		this.slmtaskID = slmTaskID;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public void setTaskDescription(String description) {
		this.taskDescription = description;
	}
	
	/**
	 * The only writer of mandatory, which stays false unless this is called.
	 */
	public void setManadtory(boolean m){
		mandatory = m;
	}
	
	public boolean isMandatory(){
		return mandatory;
	}
	

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getScenarioID() {
		return scenarioID;
	}

	public void setScenarioID(int scenarioID) {
		this.scenarioID = scenarioID;
	}

	public int getMerchCategoryID() {
		return merchCategoryID;
	}

	public void setMerchCategoryID(int merchCategoryID) {
		this.merchCategoryID = merchCategoryID;
	}
	
	public void setMerchCompanyID(int merchcompanyID){
		this.merchCompanyID = merchcompanyID;
	}
	
	public int getSurveyID() {
		return surveyID;
	}

	public void setSurveyID(int surveyID) {
		this.surveyID = surveyID;
	}

	/**
	 * setActionDone and setActionUndone are the only writers of showTick, which getActionDone
	 * reads back.
	 */
	public void setActionDone() {
		showTick = true;
	}

	public void setActionUndone() {
		showTick = false;
	}

	public boolean getActionDone() {
		return showTick;
	}

	public int getSdtid() {
		return sdtid;
	}

	public void setSdtid(int sdtid) {
		this.sdtid = sdtid;
	}

	public String getFdtid() {
		return fdtid;
	}

	public void setFdtid(String fdtid) {
		this.fdtid = fdtid;
	}

	public ArrayList<String> getActionParameters() {
		return actionParameters;
	}

	public void setActionParameters(ArrayList<String> actionParameters) {
		this.actionParameters = actionParameters;
	}

	/**
	 * Appends to whichever list is current, so after setActionParameters the caller's own list
	 * grows too.
	 */
	public void addActionParameter(String param) {
		this.actionParameters.add(param);
	}

	public int getUseMerchIntro() {
		return useMerchIntro;
	}

	public void setUseMerchIntro(int useMerchIntro) {
		this.useMerchIntro = useMerchIntro;
	}

	public int getImageToShow() {
		return imageToShow;
	}

	/**
	 * Any int is accepted; the 0, 1, 2 codes listed at the field are not checked.
	 */
	public void setImageToShow(int imageToShow) {
		this.imageToShow = imageToShow;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public boolean getStartAfterPayOff() {
		return startAfterPayOff;
	}

	public void setStartAfterPayOff(boolean startAfterPayOff) {
		this.startAfterPayOff = startAfterPayOff;
	}




}
