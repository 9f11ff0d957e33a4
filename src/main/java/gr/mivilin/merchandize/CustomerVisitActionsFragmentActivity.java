/*
 * Runs one customer visit screen. On creation it either resumes a visit already recorded as
 * pending or records a new one through StartVisitTask, may insert a service order, and then hosts
 * CustomerVisitActionsFragment under the tag "CustomerVisitActionsFragment". Pressing back starts
 * the cancel chain, a series of AsyncTasks in which each onPostExecute launches the next:
 * CancelVisitTask reads the action counts, FindSurveyDataDetailsTask the survey ids,
 * FindCollectionDocumentsDataDetailsTask and FindDocumentDataDetailsTask the documents, with
 * warning dialogs in between, and DeleteVisitTask finally removes everything. The counts and id
 * arrays gathered on the way are kept in fields that deleteVisitActions reads, so the lookups must
 * finish before the delete runs. Visit id, pending customer and start date are mirrored into both
 * MerchandiseApp and the persisted app holder.
 */
package gr.mivilin.merchandize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.CustomFragmentActivity;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.extras.AppHolderUtilities;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragment;
import gr.mivilin.merchandizeClasses.ConnectionTypes;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeClasses.CustomerVisitActions;
import gr.mivilin.merchandizeClasses.DamageRecordsDetail;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.merchandizeClasses.MerchandizeAppHolder;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.databasecommunication.UpdateCommand;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.databasecommunication.DatabaseTransaction;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeManagers.SMLocationManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.supConnectors.SupDBConnector;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;

/**
 * Activity that opens an existing visit or starts a new visit.
 * It Opens a {@link CustomerVisitActionsFragment} inside
 */
public class CustomerVisitActionsFragmentActivity extends CustomFragmentActivity {

	/**
	 * Table and column names used to build the where clauses of the delete and update commands
	 * queued in deleteVisitActions.
	 */
	private static final String MERCHDATA_TABLE_NAME = "tblMerchData";
	private static final String SURVEYDATAHEADER_TABLE_NAME = "tblSurveyDataHeader";
	private static final String SURVEYDATADETAIL_TABLE_NAME = "tblSurveyDataDetail";
	private static final String SURVEYDATAID_COLUMN_NAME = "SurveyData_ID";
	private static final String DOCIMAGES_TABLE_NAME = "tblDocImages";
	private static final String INVMASTER_TABLE_NAME = "tblInvMaster";
	private static final String INVDETAIL_TABLE_NAME = "tblInvDetail";
	private static final String FID_TABLE_NAME = "FID";
	private static final String TBLFID_CHEQUES_TABLE_NAME = "tblFidCheques";
	private static final String FID_COLUMN_NAME = "fidid";
	private static final String TBLSLDPAYMENTS_TABLE_NAME = "tblSLDPayments";
	private static final String SEN_TABLE_NAME = "SEN";
	private static final String SEN_ONLINE_TABLE_NAME = "localSEN";
	private static final String SEN_COLUMN_NAME = "dosid";
	private static final String VISITS_TABLE_NAME = "tblVisits";
	private static final String VISITID_COLUMN_NAME = "visitid";
	private static final String INVDETAIL_COLUMN_NAME = "invmasterid";
	/**
	 * Keys of the counts object returned by getVisitActionsForDelete, read in
	 * CancelVisitTask.onPostExecute.
	 */
	private static final String NUM_OF_MERCH_COLUMN_NAME = "numOfMerch";
	private static final String NUM_OF_SURVEYS_COLUMN_NAME = "numOfSurveys";
	private static final String NUM_OF_IMAGES_COLUMN_NAME = "numOfImages";
	private static final String NUM_OF_DOCUMENTS_COLUMN_NAME = "numOfDocuments";
	private static final String NUM_OF_XVNDOCUMENTS_COLUMN_NAME = "numOfXVNDocuments";
	private static final String NUM_OF_LOCATION_TASKS_COLUMN_NAME = "numOfLocationTasks";
	private static final String NUM_OF_COLLECTIONDOCUMENTS_COLUMN_NAME = "numOfCollections";
	
	/**
	 * Collection documents of the visit, filled by FindCollectionDocumentsDataDetailsTask as three
	 * rows of equal length: row 0 fidid (default "0"), row 1 dosid and row 2 docnumber, the last
	 * two null when the column is null. It stays null when that lookup returns no rows, and
	 * deleteVisitActions then skips every FID, cheque, payment and collection SEN command.
	 */
	private String [][]FidToDelete; 
	/**
	 * SurveyData_ID values of the visit, filled by FindSurveyDataDetailsTask. The non-SUP branch
	 * of deleteVisitActions iterates it directly, so it has to be filled before a DeleteVisitTask
	 * runs.
	 */
	private ArrayList<String> surveysDataIDVtr;
	/**
	 * Sales documents of the visit, filled by FindDocumentDataDetailsTask as String[3][n], one
	 * column per document: row 0 invmasterid (default "0"), row 1 dosid, row 2 docnumber.
	 */
	private String [][]InvMasterToDelete;
	/**
	 * Challenge number shown in dialog 59 and the answer the user must type; both stay -1 until
	 * generateRandomNumber runs.
	 */
	private int randomGeneratedNumber = -1;
	private int randomGeneratedNumberAnswer = -1;
	private String cancelVisitError = "";
	/**
	 * Action counts of the visit being cancelled, set by CancelVisitTask. They decide which
	 * lookups run, whether the user is warned before deletion and which parts appear in the dialog
	 * 38 text.
	 */
	private int numOfMerch = 0;
	private int numOfSurveys = 0;
	private int numOfImages = 0;
	private int numOfDocuments = 0;
	private int numOfXVNDocuments = 0;
	private int numOfLocationTasks = 0;
	private int numOfCollectionDocuments = 0;
	
