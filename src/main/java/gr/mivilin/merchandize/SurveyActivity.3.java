package gr.mivilin.merchandize;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import gr.mivilin.core.DateFormatter;
import gr.mivilin.core.IResult;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.core.Utils;
import gr.mivilin.merchandizeClasses.ActivityCallingWebServiceMerch;
import gr.mivilin.merchandizeClasses.DeleteCommand;
import gr.mivilin.merchandizeClasses.InsertCommand;
import gr.mivilin.merchandizeClasses.SurveyAnswerFromDB;
import gr.mivilin.merchandizeClasses.SurveyQuestion;
import gr.mivilin.merchandizeClasses.SurveyTagObject;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.DatabaseTransaction;
import gr.mivilin.merchandizeManagers.JSONArray;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

public class SurveyActivity extends ActivityCallingWebServiceMerch 
{
	private int currentQuestionPosition;
	private int currentAnswer;
	private int maxQPosition;
	private Vector<Integer> questionsIDOrder;
	private int SurveyID;
	private boolean newSurvey;
	private String surveyAnswersDataId;  // It contains the UUID data of survey question pick up by db
	private boolean is_right_animation;  // It is true if we move next and false in previous
	private int SLMTaskID ;  //Contains the id of task from db (used in the insert of images in DB)
	private HashMap<Integer, SurveyQuestion> surveyQIDAndDetails;
	private HashMap<Integer, Integer> qidPositionMapping;
	private HashMap<Integer, Boolean> questionsAnswered;  // false marks a question position whose old answers are deleted
	private HashMap<String, Object> surveyDBAnswers;
	private HashMap<String, Object> surveysAnswers;
	private ArrayList<DeleteCommand> transaction_delete_commands; 
	private Vector<InsertCommand> transaction_insert_commands;
	
	// Apply Rules in ArrayList<SurveyTagObject> tagsForRules
	private void applyRules(IResult rules, LocalDbManager ldbm,ArrayList<SurveyTagObject> tagsForRule){
	
			
		Cursor rulesCur = (Cursor) rules.getResult();
		int rulesLength = rulesCur.getCount();

		// With no rules the cursor is closed here and the position is left unchanged.
		if (rulesLength == 0) {
			rulesCur.close();
			return;
		}

		// Each applicable rule overwrites currentQuestionPosition, so a later rule replaces the
		// jump set by an earlier one. An unmapped target instead adds one to the position.
		for (int i = 0; i < rulesLength; i++) {
			rulesCur.moveToPosition(i);
			boolean conditionsForRule = false;

			// Check rules for conditions
			IResult conditions = checkIfQuestionHasConditions(rulesCur.getInt(rulesCur.getColumnIndex("SurveyRule_ID")), ldbm);

			if (conditions.getErrorOccured()) {
				// On a condition lookup error the rules result is handed to the dialog as
				// generalResult, and rule processing stops.
				synchronized (locker) {
					generalResult = rules;
				}
				showDialog(18);
				return;
			}
			Cursor conditionsCur = (Cursor) conditions.getResult();
			int conditionsLength = conditionsCur.getCount();
			if (conditionsLength < 0) {
				conditionsCur.close();
				showFatalMessage(myActivityContext.getString(R.string.SurveyErrorNoConditions));
			}

			boolean[] resultOfCheckInTags = new boolean[conditionsLength];
			for (int j = 0; j < conditionsLength; j++) {
				conditionsCur.moveToPosition(j);

				resultOfCheckInTags[j] = checkIfConditionsMatchForTags(tagsForRule,conditionsCur);
			}
			// Conditions are combined with AND. A rule with no condition rows gives an empty
			// array, which computeResultOfArray returns as true, so the QID_Iftrue branch is the
			// one taken.
			if (computeResultOfArray(1, resultOfCheckInTags))
				conditionsForRule = true;

			conditionsCur.close();
			// rules with conditions are true
			if (conditionsForRule && !rulesCur.isNull(rulesCur.getColumnIndex("QID_Iftrue"))) {
				if (qidPositionMapping.get(rulesCur.getInt(rulesCur.getColumnIndex("QID_Iftrue"))) == null ) {
					// The target QID has no position in this survey, so the survey just moves on
					// by one question.
					increaseCurrentQuestionPosition(1);
				} else {

					int tempCurrentQuestionForRules = qidPositionMapping.get(rulesCur.getInt(rulesCur.getColumnIndex("QID_Iftrue")));
					setCurrentQuestionForRules(rulesCur.getInt(rulesCur.getColumnIndex("QID_Iftrue")));
					if (tempCurrentQuestionForRules == 1)
						currentQuestionPosition = tempCurrentQuestionForRules;
					else
						currentQuestionPosition = tempCurrentQuestionForRules - 1; // since it will be increased by 1
				}
			} 
			// rules with no conditions or conditions being false
			else if (!conditionsForRule && !rulesCur.isNull(rulesCur.getColumnIndex("QID_Iffalse"))) {
				if (qidPositionMapping.get(rulesCur.getInt(rulesCur.getColumnIndex("QID_Iffalse"))) == null) {
					increaseCurrentQuestionPosition(1);
				} else {

					int tempCurrentQuestionForRules = qidPositionMapping.get(rulesCur.getInt(rulesCur.getColumnIndex("QID_Iffalse")));
					setCurrentQuestionForRules(rulesCur.getInt(rulesCur.getColumnIndex("QID_Iffalse")));
					if (tempCurrentQuestionForRules == 1)
						currentQuestionPosition = tempCurrentQuestionForRules;
					else
						currentQuestionPosition = tempCurrentQuestionForRules - 1; // since it will be increased by 1
				}
			}
		}
		rulesCur.close();
	}

	// Compute the result of an array respecting the operator. Only 1 = AND is handled.
	private boolean computeResultOfArray(int operatorOfConditions, boolean[] array) {
		boolean resultOfExpression;
		if (array.length == 1) {
			resultOfExpression = array[0];
		} else {
			// An empty array also gets here and yields true, as does any operator other than 1
			// when there are several entries.
			resultOfExpression = true;
			switch (operatorOfConditions) {
			case 1:// AND
				int arrayLength = array.length;
					for (int i = 0; i < arrayLength; i++) {
						resultOfExpression &= array[i];
					}
				break;
			default:
				break;
			}
		}
		return resultOfExpression;
	}

	// Check If Conditions match for a list of tags
	private boolean checkIfConditionsMatchForTags(ArrayList<SurveyTagObject> tagsForRule,Cursor conditionsCur){
		int length = tagsForRule.size();
		String value1;
		String value2;
		boolean compare_raw_values = true;

		for (int tagIndex =0; tagIndex < length; tagIndex++){
			SurveyTagObject tagCurrent = tagsForRule.get(tagIndex);
			
			value1 = conditionsCur.getString(conditionsCur.getColumnIndex("Value1"));
			value2 = conditionsCur.getString(conditionsCur.getColumnIndex("Value2"));
			compare_raw_values = true;
			// A "Q" prefix on Value1 together with a "P" prefix on Value2 means the condition is
			// matched against a tag's question ID and picklist ID. For example, "Q12","P7" matches
			// a tag with question 12 and picklist 7. Any other form compares the two numbers
			// directly.
			if (((value1.startsWith("Q") || value1.startsWith("q")) && (value2.startsWith("P") || value2.startsWith("p")))) {
				compare_raw_values = false;
			}
			// A prefix is stripped even when the other value lacks its prefix. "Q12","5" is then a
			// raw comparison of 12 with 5.
			value1 = (value1.startsWith("Q") || value1.startsWith("q")) ? value1.substring(1) : value1;
			value2 = (value2.startsWith("P") || value2.startsWith("p")) ? value2.substring(1) : value2;
			// If parsing fails, the fatal message is shown but the loop goes on with -1 and -2, so
			// a raw comparison gives false.
			int iValue1 = -1, iValue2 = -2;
			try {
				iValue1 = Integer.parseInt(value1);
				iValue2 = Integer.parseInt(value2);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				showFatalMessage(getString(R.string.SurveyWrongSurveyRulesSetError));
			}
			boolean resultOfOperation = false;
			// Only the "equals" operator is evaluated. Any other operator, or an empty tag list,
			// gives false.
			if (conditionsCur.getString(conditionsCur.getColumnIndex("Operator")).equalsIgnoreCase("equals")) {
				// A raw comparison does not depend on the tag, so the first tag decides the
				// result.
				if (compare_raw_values) {
					resultOfOperation = (iValue1 == iValue2) ? true : false;
					return resultOfOperation;
				}
				else {
					resultOfOperation = (iValue1 == tagCurrent.getQuestionID() && iValue2 == tagCurrent.getPickListID()) ? true: false;
				}

				if (resultOfOperation)
					return resultOfOperation;
			}
		}
		return false;
	}