	/**
	 * Extras copied from the starting Intent in initializeLogic. type selects the service-order
	 * insert variant, and -1 means the extra was missing.
	 */
	private boolean isSimpleVisit = false;
	private int type = -1;
	private String SOFAID = null;
	private String SOAssetTag = null;
	private String SOSerialNo = null;
	private String SOFACategoryID = null;
	private String SOFAModelID = null;
	private String SOFAProductID = null;
	/**
	 * Id of the service order created in insertIntoTblServiceOrders. deleteVisitActions deletes
	 * field-service rows by it, replacing it first with the app's pending SOID when a pending
	 * visit is being deleted.
	 */
	private String soid = null;
	/**
	 * Both default to "" when the extra is missing. slmtasklistid is passed to
	 * CustomerVisitActions for start and end; selectedcusid becomes the pending customer after a
	 * successful end.
	 */
	private String slmtasklistid = "";
	private String selectedcusid = "";
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// A null config object in MerchandiseApp leads to the recovery path: the completed task id
		// is read back and AppHolderUtilities rebuilds the objects. On that path no layout is set
		// and no visit is started in this pass.
		if( ((MerchandiseApp) activityContext.getApplication()).getConfigObj() == null){
			checkIfTaskIsCompleted();
			AppHolderUtilities.initializeObjectsAfterCrashing(activityContext);
		}else{
			setContentView(R.layout.customeractions_fragmentactivity);
			initializeLogic();
		}
	}
	
	/**
	 * Checks if the task is completed,
	 * saves the completed task id on preferences
	 */
	private void checkIfTaskIsCompleted() {
		try {
			// Reads appPreferences.properties from the working folder; a missing or unreadable
			// file throws and is only printed. When the key taskIdCompleted exists, its value goes
			// to the fragment found by tag, and nothing happens if no such fragment is attached.
			File file = new  File(Utils.getWorkingFolderAbsolutePath()+File.separator+"appPreferences.properties");
			FileInputStream fileInput = new FileInputStream(file);
			Properties properties = new Properties();
			properties.load(fileInput);
			fileInput.close();
			if(properties.get("taskIdCompleted")!=null){
				CustomerVisitActionsFragment fragVisitActions = (CustomerVisitActionsFragment) getSupportFragmentManager().findFragmentByTag("CustomerVisitActionsFragment");
				if(fragVisitActions != null){
					fragVisitActions.SetTaskCompletedToPreferences(properties.getProperty("taskIdCompleted"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it opens the cancel confirmation (dialog 27),
		// whose OK starts the cancel chain through CancelVisitTaskProcedure.
		showVisitActionsDialog(27);	
	}
	
	/**
	 * Sets the title using the customer name
	 * @param cusname
	 */
	private void setTitleWithCusname(String cusname) {
		setTitle(String.format(activityContext.getString(R.string.VisitScreenLabel),cusname));		
	}
	
	/**
	 * Checks if config option ShowCusComments is enabled
	 * and the customer has comments
	 * and shows a warning dialog with customer comments or 
	 * adds {@link CustomerVisitActionsFragment}
	 */
	private void addFragment() {
		// The fragment is added at once when ShowCusComments is off or the remarks equal ""
		// ignoring case; otherwise showCusComments adds it only after OK. The tag given here is
		// the one checkIfTaskIsCompleted looks up, so both must stay the same.
		if ( !((MerchandiseApp)getApplication()).getConfigObj().getShowCusComments() || 
				((MerchandiseApp)getApplication()).getCurrentCus().getCusRemarks().equalsIgnoreCase("")){
			getSupportFragmentManager().beginTransaction().add(R.id.lytCustomerActions, new CustomerVisitActionsFragment(),"CustomerVisitActionsFragment").commit();
		}else{
			showCusComments();
		}
	}
	
	/**
	 * Warning dialog that shows customer comments, after pressing OK {@link CustomerVisitActionsFragment} is added
	 */
	private void showCusComments() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so OK is the only way past the remarks, and that button is the only
        // place the fragment is added on this path.
        builder.setCancelable(false);
        builder.setTitle(R.string.WarningDialogTitle);
        builder.setMessage(((MerchandiseApp)getApplication()).getCurrentCus().getCusRemarks());
        builder.setNeutralButton(activityContext.getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {
          	@Override
          	public void onClick(DialogInterface dialog, int which) {
          		// Same transaction and tag as in addFragment, so later lookups by tag or by the
          		// container id find the fragment either way.
          		getSupportFragmentManager().beginTransaction().add(R.id.lytCustomerActions, new CustomerVisitActionsFragment(),"CustomerVisitActionsFragment").commit();
          		dialog.dismiss();
          	}
        });
        AlertDialog alert = builder.create();
        alert.show();
	}

	/**
	 * Exposes the Intent extras read in initializeLogic to code holding this activity; type is -1
	 * when the extra was missing.
	 */
	public int getTypeFieldService(){
		return type;
	}
	
	public String getSOFACategoryID() {
		return SOFACategoryID;
	}
	
	public String getSOFAModelID() {
		return SOFAModelID;
	}
	
	public String getSOFAProductID() {
		return SOFAProductID;
	}

	/**
	 * soid is null until insertIntoTblServiceOrders has run in this activity instance.
	 */
	public String getSoid(){
		return soid;
	}
	
	private void initializeLogic() {
		// Requires the starting Intent to carry extras: bun is used without a check, and the
		// current salesman must already be set in MerchandiseApp.
		Bundle bun = getIntent().getExtras();
		Slm slm = ((MerchandiseApp)getApplication()).getCurrentSlm();
		isSimpleVisit = bun.getBoolean("ISSIMPLEVISIT", false);
		slmtasklistid = StringUtils.retDefaultValueToNullString(bun.getString("slmtasklistid"), "");
		selectedcusid = StringUtils.retDefaultValueToNullString(bun.getString("cusid"), "");
		type = bun.getInt("type",-1);
		SOFAID = bun.getString("sofaid");
		SOAssetTag = bun.getString("soassettag");
		SOSerialNo = bun.getString("serialno");
		SOFACategoryID = bun.getString("sofacategoryid");
		SOFAModelID = bun.getString("sofamodelid");
		SOFAProductID = bun.getString("sofaproductid");
		setTitleWithCusname(bun.getString("cusname"));
		// requestid reaches startVisit unchanged and may be null here, unlike endVisit, which maps
		// a missing request id to "".
		String requestid = bun.getString("requestid");
		startVisit(slm.getSlmid(),StringUtils.retDefaultValueToNullString(bun.getString("cusid"), ""),requestid);
	}
	
	/**
	 * Ends an existing visit
	 */
	private void endVisit() {
		Slm slm = ((MerchandiseApp)getApplication()).getCurrentSlm();
		Bundle bun = getIntent().getExtras();
		// Re-reads cusid and requestid from the Intent, each defaulting to "", instead of using
		// the fields set in initializeLogic.
		endVisit(slm.getSlmid(),StringUtils.retDefaultValueToNullString(bun.getString("cusid"), ""),StringUtils.retDefaultValueToNullString(bun.getString("requestid"), ""));
	}
	
	/**
	 * Ends an existing visit
	 * @param slmid
	 * @param cusid
	 * @param requestid
	 */
	private void endVisit(String slmid, String cusid, String requestid) {
		// The three ids travel as a single String[] so doInBackground reads them as params[0][0],
		// [1] and [2].
		new EndVisitTask().execute(new String[][]{{slmid,cusid,requestid}});
	}
	
	/**
	 * Start a new visit
	 * @param slmid
	 * @param cusid
	 * @param requestid
	 */
	private void startVisit(String slmid, String cusid, String requestid){
		// A visit counts as already open, and only the fragment is added, when MerchandiseApp
		// holds both a non-blank pending customer id and a non-blank visit id; otherwise
		// StartVisitTask records a new visit first, and the fragment follows from its
		// onPostExecute.
		if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID()) && 
				StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getVisitID())){
			addFragment();
		}else
			new StartVisitTask().execute(new String[][]{{slmid,cusid,requestid}});
	}
	
	/**
	 * Retrieves the number of actions of the specified visit that are to be deleted
	 * (merchandising entries, surveys, images, location tasks, documents and collections).
	 * @param visitID
	 * @return a JSONArray with the counts of the visit's actions
	 */
	private JSONArray getVisitActionsForDelete(String visitID) {
		// These wrappers run inside doInBackground of the lookup tasks. String.valueOf leaves a
		// String unchanged and turns a null id into the text "null".
		return DatabaseFunctions.getVisitActionsForDelete(activityContext, String.valueOf(visitID), activitysProgressDialog);
	}
	
	/**
	 * Retrieves survey data to be deleted.
	 * @param visitID
	 * @return a JSONArray with the SurveyData_IDs for the specified visitID
	 */
	private JSONArray getSurveyDataIdsForDelete(String visitID) {
		return DatabaseFunctions.getVisitSurveyDataDetailsForDelete(activityContext, String.valueOf(visitID), activitysProgressDialog);
	}
	
	/**
	 * Retrieves document data to be deleted.
	 * @param visitID
	 * @return a JSONArray with the invmasterid, dosid and docnumber values for the specified visitID
	 */
	private JSONArray getDocumentIdsForDelete(String visitID) {
		return DatabaseFunctions.getDocumentDataDetailsForDelete(activityContext, String.valueOf(visitID), activitysProgressDialog);
	}
	
	/**
	 * Retrieves collection document data to be deleted.
	 * @param visitID
	 * @return a JSONArray with FID table values for the specified visitID.
	 */
	private JSONArray getCollectionDocumentIdsForDelete(String visitID) {
		return DatabaseFunctions.getCollectionDocumentDataDetailsForDelete(activityContext, String.valueOf(visitID), activitysProgressDialog);
	}
	
	/**
	 * Deletes activities of a visit specified by its visitID.
	 * First it deletes tblSurveyDataDetail where the SurveyData_ID are the ones from tblSurveyDataHeader
	 * then if numOfLocationTasks > 0 then it deletes tblGPSPosition for the specified visitID
	 * then it deletes tblSurveyDataHeader for the specified vistiID.
	 * then it deletes tblDocImages for the specified vistiID.
	 * then it deletes tblMerchData for the specified vistiID.
	 * then it deletes tblInvDetail and tblInvMaster for the specified vistiID.
	 * then it deletes the field service and collection data of the visit.
	 * At last it deletes visit for the specified visitID.
	 * 
	 * @param visitID The vist's ID specifying the visit to delete
	 * @return A JSONArray with the result of the command
	 */
	private JSONArray deleteVisitActions(String visitID) {
		JSONArray jsonResult;
		// With a SUP connection the whole cancel goes to SupDBConnector.cancelVisit, and none of
		// the collected arrays or the commands below are used.
		if(DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP){/*executes to sup*/
			SupDBConnector dbconnector = new SupDBConnector(activityContext);
			jsonResult = dbconnector.cancelVisit(visitID);
		}else{
			// Commands are gathered first and run later in one DatabaseTransaction. All delete
			// commands are queued before all update commands, so the visit delete, added last to
			// deleteCommands, still comes before the SEN and vehicle stock updates.
			Vector<DeleteCommand> deleteCommands = new Vector<DeleteCommand>();
			Vector<UpdateCommand> updateCommands = new Vector<UpdateCommand>();
			//delete each SurveyData per SurveyData_ID stored in the list
			int i = 0;
			// One delete per survey id, each quoted as a string, since detail rows are matched by
			// SurveyData_ID and not by visit id.
			for(i = 0; i < surveysDataIDVtr.size();i++){
				String where = SURVEYDATADETAIL_TABLE_NAME+"."+SURVEYDATAID_COLUMN_NAME+" = '"+surveysDataIDVtr.get(i) +"'";
				DeleteCommand deleteSurveyDataDetails = new DeleteCommand(SURVEYDATADETAIL_TABLE_NAME, where);
				deleteCommands.add(deleteSurveyDataDetails);
			}
			// tblGPSPosition is touched only when CancelVisitTask reported location tasks.
			if(numOfLocationTasks > 0){
				String where = "tblGPSPosition.visitid = "+visitID;
				DeleteCommand deleteLocationTask = new DeleteCommand("tblGPSPosition", where);
				deleteCommands.add(deleteLocationTask);
			}
			// Header, image and merchandising rows are matched by the visit id, inserted unquoted
			// into the where clause.
			String where = SURVEYDATAHEADER_TABLE_NAME+"."+VISITID_COLUMN_NAME+" = "+visitID;
			DeleteCommand deleteSurveyDataHeader = new DeleteCommand(SURVEYDATAHEADER_TABLE_NAME, where);
			deleteCommands.add(deleteSurveyDataHeader);
			where = DOCIMAGES_TABLE_NAME+"."+VISITID_COLUMN_NAME+" = "+visitID;
			DeleteCommand deleteImages = new DeleteCommand(DOCIMAGES_TABLE_NAME, where);
			deleteCommands.add(deleteImages);
			where = MERCHDATA_TABLE_NAME+"."+VISITID_COLUMN_NAME+" = "+visitID;
			DeleteCommand deleteMerchData = new DeleteCommand(MERCHDATA_TABLE_NAME, where);
			deleteCommands.add(deleteMerchData);
			// InvMasterToDelete is null when no document lookup ran. The master delete removes
			// only invoices of the visit whose SDT row has sdtupdqty equal to 0, while the detail
			// rows of every collected invmasterid are deleted.
			if(InvMasterToDelete != null){	
				where = " (SELECT sdtupdqty FROM SDT WHERE sdtid="+INVMASTER_TABLE_NAME+".sdtid)=0 AND "+INVMASTER_TABLE_NAME+"."+VISITID_COLUMN_NAME+" = "+visitID;
				DeleteCommand deleteInvData = new DeleteCommand(INVMASTER_TABLE_NAME, where);
				deleteCommands.add(deleteInvData);
				String[][] updateValues = new String[1][2];				
				String SenOnlineTable; 
				for(i = 0;i< InvMasterToDelete[1].length;i++){
					where = INVDETAIL_TABLE_NAME+"."+INVDETAIL_COLUMN_NAME+" = "+InvMasterToDelete[0][i];
					DeleteCommand deleteInvDataDetails = new DeleteCommand(INVDETAIL_TABLE_NAME, where);
					deleteCommands.add(deleteInvDataDetails);
					// Offline mode works on table SEN, any other mode on localSEN;
					// createFIDUpdateCommandsForSen and createFIDDeleteCommandsForSen make the
					// same choice.
					if(InteractingWithDatabaseManager.getOfflineOnlineCode(activityContext)==SharedPreferencesManager.MODE_OFFLINE) {
						SenOnlineTable = SEN_TABLE_NAME;
					} else {
						SenOnlineTable = SEN_ONLINE_TABLE_NAME;	
					}
					// A docnumber above 1 lowers the SEN number for that dosid to docnumber-1, so
					// docnumber 5 gives number 4; a docnumber of 1 or less deletes the SEN row
					// instead.
					if(Integer.parseInt(InvMasterToDelete[2][i])>1){
						where = SenOnlineTable+"."+SEN_COLUMN_NAME+" = "+InvMasterToDelete[1][i];
						updateValues[0][0] = "number";
						updateValues[0][1] = Integer.toString(Integer.parseInt(InvMasterToDelete[2][i])-1);
						UpdateCommand updateSEN = new UpdateCommand(SenOnlineTable, updateValues, where);
						updateCommands.add(updateSEN);
					}else{
						where = SenOnlineTable+"."+SEN_COLUMN_NAME+" = "+InvMasterToDelete[1][i];
						DeleteCommand deleteSENDetails = new DeleteCommand(SenOnlineTable, where);
						deleteCommands.add(deleteSENDetails);
					}
				}
			}
			
			// Field-service cleanup runs only when the config value is 1.
			if(((MerchandiseApp)getApplication()).getConfigObj().getFieldService() == 1){
				// The soid field is set only by insertIntoTblServiceOrders in this instance, so a
				// pending visit opened for deletion takes its service order id from MerchandiseApp
				// instead.
				if(((MerchandiseApp)getApplication()).getPendingVisitToBeDeleted()){
					soid = ((MerchandiseApp)getApplication()).getPendingSOID();
				}
				// Damage record details and the service order itself are both matched by the same
				// quoted SOID.
				String field_service_where = "SOID='"+soid+"'";
				DeleteCommand delete_damage_records_details = new DeleteCommand("tblDamageRecordsDetail", field_service_where);
				deleteCommands.add(delete_damage_records_details);
				DeleteCommand delete_service_orders = new DeleteCommand("tblServiceOrders", field_service_where);
				deleteCommands.add(delete_service_orders);
				
				//recover sales quantity from older export task
				if(tblVehicleStockExists(activityContext, activitysProgressDialog)){
					List<DamageRecordsDetail> damageRecordsDetailWithQty = getDamageRecordsDetailsForSpecificSOID(soid);
					if(damageRecordsDetailWithQty != null){
						// Each record subtracts its qtya from SalesQty, and later records with the
						// same VehicleStockID receive the new value, so repeated items subtract
						// cumulatively. Example: SalesQty 10 with records of qtya 2 and 3 queues
						// updates to 8 and then 5, and the later one for that id is the final
						// value.
						for(i=0;i< damageRecordsDetailWithQty.size();i++){
							String whereForUpdateStatement = "VehicleStockID='" + damageRecordsDetailWithQty.get(i).getVehicleStockID() + "'";
							String[][] updValues = new String [1][2];
							updValues [0][0] = "SalesQty";
							updValues [0][1] = String.valueOf(damageRecordsDetailWithQty.get(i).getSalesQtyForSpecificStiid() - damageRecordsDetailWithQty.get(i).getQtya());
							updateCommands.add(new UpdateCommand("tblVehicleStock", updValues, whereForUpdateStatement));
							for(int j = i + 1; j < damageRecordsDetailWithQty.size(); j++){
								if(String.valueOf(damageRecordsDetailWithQty.get(j).getVehicleStockID()).equals(String.valueOf(damageRecordsDetailWithQty.get(i).getVehicleStockID()))){
									damageRecordsDetailWithQty.get(j).setSalesQtyForSpecificStiid(Float.parseFloat(updValues[0][1]));
								}
							}
						}
					}
				}
			}
			
			
			// FidToDelete is null when the visit has no collection rows, which skips this whole
			// block.
			if(FidToDelete != null){	
				where = FID_TABLE_NAME+"."+VISITID_COLUMN_NAME +" = "+ visitID;
				DeleteCommand deleteFidData = new DeleteCommand(FID_TABLE_NAME, where);
				deleteCommands.add(deleteFidData);
				// Cheque rows and, when tblSLDPayments has the paymentid column, payment rows are
				// deleted per fidid; the collection SEN rows then follow the same above 1 or at
				// most 1 rule used for sales documents.
				deleteCommands = createDeleteCommandsForTblFidCheques(deleteCommands);
				//Check if table tblSLDPayments Exists before call to this function
				if(SqlUtilities.FieldExists(TBLSLDPAYMENTS_TABLE_NAME, "paymentid", "0", "0", "0", "0", activityContext, activitysProgressDialog)){
					deleteCommands = createDeleteCommandsForTblSLDPayments(deleteCommands);
				}
				updateCommands = createFIDUpdateCommandsForSen(updateCommands);
				deleteCommands = createFIDDeleteCommandsForSen(deleteCommands);
			}
			
			where = VISITS_TABLE_NAME+"."+VISITID_COLUMN_NAME +" = "+ visitID;
			// Removing the visit row itself is the last delete, after every table that refers to
			// the visit id.
			DeleteCommand delete_Visit = new DeleteCommand(VISITS_TABLE_NAME, where);
			//add the delete command for visit as the last command for the array of commands 
			deleteCommands.add(delete_Visit);
			// The transaction is built from the queued commands in their queue order, and the
			// JSONArray from executeTransaction is returned as it is to
			// DeleteVisitTask.onPostExecute.
			CoreDatabaseProperties dbProperties = new CoreDatabaseProperties(activityContext.getApplicationContext());
			DatabaseTransaction trans =	new DatabaseTransaction(activityContext,activitysProgressDialog,dbProperties);		
			trans.beginTransaction(dbProperties);
			Iterator<DeleteCommand> delCommandsIt = deleteCommands.iterator();
			DeleteCommand tempDeleteCommand;
			while(delCommandsIt.hasNext()){
				tempDeleteCommand = delCommandsIt.next();
				trans.addCommandForTransaction(tempDeleteCommand);
			}
			Iterator<UpdateCommand> updCommandsIt = updateCommands.iterator();
			UpdateCommand tempUpdateCommand;
			while(updCommandsIt.hasNext()){
				tempUpdateCommand = updCommandsIt.next();
				trans.addCommandForTransaction(tempUpdateCommand);
			}
			jsonResult = trans.executeTransaction();
		}
		return jsonResult;
	}
	
	private boolean tblVehicleStockExists(Activity activityContext,
			ProgressDialog activitysProgressDialog) {
		return SqlUtilities.FieldExists("tblVehicleStock", "VehicleStockID", "5", "141", "1120", "2017", activityContext, activitysProgressDialog);
	}

	private List<DamageRecordsDetail> getDamageRecordsDetailsForSpecificSOID(String soid2) {
		
		// Joins the damage records of the service order with vehicle stock on stiid; ifnull turns
		// missing quantities into 0, and records without stiid are left out.
		String query = "select tblDamageRecordsDetail.stiid,ifnull(qtya,0) as qtya,ifnull(tblVehicleStock.SalesQty,0) as SalesQty,tblVehicleStock.VehicleStockID from tblDamageRecordsDetail inner join tblVehicleStock on tblVehicleStock.stiid=tblDamageRecordsDetail.stiid where tblDamageRecordsDetail.SOID='" + soid2 + "' and tblDamageRecordsDetail.stiid is not null"; 
		JSONArray QueryResult = InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(activityContext, query);
		JSONObject jObject;
		List<DamageRecordsDetail> damageRecordsDetailList;
		// Returns null on a query failure, an unsuccessful result, no rows, or a JSON or number
		// parse error, and the caller treats null as nothing to restore. Query and JSON errors
		// also call showFatalMessage; number errors are only printed.
		if(QueryResult == null){
    		showFatalMessage(getString(R.string.InteractingWithLocalDatabaseError));
    		damageRecordsDetailList = null;
    	}else{
			try {
	    		jObject = QueryResult.getJSONObject(0);
	    		if(!jObject.getBoolean("success")){            			
	    			showFatalMessage(jObject.getString("description"));
	    			damageRecordsDetailList = null;
	    		}else{
	    			QueryResult = jObject.getJSONArray("data");
	    			if(QueryResult == null || (QueryResult.length() == 0)){
	    				damageRecordsDetailList = null;
	           		}else{
	           			//create list
	           			damageRecordsDetailList = new ArrayList<DamageRecordsDetail>(QueryResult.length());
	           			// Quantities arrive as strings and are parsed with Float.parseFloat, so
	           			// one bad value drops the whole list.
	           			for(int i=0;i<QueryResult.length();i++){
	           				jObject = QueryResult.getJSONObject(i);
	           				DamageRecordsDetail currentDamageRecordDetail = new DamageRecordsDetail();
	           				currentDamageRecordDetail.setQtya(Float.parseFloat(jObject.getString("qtya")));
	           				currentDamageRecordDetail.setSttid(jObject.getString("stiid"));
	           				currentDamageRecordDetail.setSalesQtyForSpecificStiid(Float.parseFloat(jObject.getString("SalesQty")));
	           				currentDamageRecordDetail.setVehicleStockID(jObject.getString("VehicleStockID"));
	           				damageRecordsDetailList.add(currentDamageRecordDetail);
	           			}
	           		}
	    		}
	    	} catch (JSONException e) {
				e.printStackTrace();
	    		showFatalMessage(e.getMessage());
	    		damageRecordsDetailList = null;
			} catch (NumberFormatException e){
				e.printStackTrace();
				damageRecordsDetailList = null;
			}
		}
		return damageRecordsDetailList;
	}

	/**
	 * One tblSLDPayments delete per collected fidid; the given vector is returned with the
	 * commands appended.
	 */
	private Vector<DeleteCommand> createDeleteCommandsForTblSLDPayments( Vector<DeleteCommand> deleteCommands) {
		int i;
		String where;
		for(i = 0;i < FidToDelete[1].length;i++){						
			where = "tblSLDPayments.fidid = "+ FidToDelete[0][i];
			DeleteCommand deleteSLDPayments = new DeleteCommand(TBLSLDPAYMENTS_TABLE_NAME, where);
			deleteCommands.add(deleteSLDPayments);	
		}
		return deleteCommands;
	}
		
	private Vector<UpdateCommand> createFIDUpdateCommandsForSen( Vector<UpdateCommand> updateCommands) {
		String[][] updateValues = new String[1][2];
		String SenOnlineTable;
		if(InteractingWithDatabaseManager.getOfflineOnlineCode(activityContext)==SharedPreferencesManager.MODE_OFFLINE) {
			SenOnlineTable = SEN_TABLE_NAME;
		} else {
			SenOnlineTable = SEN_ONLINE_TABLE_NAME;	
		}
		int i;
		// Entries whose docnumber is null are skipped; a docnumber above 1 sets the SEN number for
		// that dosid to docnumber-1, so 3 becomes 2.
		for(i = 0;i< FidToDelete[1].length;i++){
			if(FidToDelete[2][i] == null){
				continue; 
			}
			if(Integer.parseInt(FidToDelete[2][i])>1){
				String where = SenOnlineTable+"."+SEN_COLUMN_NAME+" = "+ FidToDelete[1][i];
				updateValues[0][0] = "number";
				updateValues[0][1] = Integer.toString(Integer.parseInt(FidToDelete[2][i])-1);
				UpdateCommand updateSEN = new UpdateCommand(SenOnlineTable, updateValues, where);
				updateCommands.add(updateSEN);
			}					
		}
		return updateCommands;
	}
	
	private Vector<DeleteCommand> createFIDDeleteCommandsForSen( Vector<DeleteCommand> deleteCommands) {
		String SenOnlineTable;
		if(InteractingWithDatabaseManager.getOfflineOnlineCode(activityContext)==SharedPreferencesManager.MODE_OFFLINE) {
			SenOnlineTable = SEN_TABLE_NAME;
		} else {
			SenOnlineTable = SEN_ONLINE_TABLE_NAME;	
		}
		int i;
		// Counterpart of createFIDUpdateCommandsForSen: entries with docnumber 1 or less have
		// their SEN row deleted and null docnumbers are skipped, so each entry with a docnumber
		// gets exactly one update or one delete.
		for(i = 0; i < FidToDelete[1].length; i++){
			if(FidToDelete[2][i] == null){
				continue; 
			}
			if(Integer.parseInt(FidToDelete[2][i]) <= 1){
				String where = SenOnlineTable+"."+SEN_COLUMN_NAME+" = "+FidToDelete[1][i];
				DeleteCommand deleteSENDetails = new DeleteCommand(SenOnlineTable, where);
				deleteCommands.add(deleteSENDetails);
			}
		}
		return deleteCommands;		
	}
	
	private Vector<DeleteCommand> createDeleteCommandsForTblFidCheques( Vector<DeleteCommand> deleteCommands) {
		int i;
		for(i = 0;i< FidToDelete[1].length;i++){						
			// One cheque delete per collected fidid.
			String where = TBLFID_CHEQUES_TABLE_NAME+"."+FID_COLUMN_NAME +" = "+ FidToDelete[0][i];
			DeleteCommand deleteFidChequesData = new DeleteCommand(TBLFID_CHEQUES_TABLE_NAME, where);
			deleteCommands.add(deleteFidChequesData);	
		}
		return deleteCommands;
	}

	private void findDocumentDataDetailOrDeleteVisit(){
		// Without sales or exvan documents no document lookup is needed. The visit is deleted at
		// once when a pending visit is marked for deletion or the total of all counts plus stored
		// signatures is zero; otherwise the user first sees the list of what will be lost (dialog
		// 38). With documents, FindDocumentDataDetailsTask collects them and then makes the same
		// choice.
		if(numOfDocuments == 0 && numOfXVNDocuments == 0){
			SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
			int numberOfSignatures = spm.getNumberOfSignatures();
			if(((MerchandiseApp)getApplication()).getPendingVisitToBeDeleted() || (numOfDocuments + numOfMerch + numOfSurveys + numOfImages + numOfLocationTasks + numberOfSignatures + numOfCollectionDocuments) <= 0){
				new DeleteVisitTask().execute(((MerchandiseApp) getApplication()).getVisitID());
			}else{
				showVisitActionsDialog(38);
			}
		}else{
			new FindDocumentDataDetailsTask().execute(((MerchandiseApp) getApplication()).getVisitID());
		}
	}
	
	private void showVisitActionsDialog(int dialogId) {
		// The dialog id selects the builder setup; an unknown id falls through to default and
		// still shows an empty dialog.
		Bundle bundle = getIntent().getExtras();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityContext);
		switch (dialogId) {
		case 58: // visit has exvan documents
			String message = getString(R.string.VisitActionsCancelHasExvan);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle(R.string.WarningTitle);
			dialogBuilder.setMessage(message);
			dialogBuilder.setPositiveButton(activityContext.getString(R.string.WarningOKText), CancelVisitExvanYes_click);
			dialogBuilder.setNegativeButton(activityContext.getString(R.string.WarningNOTOKText), CancelVisitExvanNo_click);
			break;
		case 59: // continue anyway, asks for the answer to the generated number
			// Case 59 is a confirmation gate: the message shows the salesman id and the number
			// from generateRandomNumber, and only a typed value equal to
			// randomGeneratedNumberAnswer lets the cancel continue.
			final EditText hiddenInput = new EditText(activityContext);
			hiddenInput.setHint(R.string.VisitActionsContinueAnywayDialogHidenInputText);
			hiddenInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			dialogBuilder.setTitle(R.string.VisitActionsContinueAnywayDialogTitle);
			dialogBuilder.setMessage(getString(R.string.VisitActionsContinueAnywayDialogMessage, ((MerchandiseApp)activityContext.getApplication()).getCurrentSlm().getSlmid(), String.valueOf(randomGeneratedNumber)));
			dialogBuilder.setView(hiddenInput);
			dialogBuilder.setNeutralButton(activityContext.getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// -2 is kept when the input does not parse, and the comparison below then
					// decides as for any other value.
					int answer = -2;
		    		try {
		    			answer = Integer.parseInt(hiddenInput.getText().toString());
		    		} catch (Exception e){
						dialog.dismiss();
						Toast.makeText(activityContext,R.string.VisitActionsContinueAnywayDialogWrongInput,Toast.LENGTH_SHORT).show();
		    		}
					if(answer == randomGeneratedNumberAnswer){
						dialog.dismiss();
						SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
						int numberOfSignatures = spm.getNumberOfSignatures();
						// After a correct answer, remaining actions still lead to the dialog 38
						// list; with none the visit is deleted directly.
						if((numOfDocuments + numOfMerch + numOfSurveys + numOfImages + numOfLocationTasks + numberOfSignatures + numOfCollectionDocuments)>0){
							showVisitActionsDialog(38);
						}else{
							new DeleteVisitTask().execute(((MerchandiseApp) getApplication()).getVisitID());
						}
					}else{
						dialog.dismiss();
						Toast.makeText(activityContext,R.string.VisitActionsContinueAnywayDialogWrongInput,Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case 27: // cancel visit
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle(R.string.WarningTitle);
			dialogBuilder.setMessage(R.string.VisitWarningMessage);
			dialogBuilder.setPositiveButton(R.string.WarningOKText,
					CancelingVisit_Ok_Btn_Click);
			dialogBuilder.setNegativeButton(R.string.WarningNOTOKText,
					Warning_Not_Ok_Btn_Click);
			break;
		case 39: // cancel visit error
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle(activityContext.getString(R.string.MainAlertDialogTitle));
			dialogBuilder.setMessage(cancelVisitError);
			dialogBuilder.setNeutralButton(R.string.WarningOKText, visit_error_Click);
			break;
		case 13: // end visit confirmation
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle(R.string.WarningTitle);
			// The customer name is put into the message only when the Intent has extras containing
			// cusname.
			if(bundle != null && bundle.getString("cusname") != null) {
				dialogBuilder.setMessage(activityContext.getString(R.string.VisitEndVisitConfirmation, bundle.getString("cusname")));
			}else{
				dialogBuilder.setMessage(R.string.VisitEndVisitConfirmationNoCus);
			}
			dialogBuilder.setPositiveButton(R.string.WarningOKText,
					Warning_Ok_Btn_Click);
			dialogBuilder.setNegativeButton(R.string.WarningNOTOKText,
					Warning_Not_Ok_Btn_Click);
			break;
		case 38: // pending documents to be deleted
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle(R.string.WarningTitle);
			final SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
			final int numberOfSignatures = spm.getNumberOfSignatures();
			// Signatures are counted apart from images, so they are subtracted and the result is
			// clamped at zero: 5 images with 2 signatures are listed as 3 images and 2 signatures,
			// while 1 image with 2 signatures lists 0 images.
			int numberOfImages = this.numOfImages - numberOfSignatures;
			if(numberOfImages < 0)
				numberOfImages = 0;
			String messageForVisitActionsPendingDocsToBeDeleted = buildStringForPendingDocsToBeDeletedDialog(numberOfImages, numberOfSignatures);
			dialogBuilder.setMessage(messageForVisitActionsPendingDocsToBeDeleted);
			dialogBuilder.setPositiveButton(R.string.WarningOKText,
					CancelingVisit_Ok_Btn_Click2);
			dialogBuilder.setNegativeButton(R.string.WarningNOTOKText,
					Warning_Not_Ok_Btn_Click);
			break;
		default:
			break;
		}
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Builds the dialog 38 text from a start text, one fragment per non-zero count in a fixed
	 * order, and an end text.
	 */
	private String buildStringForPendingDocsToBeDeletedDialog(int numberOfImages, int numberOfSignatures) {
		StringBuilder messageForVisitActionsPendingDocsToBeDeleted = new StringBuilder();
		messageForVisitActionsPendingDocsToBeDeleted.append(getString(R.string.VisitActionsPendingDocsToBeDeletedMainMessageStart) + " ");
		if(numOfDocuments > 0){
			messageForVisitActionsPendingDocsToBeDeleted.append(getString(R.string.VisitActionsPendingDocsToBeDeletedSalesDocumentsMessage, numOfDocuments));
		}
		if(numOfMerch > 0){
			messageForVisitActionsPendingDocsToBeDeleted.append(getString(R.string.VisitActionsPendingDocsToBeDeletedMerchandisingEntries, numOfMerch));
		}
		if(numOfSurveys > 0){
			messageForVisitActionsPendingDocsToBeDeleted.append(getString(R.string.VisitActionsPendingDocsToBeDeletedSurveyData, numOfSurveys));
		}
		if(numberOfImages > 0){
			messageForVisitActionsPendingDocsToBeDeleted.append(getString(R.string.VisitActionsPendingDocsToBeDeletedImages, numberOfImages));
		}
		if(numberOfSignatures > 0){
			messageForVisitActionsPendingDocsToBeDeleted.append(getString(R.string.VisitActionsPendingDocsToBeDeletedSignatures, numberOfSignatures));
		}
		if (numOfLocationTasks > 0) {
			messageForVisitActionsPendingDocsToBeDeleted.append(getString(R.string.VisitActionsPendingDocsToBeDeletedLocationTasks, numOfLocationTasks));
		}
		if (numOfCollectionDocuments > 0) {
			messageForVisitActionsPendingDocsToBeDeleted.append(getString(R.string.VisitActionsPendingDocsToBeDeletedCollectionDocuments, numOfCollectionDocuments));
		}
		// Everything from the last comma to the end is replaced by ". " before the closing text is
		// appended.
		messageForVisitActionsPendingDocsToBeDeleted.replace(messageForVisitActionsPendingDocsToBeDeleted.lastIndexOf(","), messageForVisitActionsPendingDocsToBeDeleted.length(), ". ");
		messageForVisitActionsPendingDocsToBeDeleted.append(getString(R.string.VisitActionsPendingDocsToBeDeletedMainMessageEnd));
		return messageForVisitActionsPendingDocsToBeDeleted.toString();
	}
	

	private DialogInterface.OnClickListener CancelVisitExvanNo_click = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Yes on the exvan warning does not delete anything; it draws a fresh challenge number and
	 * shows dialog 59.
	 */
	private DialogInterface.OnClickListener CancelVisitExvanYes_click = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			//Here we continue the "Delete Visit" procedure after asking the user a 
			//precaution question to ensure he knows what's about to happen
			generateRandomNumber();
			showVisitActionsDialog(59);
		}    	   
	};
	
	private DialogInterface.OnClickListener visit_error_Click = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Confirmed from the pending-actions list: the delete runs with the counts and arrays already
	 * gathered by the lookup tasks.
	 */
	private DialogInterface.OnClickListener CancelingVisit_Ok_Btn_Click2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			new DeleteVisitTask().execute(((MerchandiseApp)getApplication()).getVisitID());
		}
	};
	
	/**
	 * Cancel confirmed in dialog 27: starts the lookup chain from the beginning with the visit id
	 * held by MerchandiseApp.
	 */
	private DialogInterface.OnClickListener CancelingVisit_Ok_Btn_Click = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			CancelVisitTaskProcedure(((MerchandiseApp)getApplication()).getVisitID());
		}
	};
	
	/**
	 * Listener of the end-visit confirmation; it starts EndVisitTask without dismissing the dialog
	 * itself.
	 */
	private DialogInterface.OnClickListener Warning_Ok_Btn_Click = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			endVisit();
		}
	};

	private DialogInterface.OnClickListener Warning_Not_Ok_Btn_Click = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	private class EndVisitTask extends AsyncTask<String[], Void, JSONArray>{
		@Override
		protected void onPreExecute() {
			// Every task stores its progress dialog in the shared activitysProgressDialog and
			// dismisses it through dismissActivitysProgressDialog in onPostExecute; the chained
			// tasks start the next one only from onPostExecute, after that dismissal.
			activitysProgressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name),activityContext.getString(R.string.SendingData), false, false);
		}
		
		@Override
		protected JSONArray doInBackground(String[]... params) {
			JSONArray jsonResult = new JSONArray();
			// A call with no parameters yields a single failure object shaped like a real result,
			// so onPostExecute needs only one parsing path.
			if(params.length <= 0){
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("success", false);
					jObject.put("description", activityContext.getString(R.string.InvalidParameters));
					jsonResult.put(jObject);
				} catch (JSONException e) {/* ignored */}
				return jsonResult;
			}
			// The visit id comes from MerchandiseApp, not from the Intent, together with the three
			// ids and slmtasklistid.
			CustomerVisitActions curCusAction = new  CustomerVisitActions(params[0][0], params[0][1], params[0][2], ((MerchandiseApp)getApplication()).getVisitID(),slmtasklistid);
			jsonResult = curCusAction.endVisit(activityContext, activityContext.getString(R.string.UnknownErrorCommandToServer), activitysProgressDialog);
			return jsonResult;
		}
		
		@Override
        protected void onPostExecute(JSONArray jsonResult) {
			dismissActivitysProgressDialog();
			((MerchandiseApp)getApplication()).setStartVisitDate(null);
			MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
			appHolder.setStart_visit_date(null);
			if(jsonResult == null){
				showFatalMessage(getString(R.string.VisitErrorSendingData));
				AppHolderUtilities.saveAppHolder(activityContext,appHolder);
				return;
			}
			try {
				JSONObject jObject = jsonResult.getJSONObject(0);
				if(!jObject.getBoolean("success")){
					showFatalMessage(jObject.optString("description"));
					AppHolderUtilities.saveAppHolder(activityContext,appHolder);
					return;
				}
				// A visit that was pending deletion closes the screen after the flag is cleared
				// and saved; otherwise the returned tempID becomes the visit id and selectedcusid
				// the pending customer. finish() returns normally, so the pending request id is
				// cleared on both paths.
				if(((MerchandiseApp)getApplication()).getPendingVisitToBeDeleted()){
					((MerchandiseApp)getApplication()).setPendingVisitToBeDeleted(false);
					appHolder.setIsPendingVisitToBeDeleted(false);
					AppHolderUtilities.saveAppHolder(activityContext, appHolder);
					finish();
				}else{
					((MerchandiseApp)getApplication()).setVisitID(jObject.optString("tempID"));
					((MerchandiseApp)getApplication()).setPendingCusID(selectedcusid);
					appHolder.setVisitID(jObject.optString("tempID"));
					appHolder.setPendingCusID(selectedcusid);
					AppHolderUtilities.saveAppHolder(activityContext, appHolder);
				}
				((MerchandiseApp)activityContext.getApplication()).setPendingRequestID("");
				appHolder.setPendingRequestID("");
				AppHolderUtilities.saveAppHolder(activityContext, appHolder);
			} catch (JSONException e) {
				e.printStackTrace();
				showFatalMessage(e.getMessage());
			}
		}
	}
	
	private class StartVisitTask extends AsyncTask<String[], Void, JSONArray>{
		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name),activityContext.getString(R.string.SendingData), false, false);
		}
		
		@Override
		protected JSONArray doInBackground(String[]... params) {
			JSONArray jsonResult = new JSONArray();
			if(params.length <= 0){
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("success", false);
					jObject.put("description", activityContext.getString(R.string.InvalidParameters));
					jsonResult.put(jObject);
				} catch (JSONException e) {/* ignored */}
				return jsonResult;
			}
			// The cached customer-list state supplies the selected date and the near-me flag for
			// the new visit.
			CustomerListActivityCachedObj cachedObj = ((MerchandiseApp)activityContext.getApplication()).getCustomerListXML();
			CustomerVisitActions curCusAction = new  CustomerVisitActions(params[0][0], params[0][1], params[0][2], cachedObj.getDateSelected(), cachedObj.isNearMeChecked(),slmtasklistid);
			// No location manager has been kept yet when the visit starts without a location search.
			SMLocationManager locationManager = ((MerchandiseApp)activityContext.getApplication()).getLocationManager();
			Location location = locationManager == null ? null : locationManager.getLocation();
			jsonResult = curCusAction.startVisit(activityContext,activityContext.getString(R.string.UnknownErrorCommandToServer),activitysProgressDialog, location);
			return jsonResult;
		}
		
		@Override
        protected void onPostExecute(JSONArray jsonResult) {
			dismissActivitysProgressDialog();
			if(jsonResult == null){
				showFatalMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
			try {
				JSONObject jObject = jsonResult.getJSONObject(0);
				if(!jObject.getBoolean("success")){
					showFatalMessage(jObject.getString("description"));
					return;
				}
				
				// The visit id is nested: jsonresult holds a JSON array as a string whose first
				// object carries tempID, and optString gives "" when it is missing.
				JSONArray visitID = new JSONArray(jObject.getString("jsonresult"));
				String m_visitID = visitID.getJSONObject(0).optString("tempID"); 
				((MerchandiseApp)getApplication()).setVisitID(m_visitID);
				MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
				appHolder.setVisitID(m_visitID);
				AppHolderUtilities.saveAppHolder(activityContext, appHolder);
				
				// A service order is created only for a visit that is not simple, with field
				// service at config value 1 and a type other than 0; a type that none of the
				// insert cases handles returns null and ends in the error message.
				if(isSimpleVisit || ((MerchandiseApp)getApplication()).getConfigObj().getFieldService() != 1 || type == 0){
					addFragment();
				}else{
					new InsertToTBLServiceOrdersAsyncTask().execute();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				showFatalMessage(e.getMessage());
			}
		}
	}
	
	
	private class InsertToTBLServiceOrdersAsyncTask extends AsyncTask<Void, Void, JSONArray>{
		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.CustomerListProgressDialogTitle),activityContext.getString(R.string.CustomersDetailsProgressDialogMesssageSavingServiceOrder));
		}
		@Override
		protected JSONArray doInBackground(Void... params) {
			return insertIntoTblServiceOrders();
		}
		@Override
		protected void onPostExecute(JSONArray jsonResult) {
			dismissActivitysProgressDialog();
			if(jsonResult == null){
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
			try {
				JSONObject jObject = jsonResult.getJSONObject(0);
				if(!jObject.getBoolean("success")){
					showFatalMessage(jObject.getString("description"));
					return;
				}
				// The fragment is added only after the service order is saved, so soid is already
				// set when the fragment starts on this path.
				Toast.makeText(activityContext, R.string.CustomersDetailsServiceOrderSaved, Toast.LENGTH_LONG).show();
				addFragment();
			} catch (JSONException e) {
				showFatalMessage(e.getMessage());
				e.printStackTrace();
			}
		}
		private JSONArray insertIntoTblServiceOrders() {
			String cusid = String.valueOf(selectedcusid);
			String scid = ((MerchandiseApp)getApplication()).getCurrentCus().getRelatedID();
			String slmid = String.valueOf(((MerchandiseApp)getApplication()).getCurrentSlm().getSlmid());
			JSONArray jsonResult = null;
			
			// A new UUID on every call, kept in the soid field for getSoid and for the
			// field-service deletes in deleteVisitActions.
			soid = UUID.randomUUID().toString();
			// type picks the insert overload: 1 passes the ids only, 2 adds the sofaid, 3 the
			// asset tag and serial number, and 4 category, model, product, asset tag and serial
			// number; any other type returns null.
			switch (type) {
			case 1:
				jsonResult = DatabaseFunctions.insertIntoTblServiceOrders(soid, cusid, scid, slmid, activityContext, activitysProgressDialog);
				break;
			case 2:
				jsonResult = DatabaseFunctions.insertIntoTblServiceOrders(soid, cusid, scid, slmid, SOFAID, activityContext, activitysProgressDialog);
				break;
			case 3:
				jsonResult = DatabaseFunctions.insertIntoTblServiceOrders(soid, cusid, scid, slmid, SOAssetTag, SOSerialNo, activityContext, activitysProgressDialog);
				break;
			case 4:
				jsonResult = DatabaseFunctions.insertIntoTblServiceOrders(soid, cusid, scid, slmid, SOFACategoryID, SOFAModelID, SOFAProductID, SOAssetTag, SOSerialNo, activityContext, activitysProgressDialog);
				break;
			default:
				break;
			}
			return jsonResult;
		}
	}
	
	private class CancelVisitTask extends AsyncTask<String, Void, JSONArray>{
		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name),activityContext.getString(R.string.SearchingChanges), false,false);
		}
		
		@Override
		protected JSONArray doInBackground(String... params) {
			// params[0] is the visit id handed to CancelVisit.
			return getVisitActionsForDelete(params[0]);
		}
		
		@Override
        protected void onPostExecute(JSONArray jsonResult) {
			dismissActivitysProgressDialog();
			((MerchandiseApp) getApplication()).setStartVisitDate(null);
			MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
			appHolder.setStart_visit_date(null);
			AppHolderUtilities.saveAppHolder(activityContext,appHolder);
			if(jsonResult == null){
				// Error pattern shared by every task in the chain: with a pending customer,
				// Show2MessagesError follows the message with a second one; otherwise
				// showFatalMessage is called.
				if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
					Show2MessagesError(getString(R.string.VisitErrorRetrievingVisitTasks));
				}else
					showFatalMessage(getString(R.string.VisitErrorRetrievingVisitTasks));
				return;
			}
			try {
				JSONObject jObject = jsonResult.getJSONObject(0);
				if(!jObject.getBoolean("success")){
					if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
						Show2MessagesError(jObject.getString("description"));
					}else
						showFatalMessage(jObject.getString("description"));
					return;
				}
				JSONArray jArray = jObject.getJSONArray("data");
				if(jArray == null){
					if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
						Show2MessagesError(getString(R.string.VisitErrorRetrievingVisitTasks));
					}else
						showFatalMessage(getString(R.string.VisitErrorRetrievingVisitTasks));
					return;
				}
				jObject = jArray.getJSONObject(0);
				numOfMerch = jObject.getInt(NUM_OF_MERCH_COLUMN_NAME);
				numOfSurveys = jObject.getInt(NUM_OF_SURVEYS_COLUMN_NAME); 
				numOfImages = jObject.getInt(NUM_OF_IMAGES_COLUMN_NAME);
				// Optional counts are reset to 0 first, so a null column counts as none; the
				// merch, survey and image counts are required, and a missing one ends in the
				// JSONException branch.
				numOfLocationTasks = 0;
				numOfDocuments = 0;
				numOfXVNDocuments = 0;
				if(!jObject.isNull(NUM_OF_LOCATION_TASKS_COLUMN_NAME)){
					numOfLocationTasks = jObject.getInt(NUM_OF_LOCATION_TASKS_COLUMN_NAME);
				}
				if(!jObject.isNull(NUM_OF_DOCUMENTS_COLUMN_NAME)){
					numOfDocuments = jObject.getInt(NUM_OF_DOCUMENTS_COLUMN_NAME);
				}
				if(!jObject.isNull(NUM_OF_XVNDOCUMENTS_COLUMN_NAME)){
					numOfXVNDocuments = jObject.getInt(NUM_OF_XVNDOCUMENTS_COLUMN_NAME);
				}
				if(!jObject.isNull(NUM_OF_COLLECTIONDOCUMENTS_COLUMN_NAME)){
					numOfCollectionDocuments = jObject.getInt(NUM_OF_COLLECTIONDOCUMENTS_COLUMN_NAME);
				}
				// The survey ids are always looked up next, whatever the counts.
				new FindSurveyDataDetailsTask().execute(((MerchandiseApp) getApplication()).getVisitID());
			} catch (JSONException e) {
				if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
					Show2MessagesError(e.getMessage());
				}else
					showFatalMessage(e.getMessage());
			}
		}
	}
	
	private class FindSurveyDataDetailsTask extends AsyncTask<String, Void, JSONArray>{
		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name),activityContext.getString(R.string.SearchingChanges), false,false);
		}
		
		@Override
		protected JSONArray doInBackground(String... params) {
			return getSurveyDataIdsForDelete(params[0]);
		}
		
		@Override
        protected void onPostExecute(JSONArray jsonResult) {
			dismissActivitysProgressDialog();
			if(jsonResult == null){
				if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
					Show2MessagesError(getString(R.string.VisitErrorRetrievingVisitTasks));
				}else
					showFatalMessage(getString(R.string.VisitErrorRetrievingVisitTasks));
				return;
			}
			try {
				JSONObject jObject = jsonResult.getJSONObject(0);
				if(!jObject.getBoolean("success")){
					if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
						Show2MessagesError(jObject.getString("description"));
					}else
						showFatalMessage(jObject.getString("description"));
					return;
				}
				JSONArray jArray = jObject.getJSONArray("data");
				if(jArray == null){
					if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
						Show2MessagesError(getString(R.string.VisitErrorRetrievingVisitTasks));
					}else
						showFatalMessage(getString(R.string.VisitErrorRetrievingVisitTasks));
					return;
				}
				// A new list on every run replaces ids left from an earlier attempt.
				surveysDataIDVtr = new ArrayList<String>();
				for(int i = 0; i < jArray.length(); i++) {
					jObject = jArray.getJSONObject(i);
					surveysDataIDVtr.add(jObject.getString(SURVEYDATAID_COLUMN_NAME));
				}
				
				// Collection documents are looked up only when CancelVisitTask reported some; both
				// paths end in findDocumentDataDetailOrDeleteVisit.
				if(numOfCollectionDocuments != 0){
					new FindCollectionDocumentsDataDetailsTask().execute(((MerchandiseApp) getApplication()).getVisitID());
				}else{
					findDocumentDataDetailOrDeleteVisit();
				}
			} catch (JSONException e) {
				if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
					Show2MessagesError(e.getMessage());
				}else
					showFatalMessage(e.getMessage());
			}
		}
	}
	
	private class FindDocumentDataDetailsTask extends AsyncTask<String, Void, JSONArray>{
		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name),activityContext.getString(R.string.SearchingChanges), false,false);
		}
		
		@Override
		protected JSONArray doInBackground(String... params) {
			return getDocumentIdsForDelete(params[0]);
		}
		
		@Override
        protected void onPostExecute(JSONArray jsonResult) {
			dismissActivitysProgressDialog();
			if(jsonResult == null){
				if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
					Show2MessagesError(getString(R.string.VisitErrorRetrievingVisitTasks));
				}else
					showFatalMessage(getString(R.string.VisitErrorRetrievingVisitTasks));
				return;
			}
			try {
				JSONObject jObject = jsonResult.getJSONObject(0);
				if(!jObject.getBoolean("success")){
					if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
						Show2MessagesError(jObject.getString("description"));
					}else
						showFatalMessage(jObject.getString("description"));
					return;
				}
				JSONArray jArray = jObject.getJSONArray("data");
				if(jArray == null){
					if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
						Show2MessagesError(getString(R.string.VisitErrorRetrievingVisitTasks));
					}else
						showFatalMessage(getString(R.string.VisitErrorRetrievingVisitTasks));
					return;
				}
				int i = 0 ;
				// One column per returned row; getInt throws for a missing or non-numeric dosid or
				// docnumber, which ends in the JSONException branch without any delete.
				InvMasterToDelete = new String[3][jArray.length()]; 
				for(i = 0; i < jArray.length(); i++) {
					JSONObject input = jArray.getJSONObject(i);
					InvMasterToDelete[0][i] = input.optString(INVDETAIL_COLUMN_NAME, "0");
					InvMasterToDelete[1][i] = String.valueOf(input.getInt(SEN_COLUMN_NAME));
					InvMasterToDelete[2][i] = String.valueOf(input.getInt("docnumber"));
				}
				SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
				int numberOfSignatures = spm.getNumberOfSignatures();
				// Exvan documents on a visit already marked for deletion are deleted without the
				// challenge; otherwise they raise the exvan warning (dialog 58). Without exvan
				// documents the same choice as in findDocumentDataDetailOrDeleteVisit applies.
				if(((MerchandiseApp)getApplication()).getPendingVisitToBeDeleted() && numOfXVNDocuments > 0){
					new DeleteVisitTask().execute(((MerchandiseApp) getApplication()).getVisitID());
				}else if(numOfXVNDocuments>0){
					showVisitActionsDialog(58);
				}else{
					if(((MerchandiseApp)getApplication()).getPendingVisitToBeDeleted() || (numOfDocuments + numOfMerch + numOfSurveys + numOfImages + numOfLocationTasks + numberOfSignatures + numOfCollectionDocuments) <= 0){
						new DeleteVisitTask().execute(((MerchandiseApp) getApplication()).getVisitID());
					}else{
						showVisitActionsDialog(38);
					}
				}
			} catch (JSONException e) {
				if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
					Show2MessagesError(e.getMessage());
				}else
					showFatalMessage(e.getMessage());
			}
		}
	}
	
	private class FindCollectionDocumentsDataDetailsTask extends AsyncTask<String, Void, JSONArray>{
		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name),activityContext.getString(R.string.SearchingChanges), false,false);
		}
		
		@Override
		protected JSONArray doInBackground(String... params) {
			return getCollectionDocumentIdsForDelete(params[0]);
		}
		
		@Override
        protected void onPostExecute(JSONArray jsonResult) {
			dismissActivitysProgressDialog();
			if(jsonResult == null){
				if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
					Show2MessagesError(getString(R.string.VisitErrorRetrievingVisitTasks));
				}else
					showFatalMessage(getString(R.string.VisitErrorRetrievingVisitTasks));
				return;
			}
			try {
				JSONObject jObject = jsonResult.getJSONObject(0);
				if(!jObject.getBoolean("success")){
					if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
						Show2MessagesError(jObject.getString("description"));
					}else
						showFatalMessage(jObject.getString("description"));
					return;
				}
				JSONArray jArray = jObject.getJSONArray("data");
				if(jArray == null){
					if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
						Show2MessagesError(getString(R.string.VisitErrorRetrievingVisitTasks));
					}else
						showFatalMessage(getString(R.string.VisitErrorRetrievingVisitTasks));
					return;
				}
				// An empty result leaves FidToDelete as it was, which is null on a first attempt.
				if(jArray.length()>0){
					int i = 0 ;
					FidToDelete = new String[3][jArray.length()]; 
					for(i = 0; i < jArray.length(); i++) {
						JSONObject input = jArray.getJSONObject(i);
						FidToDelete[0][i] = input.optString(FID_COLUMN_NAME, "0");
						String dosid = null;
						// The isNull checks keep a missing dosid or docnumber as null instead of
						// the 0 that optInt would give, and the SEN helpers skip null docnumbers.
						if(!input.isNull(SEN_COLUMN_NAME))
							dosid = String.valueOf(input.optInt(SEN_COLUMN_NAME));
						FidToDelete[1][i] = dosid;
						String docnumber = null;
						if(!input.isNull("docnumber"))
							docnumber = String.valueOf(input.optInt("docnumber"));
						FidToDelete[2][i] = docnumber;
					}
				}
				// Continues with the document step whether or not collection rows were found.
				findDocumentDataDetailOrDeleteVisit();
			} catch (JSONException e) {
				if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
					Show2MessagesError(e.getMessage());
				}else
					showFatalMessage(e.getMessage());
			}
		}
	}
	
	private class DeleteVisitTask extends AsyncTask<String, Void, JSONArray>{
		@Override
		protected void onPreExecute() {
			// No progress dialog is shown when the activity is already finishing.
			if(!activityContext.isFinishing()){
			activitysProgressDialog =
					ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name),activityContext.getString(R.string.DeleteChanges), false, false);
			}
		}
		
		@Override
		protected JSONArray doInBackground(String... params) {
			// The delete runs on the background thread with whatever counts and arrays the earlier
			// tasks left in the fields.
			return deleteVisitActions(params[0]);
		}
		
		@Override
        protected void onPostExecute(JSONArray jsonResult) {
			dismissActivitysProgressDialog();
			if(jsonResult == null){
				if(StringUtils.isNotBlank(((MerchandiseApp)activityContext.getApplication()).getPendingCusID())){
					Show2MessagesError(getString(R.string.VisitErrorRetrievingVisitTasks));
				}else
					showFatalMessage(getString(R.string.VisitErrorRetrievingVisitTasks));
				return;
			}
			try {
				JSONObject jObject = jsonResult.getJSONObject(0);
				if(!jObject.getBoolean("success")){
					if(StringUtils.isNotBlank(((MerchandiseApp)activityContext.getApplication()).getPendingCusID())){
						Show2MessagesError(jObject.getString("description"));
					}else
						showFatalMessage(jObject.getString("description"));
					return;
				}
				Toast.makeText(activityContext, R.string.CancelVisitSuccessToastText,Toast.LENGTH_SHORT).show();
				// On success the caller receives RESULT_CANCELED, the fragment's static helper
				// clears pending preferences and data, and the screen closes.
				setResult(RESULT_CANCELED);
				CustomerVisitActionsFragment.ClearPendingPreferencesAndData(activityContext);
				finish();
			} catch (JSONException e) {
				if(StringUtils.isNotBlank(((MerchandiseApp)getApplication()).getPendingCusID())){
					Show2MessagesError(e.getMessage());
				}else
					showFatalMessage(e.getMessage());
			}
		}
	}
	/**
	 * Creates the dialog 59 challenge and its expected answer. The loop keeps drawing until the
	 * value lies in 100001..999999. The answer is randomGeneratedNumber/13 in integer division
	 * plus three times the salesman id, with 1 used when the id is not numeric; for example 123456
	 * with slmid 7 gives 9496 + 21 = 9517.
	 */
	private int generateRandomNumber() {
		String slmid = ((MerchandiseApp)getApplication()).getCurrentSlm().getSlmid();
		do{
			randomGeneratedNumber = (int)Math.floor(Math.random()*1000000);
		}while (randomGeneratedNumber >= 1000000 || randomGeneratedNumber <= 100000);
		int slmid_int = 1;
		try {
			slmid_int = Integer.parseInt(slmid);
		} catch (Exception e) { e.printStackTrace();}
		
		randomGeneratedNumberAnswer = (int)(Math.floor(randomGeneratedNumber/13) + slmid_int*3);
		return randomGeneratedNumber;
	}
	
	/**
	 * Shows message1 and, after its OK, the fixed CustomerPendingVisitNotOpenedCanceled message;
	 * neither dialog can be cancelled.
	 */
	protected void Show2MessagesError(String message1) {
		AlertDialog Message1Dialog =
				new AlertDialog.Builder(activityContext)
		.setCancelable(false)
		.setTitle(R.string.MainAlertDialogTitle)
		.setMessage(message1)
		.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

				AlertDialog Message2Dialog =
						new AlertDialog.Builder(activityContext)
				.setCancelable(false)
				.setTitle(R.string.MainAlertDialogTitle)
				.setMessage(R.string.CustomerPendingVisitNotOpenedCanceled)
				.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				}).create();
				Message2Dialog.show();
				dialog.cancel();
			}

		}).create();
		Message1Dialog.show();
	}
	public void CancelVisitTaskProcedure(String visitid) {
		// In exvan mode the fragment in lytCustomerActions is asked to check for unprinted
		// invoices, and the cancel chain is not started here; otherwise CancelVisit starts it. The
		// cast needs that fragment to be attached.
		if(((MerchandiseApp) activityContext.getApplication()).getConfigObj().getXvanMode() == 1){
			((CustomerVisitActionsFragment)getSupportFragmentManager().findFragmentById(R.id.lytCustomerActions)).checkForXVanUnPrintedInvoices(true);
		}else{
			CancelVisit(visitid);
		}
	}

	public void CancelVisit(String visitid) {
		// Starts the lookup chain with CancelVisitTask.
		new CancelVisitTask().execute(new String[] { visitid });
	}
	
	@Override
    protected void onPause() {
		try {
        	
        	// Serializes the app holder into the file appHolder in the working folder and then
        	// saves the application preferences; any failure is only printed, so super.onPause
        	// still runs.
        	MerchandizeAppHolder appHolder = ((MerchandiseApp)activityContext.getApplication()).getAppHolder();
            String appHolderS = ObjectSerializeDeserialize.ObjectSerialization(appHolder);
			 
            // Now write to File
            String FILENAME = "appHolder";
            FileWriter fw = new FileWriter(new File(Utils.getWorkingFolderAbsolutePath() + File.separator + FILENAME));

            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(appHolderS);
            bw.close();
            fw.close();
            AppHolderUtilities.saveApplicationPreferencesToFile();
        } catch (IOException ioe) {
                ioe.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        }
		
		super.onPause();
	}
	
}