	private void setLayoutAnimation() {
		ViewGroup panel = (ViewGroup) findViewById(R.id.SurveyQuestionTitleTxtView).getRootView();
		LayoutAnimationController controller;
		// Slide right is used when moving to the next question and slide left when going back.
		if (is_right_animation) {
			controller = AnimationUtils.loadLayoutAnimation(myActivityContext, R.anim.layout_animator_slide_right);
		}
		else {
			controller = AnimationUtils.loadLayoutAnimation(myActivityContext, R.anim.layout_animator_slide_left);
		}
		panel.setLayoutAnimation(controller);
	}

	// Remove question from vector QID order when going back on the questionnaire
	private void removeLastQuestionsIDOrder (){
		// Keeps the first currentAnswer + 1 entries. For example, with size 6 and currentAnswer 3,
		// indices 5 and 4 are removed and 0 to 3 remain.
		int start = currentAnswer +1;
		// remove from the end so no element is skipped
		for (int i = questionsIDOrder.size() - 1; i >= start; i--) {
			questionsIDOrder.remove(i);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Past the first answer a dialog is shown, but the key is passed on to the superclass
			// in every case.
			if (currentAnswer > 1) {
				showDialog(21);
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The lint check is suppressed, so this must only be called on platform levels that have
	 * invalidateOptionsMenu.
	 */
	@SuppressLint("NewApi")
	private void invalidateOptions() {
		invalidateOptionsMenu();
	}


	/**
	 * Get Default Value of SQL question from DB
	 */
	private JSONArray getSurveyDefaultSQLValue(String sql, String cusid){
		return DatabaseFunctions.getSurveySQLDefaultValue(myActivityContext, cusid, sql, activitysProgressDialog);
	}

	
	// Call Db to fetch the existing survey rules
	private JSONArray checkForExistingRules(){		
		return DatabaseFunctions.checkForExistingRules(myActivityContext, SurveyID,activitysProgressDialog);
	}

	/**
	 * Insert survey data and Images to database in one transaction.
	 * 
	 * @param cusid
	 *            The selected customer
	 * @param slmid
	 *            The selected SLM
	 * @return the result of the transaction
	 */
	private JSONArray insertSurveyDataToDataBase(String cusid, String slmid,int surveyid,String endTime) {
		int[] headersize;
		int[] size;
		transaction_insert_commands = new Vector<InsertCommand>();
		String GUID;
		String visitid = ((MerchandiseApp) this.getApplication()).getVisitID();

		// Editing an existing survey keeps its SurveyData_ID so the detail rows and the delete
		// commands point at the same header. A new survey gets a fresh UUID.
		if (surveyAnswersDataId != null && newSurvey == false)
			GUID = surveyAnswersDataId;
		else
			GUID = UUID.randomUUID().toString();
		
		DateFormatter df = new DateFormatter();
		// Insert data to header table.
		headersize = new int[] { 8, 2 };
		// The header has 8 name/value pairs, one row per column.
		String[][] insertToHeaderValues = new String[headersize[0]][headersize[1]];
		insertToHeaderValues[0][0] = "SurveyData_ID";
		insertToHeaderValues[0][1] = GUID;
		insertToHeaderValues[1][0] = "Survey_ID";
		insertToHeaderValues[1][1] = String.valueOf(surveyid);
		insertToHeaderValues[2][0] = "cusid";
		insertToHeaderValues[2][1] = String.valueOf(cusid);
		insertToHeaderValues[3][0] = "slmid";
		insertToHeaderValues[3][1] = slmid;
		insertToHeaderValues[4][0] = "Start_Time";
		insertToHeaderValues[4][1] = (String) surveysAnswers.get("Start_Time");
		insertToHeaderValues[5][0] = "End_Time";
		insertToHeaderValues[5][1] = endTime;
		insertToHeaderValues[6][0] = "CreateDate";
		// CreateDate takes the visit date when one is set, otherwise the current time.
		if (((MerchandiseApp) getApplication()).getVisitDate() == null) {
			insertToHeaderValues[6][1] = df.formatCurrentDateTimeToDefaultTimeZone();
		} else {
			insertToHeaderValues[6][1] = df.formatDateToDefaultTimeZone(((MerchandiseApp) getApplication()).getVisitDate());
		}
		insertToHeaderValues[7][0] = "visitid";
		insertToHeaderValues[7][1] = String.valueOf(visitid);

		InsertCommand insertToHeader = new InsertCommand("tblSurveyDataHeader", insertToHeaderValues);
		transaction_insert_commands.add(insertToHeader);

		// Insert details data using a for loop for every question.		
		int maxQ = maxQPosition;
			// Answers are read from keys "questionNo1" to "questionNo<maxQPosition>". Missing keys
			// and empty lists add no rows.
			for (int i = 1; i <= maxQ; i++) {
				if (surveysAnswers.containsKey("questionNo" + Integer.toString(i))) {
					ArrayList<SurveyTagObject> questionIAnswers = ((ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo" + Integer.toString(i)));
					if (  !questionIAnswers.isEmpty() ) {
						SurveyQuestion surveyQuestion = surveyQIDAndDetails.get(questionIAnswers.get(0).getQuestionID());
						// A question missing from surveyQIDAndDetails is still saved. Only one
						// marked as not used is skipped.
						if ( surveyQuestion == null || surveyQuestion.getIsUsed() ) {  // Check if IsUsed
							int answersCount = questionIAnswers.size();
							for (int j = 0; j < answersCount; j++) {
								SurveyTagObject answersTag = new SurveyTagObject();
								answersTag = questionIAnswers.get(j);
								// Type 10 is a photo answer. Its detail row points at a
								// tblDocImages row instead of at a picklist.
								if (answersTag.getQuestionType() == 10) {
									String filePath = answersTag.getStoreValue();
									String[][] insertToTblDocImages;
									File photoFile = new File(filePath);
									// A photo whose file is gone produces neither an image row nor
									// a detail row.
									if (photoFile.exists() == false) {
										continue;
									}
									size = new int[] { 13,2 };
									insertToTblDocImages = new String[size[0]][size[1]];
									// The extra SurveyQuestionID field is written only when the
									// local tblDocImages table has that column.
									if (SqlUtilities.FieldExists("tblDocImages", "SurveyQuestionID", "0", "0",  "0", "0", myActivityContext,activitysProgressDialog)) {
										// field exists => insert one more tblDocImages field
										size = new int[] { 14, 2 };
										insertToTblDocImages = new String[size[0]][size[1]];
										insertToTblDocImages[13][0] = "SurveyQuestionID";
										insertToTblDocImages[13][1] = String.valueOf(answersTag.getQuestionID());
									}
									int thumbnailSize = ((MerchandiseApp) this
											.getApplication()).getConfigObj()
											.getThumbNailSize();
									byte[] thumbnail_data = Utils.getImageThumbnail(filePath, thumbnailSize);
									String photoFileName = photoFile.getName();
									String imageRotation = Utils.getImageRotation(filePath);
									// Copy image to the upload directory
									File dstImageFile = new File(Utils.getUploadDirectoryPath(), photoFileName);
									// If the copy fails, filePath still points at the original
									// file and the row is written with that path.
									try {
										Utils.fileCopy(photoFile, dstImageFile);
										filePath = dstImageFile.getAbsolutePath();
									} catch (IOException e) {
										e.printStackTrace();
									}

									insertToTblDocImages[0][0] = "slmid";
									insertToTblDocImages[0][1] = slmid;
									insertToTblDocImages[1][0] = "createdon";
									insertToTblDocImages[1][1] = df.formatCurrentDateTimeToDefaultTimeZone();
									insertToTblDocImages[2][0] = "cusid";
									insertToTblDocImages[2][1] = String.valueOf(cusid);
									insertToTblDocImages[3][0] = "visitid";
									insertToTblDocImages[3][1] = String.valueOf(visitid);
									insertToTblDocImages[4][0] = "DocImage";
									insertToTblDocImages[4][1] = null;
									insertToTblDocImages[5][0] = "ImageDescr";
									insertToTblDocImages[5][1] = photoFileName;
									insertToTblDocImages[6][0] = "DocType";
									insertToTblDocImages[6][1] = "1";
									insertToTblDocImages[7][0] = "isManual";
									insertToTblDocImages[7][1] = String.valueOf(answersTag.getIsManual());
									insertToTblDocImages[8][0] = "SLMTaskID";
									insertToTblDocImages[8][1] = String.valueOf(SLMTaskID);
									insertToTblDocImages[9][0] = "DocImageFilename";
									insertToTblDocImages[9][1] = photoFileName;
									insertToTblDocImages[10][0] = "DocImageFilePath";
									insertToTblDocImages[10][1] = filePath;
									insertToTblDocImages[11][0] = "DocImageThumbnail";
									// No thumbnail is stored as null. Otherwise it is Base64 with
									// the platform's default line breaks.
									if (thumbnail_data == null)
										insertToTblDocImages[11][1] = null;
									else
										insertToTblDocImages[11][1] = Base64.encodeToString(thumbnail_data, Base64.DEFAULT);
									insertToTblDocImages[12][0] = "rotationStep";
									insertToTblDocImages[12][1] = imageRotation;

									InsertCommand insertToDocImages = new InsertCommand("tblDocImages",insertToTblDocImages);
									transaction_insert_commands.add(insertToDocImages);

									// Get new ID of inserted photo in
									// tblDocImages
									LocalDbManager ldbm = new LocalDbManager(myActivityContext, slmid);

									String DDUID2 = UUID.randomUUID().toString();
									int[] sizeOfValueForInsertTableDetails2 = new int[] { 6, 2 };
									String[][] insertToDetailsValues2 = new String[sizeOfValueForInsertTableDetails2[0]][sizeOfValueForInsertTableDetails2[1]];
									insertToDetailsValues2[0][0] = "SurveyDataDetail_ID";
									insertToDetailsValues2[0][1] = DDUID2;
									insertToDetailsValues2[1][0] = "SurveyData_ID";
									insertToDetailsValues2[1][1] = GUID;
									insertToDetailsValues2[2][0] = "SurveyQuestion_ID";
									insertToDetailsValues2[2][1] = String.valueOf(answersTag.getQuestionID());
									insertToDetailsValues2[3][0] = "Store_Value";
									insertToDetailsValues2[3][1] = SqlUtilities.takeCareOfQuote(photoFileName);
									insertToDetailsValues2[4][0] = "SPicklist_ID";
									// SPicklist_ID holds the new tblDocImages id. The delete step
									// later uses this value as DocImageID to remove the image row
									// of an old photo answer.
									long[] newID = (long[]) DatabaseFunctions
											.getNewID(ldbm, "tblDocImages", 1)
											.getResult();
									insertToDetailsValues2[4][1] = newID[0] + "";
									insertToDetailsValues2[5][0] = "Q_Position";
									insertToDetailsValues2[5][1] = String.valueOf(surveyQIDAndDetails.get(Integer.valueOf(answersTag.getQuestionID())).getQPositionNoOrder());

									InsertCommand insertToDetails = new InsertCommand("tblSurveyDataDetail",insertToDetailsValues2);
									// Field 3 is Store_Value.
									insertToDetails.changeSingleUnicodeField(3);
									transaction_insert_commands.add(insertToDetails);
								} else {

									String DDUID = UUID.randomUUID().toString();
									int[] sizeOfValueForInsertTableDetails = new int[] { 6, 2 };
									String[][] insertToDetailsValues = new String[sizeOfValueForInsertTableDetails[0]][sizeOfValueForInsertTableDetails[1]];
									insertToDetailsValues[0][0] = "SurveyDataDetail_ID";
									insertToDetailsValues[0][1] = DDUID;
									insertToDetailsValues[1][0] = "SurveyData_ID";
									insertToDetailsValues[1][1] = GUID;
									insertToDetailsValues[2][0] = "SurveyQuestion_ID";
									insertToDetailsValues[2][1] = String.valueOf(answersTag.getQuestionID());
									insertToDetailsValues[3][0] = "Store_Value";
									insertToDetailsValues[3][1] = SqlUtilities.takeCareOfQuote(answersTag.getStoreValue());
									insertToDetailsValues[4][0] = "SPicklist_ID";
									int picklistid = answersTag.getPickListID();
									// A negative picklist ID is stored as 0.
									if (picklistid < 0)
										insertToDetailsValues[4][1] = String.valueOf(0);
									else {
										insertToDetailsValues[4][1] = String.valueOf(picklistid);
									}
									insertToDetailsValues[5][0] = "Q_Position";
									insertToDetailsValues[5][1] = String.valueOf(surveyQIDAndDetails.get(Integer.valueOf(answersTag.getQuestionID())).getQPositionNoOrder());

									InsertCommand insertToDetails = new InsertCommand("tblSurveyDataDetail",insertToDetailsValues);
									insertToDetails.changeSingleUnicodeField(3);
									transaction_insert_commands.add(insertToDetails);
								}
								// Put question being used in order to delete
								// old answers correctly
								questionsAnswered.put(surveyQIDAndDetails.get(answersTag.getQuestionID()).getQPositionNoOrder(), false);
							}
						}
					}
				}
			}
		
			transaction_delete_commands = new ArrayList<DeleteCommand>();
			// DELETE OLD ANSWERS in the same transaction
			if (newSurvey == false) { // Delete old Answers from Edit Survey
										// Session
				transaction_delete_commands.add(new DeleteCommand("tblSurveyDataHeader","SurveyData_ID='"+surveyAnswersDataId+"'"));

				for (Map.Entry<Integer, Boolean> entry : this.questionsAnswered.entrySet())
					if (entry.getValue() == false)
						transaction_delete_commands.add(new DeleteCommand("tblSurveyDataDetail","SurveyData_ID='"
										+ surveyAnswersDataId
										+ "' and q_position = "
										+ String.valueOf(entry.getKey())));

				// delete photos of the old answers from tblDocImages
				for (Map.Entry<String, Object> entry : surveyDBAnswers.entrySet()) {
					if (entry.getValue() instanceof SurveyAnswerFromDB) {
						// delete photo from tblDocImages if qtype == 10
						if( ((SurveyAnswerFromDB) entry.getValue()).getqType() == 10 )
							transaction_delete_commands.add(new DeleteCommand("tblDocImages","DocImageID="+((SurveyAnswerFromDB) entry.getValue()).getPickListID()));							
				}				
			}		
				
		}
		
		DatabaseTransaction trans = new DatabaseTransaction(myActivityContext,activitysProgressDialog);
		trans.beginTransaction();
		// Deletes are queued before inserts because an edited survey reuses its old SurveyData_ID:
		// the old header row has to be gone before the new header with the same id is inserted.
		for (DeleteCommand deleteCommand : transaction_delete_commands)
			trans.addCommandForTransaction(deleteCommand);
		
		for (InsertCommand insertCommand : transaction_insert_commands)
			trans.addCommandForTransaction(insertCommand);
	

		return trans.executeTransaction();
	}

	// Return survey data of a survey
	private JSONArray getSurveyDataBySurveyIDFromWS(final int surveyID) {
		return DatabaseFunctions.getSurveyDataBySurveyID(myActivityContext, String.valueOf(surveyID) ,  activitysProgressDialog);		
	}
	
	// Get pick lists by Code and filter
	
	private JSONArray getPicklistsByPicklistCodeAndFilterFromWS(String surveyQuestionCode,int filter){
		JSONArray result = DatabaseFunctions.getPicklistsByPicklistCodeAndFilter(myActivityContext, surveyQuestionCode,String.valueOf(filter),activitysProgressDialog);
		return checkSelectResult(result);
	}

	// Get pick lists by Code
	private JSONArray getPicklistsByPicklistCodeFromWS(String surveyQuestionCode){
		JSONArray result = DatabaseFunctions.getPicklistsByPicklistCode(myActivityContext,surveyQuestionCode,activitysProgressDialog);
		return checkSelectResult(result);
	}
	
	// Get pick lists by Code, filter and display value
	
	private JSONArray getPicklistsByPicklistCodeAndFilterAndDisplayValueFromWS(String surveyQuestionCode,int filter,String displayValue){
		JSONArray result = DatabaseFunctions.getPicklistsByPicklistCodeAndFilterAndDisplayValue(myActivityContext, surveyQuestionCode,String.valueOf(filter),displayValue,activitysProgressDialog);
		return checkSelectResult(result);
	}
	
	// Get pick lists by Code and display value
		private JSONArray getPicklistsByPicklistCodeAndDisplayValueFromWS(String surveyQuestionCode,String displayValue){
			JSONArray result = DatabaseFunctions.getPicklistsByPicklistCodeAndDisplayValue(myActivityContext,surveyQuestionCode,displayValue,activitysProgressDialog);
			return checkSelectResult(result);
		}
}
