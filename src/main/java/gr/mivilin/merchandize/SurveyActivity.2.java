package gr.mivilin.merchandize;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import gr.mivilin.core.IResult;
import gr.mivilin.merchandizeClasses.ActivityCallingWebServiceMerch;
import gr.mivilin.merchandizeClasses.DbResult;
import gr.mivilin.merchandizeClasses.SurveyQuestion;
import gr.mivilin.merchandizeClasses.SurveyTagObject;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.JSONArray;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;

public class SurveyActivity extends ActivityCallingWebServiceMerch {
    private int currentAnswer;
    private int currentQuestionPosition;
    private Vector<SurveyQuestion> listQuestions;
    private Vector<SurveyQuestion> listRequiredQuestions;
    private String[] listRequiredQuestionsName;
    private MakeUIAccordingToQuestion makeUIAccordingToQuestionObject;
    private HashMap<Integer, Integer> qidPositionMapping;
    private HashMap<Integer, Boolean> questionsAnswered;
    private SurveyTagObject selectedTagObject;
    private HashMap<String, Object> surveysAnswers;
    private String taskDescription;
    private int maxQPosition;
    private boolean save_and_next;
    private boolean save_and_new;
    private boolean saveIsClicked;
    private int listQuestionToGo;
    private boolean gesture_unavailable;
    private boolean show_question_list;
    private MenuItem.OnMenuItemClickListener surveyList_Click;
    private MenuItem.OnMenuItemClickListener camera_Click;
    private MenuItem.OnMenuItemClickListener goToStart_Click;
    private DialogInterface.OnClickListener SaveAndNext;
    private DialogInterface.OnClickListener SaveAndNew;
    private DialogInterface.OnClickListener SaveAndExit;
    protected DialogInterface.OnClickListener OKbtn_Click;
    private DialogInterface.OnClickListener Warning_Ok_Btn_Click;
    private DialogInterface.OnClickListener Warning_Not_Ok_Btn_Click;
    private DialogInterface.OnClickListener OKbtn_Error_Click;
    
 //Option Menu
//  -------------------------------------------------------------------------------------------------
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called every time the menu is shown, so the items are cleared first; without this each
        // opening would append a duplicate set.
        menu.clear();
        super.onCreateOptionsMenu(menu);
        MenuItem m1 = menu.add(0,0,0,R.string.OptionsMenuAddImage);
        m1.setIcon(R.drawable.camera_mode);
        m1.setAlphabeticShortcut('c');
        m1.setOnMenuItemClickListener(camera_Click);

        if (show_question_list){
            MenuItem m2 = menu.add(0,0,0,R.string.SurveyQuestionOptionsMenuList);
            m2.setIcon(R.drawable.survey_list);
            m2.setAlphabeticShortcut('s');
            m2.setOnMenuItemClickListener(surveyList_Click);
        }

        MenuItem m3 = menu.add(0,0,0,R.string.MenuItemBackToFirstQuestion);
        m3.setIcon(R.drawable.arrow_left);
        m3.setAlphabeticShortcut('f');
        m3.setOnMenuItemClickListener(goToStart_Click);

        MenuItem m4 = menu.add(0,0,0,R.string.SurveySaveAndExitBtnMsg);
        m4.setIcon(R.drawable.floppy_disk_exit);
        m4.setAlphabeticShortcut('e');
        m4.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// In list mode, saving jumps straight to maxQPosition; otherwise saving is only
				// allowed once the last question has been reached.
				if (show_question_list){
					listQuestionToGo = maxQPosition;
					save_and_next = false;
					save_and_new = false;	
					saveIsClicked = true;
					makeUIAccordingToQuestionObject.nextSurveyQuestion(true);						
				}else{
					if (currentQuestionPosition >= maxQPosition){	
						save_and_next = false;
						save_and_new = false;			
						saveIsClicked = true;
						makeUIAccordingToQuestionObject.nextSurveyQuestion(false);							
					}else{
						showInformativeMessage(getString(R.string.SurveyUnansweredQuestions));
					}
				}	
				return true;
			}        	
        });

        // Same flow as save-and-exit; only the save_and_next and save_and_new flags differ between
        // the three save items.
        MenuItem m5 = menu.add(0,0,0,R.string.SurveyNextBtnFinishMsg);
        m5.setIcon(R.drawable.floppy_disk_next);
        m5.setAlphabeticShortcut('n');
        m5.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (show_question_list){
					listQuestionToGo = maxQPosition;
					save_and_next = true;
					save_and_new = false;
					saveIsClicked = true;
					makeUIAccordingToQuestionObject.nextSurveyQuestion(true);
				}else{
					if (currentQuestionPosition >= maxQPosition){	
						save_and_next = true;
						save_and_new = false;		
						saveIsClicked = true;
						makeUIAccordingToQuestionObject.nextSurveyQuestion(false);						
					}else{
						showInformativeMessage(getString(R.string.SurveyUnansweredQuestions));
					}
				}	
				return true;
			}        	
        });

        MenuItem m6 = menu.add(0,0,0,R.string.SurveySaveAndNewBtnMsg);
        m6.setIcon(R.drawable.floppy_disk);
        m6.setAlphabeticShortcut('r');
        m6.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (show_question_list){
					listQuestionToGo = maxQPosition;
					save_and_next = false;
					save_and_new = true;
					saveIsClicked = true;
					makeUIAccordingToQuestionObject.nextSurveyQuestion(true);
				}else{
					if (currentQuestionPosition >= maxQPosition){
						save_and_next = false;
						save_and_new = true;
						saveIsClicked = true;
						makeUIAccordingToQuestionObject.nextSurveyQuestion(false);							
					}else{
						showInformativeMessage(getString(R.string.SurveyUnansweredQuestions));
					}
				}	
				return true;
			}        	
        });
        return true;		
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
        switch (id) {
			case 15:
				// Error dialogs cannot be cancelled, so the user must press the button and its
				// handler always runs.
				builder.setCancelable(false);
				builder.setTitle(R.string.MainAlertDialogTitle);
				builder.setMessage(generalResult.getErrorMessage());
				builder.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
				break;
			case 17:
				builder.setCancelable(false);
				builder.setTitle(R.string.MainAlertDialogTitle);
				builder.setMessage(R.string.StartDayErrorQueryingDBMsg);
				builder.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);	
				break;
			case 18:
				builder.setCancelable(false);
				builder.setTitle(R.string.MainAlertDialogTitle);				
				builder.setMessage(generalResult.getErrorMessage());
				builder.setNeutralButton(R.string.OKAlertBtn, OKbtn_Error_Click);
				break;
			case 19:
				builder.setCancelable(false);
				builder.setTitle(R.string.MainAlertDialogTitle);
				builder.setMessage(generalResult.getErrorMessage());
				builder.setNeutralButton(R.string.OKAlertBtn, OKbtn_Error_Click);
				break;
			case 21:
				builder.setCancelable(false);
				builder.setTitle(R.string.WarningTitle);
				builder.setMessage(R.string.SurveyWarningMessage);
				builder.setPositiveButton(R.string.WarningOKText, Warning_Ok_Btn_Click);
				builder.setNegativeButton(R.string.WarningNOTOKText, Warning_Not_Ok_Btn_Click);
				break;
			case 37:
				builder.setCancelable(false);
				builder.setTitle(R.string.SurveyOtherDialogTitle);
				final EditText input = new EditText(this);
				input.setText(selectedTagObject.getStoreValue());
				builder.setView(input);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					selectedTagObject.setStoreValue(input.getText().toString());
					// Removed rather than dismissed so the next showDialog(37) builds a fresh
					// EditText holding the current store value instead of reusing the cached
					// dialog.
					removeDialog(37);
				}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(37);
				}
				});
				break;
			case 40:			
				builder.setTitle(R.string.SurveyQuestionOptionsMenuList);
				String[] listQuestionsName = new String[listQuestions.size()];
				for (int i = 0; i < listQuestions.size(); i++) {
					listQuestionsName[i] = listQuestions.get(i).getQTitle();
				}
				builder.setItems(listQuestionsName, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	// QPosition is one-based and listQuestionToGo is stored one lower, so a
				    	// question at position 3 gives 2.
				    	listQuestionToGo = listQuestions.get(item).getQPosition()-1;
				    	makeUIAccordingToQuestionObject.nextSurveyQuestion(true);
				    }
				});
				break;
			case 41:
				if (listRequiredQuestionsName.length>1){
					builder.setTitle(R.string.SurveyRequiredQuestionOptionsMenuListPlural);
				}else{
					builder.setTitle(R.string.SurveyRequiredQuestionOptionsMenuListSingle);
				}			
				builder.setCancelable(true);
				builder.setItems(listRequiredQuestionsName, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	listQuestionToGo = listRequiredQuestions.get(item).getQPosition()-1;
				    	makeUIAccordingToQuestionObject.nextSurveyQuestion(true);
				    	// Removed so the next showDialog(41) rebuilds the list from the newly
				    	// filtered required questions.
				    	removeDialog(41);
				    }
				});
				break;
			case 46:
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						gesture_unavailable = false;
						increaseCurrentAnswer(-1);
					}	
				});
				builder.setTitle(taskDescription);
				builder.setMessage(R.string.SurveyEndDialogMessage);
				builder.setPositiveButton(R.string.SurveySaveAndExitBtnMsg, SaveAndExit);
				builder.setNeutralButton(R.string.SurveyNextBtnFinishMsg, SaveAndNext);
				builder.setNegativeButton(R.string.SurveySaveAndNewBtnMsg, SaveAndNew);
				break;
			default:
			return super.onCreateDialog(id);
        }
        return builder.create();
    }
	  
//	Getting only the non answered required Questions	  
	private String[] getUnasweredRequiredQuestions(){
		Vector <SurveyQuestion> questionsToDelete = new Vector <SurveyQuestion>();
		for (SurveyQuestion temp : listRequiredQuestions){
			// Missing entries are stored as false first, because the check below unboxes the map
			// value and would throw on null.
			if (questionsAnswered.get(temp.getQPosition()) == null){
				questionsAnswered.put(temp.getQPosition(), false);
			}
			// A required question counts as answered when it is used and has an answer stored
			// under "questionNo" plus its position, when it is flagged in questionsAnswered, or
			// when it is used and has QType 0.
			if ((temp.getIsUsed() && surveysAnswers.containsKey("questionNo" + temp.getQPosition())) || (questionsAnswered.get(temp.getQPosition()))){
				questionsToDelete.add(temp);
			}else{				
				if (temp.getIsUsed()){
					if (temp.getQType() == 0){
						questionsToDelete.add(temp);
					}
				}
			}
		}				
		// Answered entries are removed from listRequiredQuestions itself, not from a copy, so the
		// names built below stay index-aligned with it; the dialog with id 41 depends on that when
		// it maps a tapped row back to a question.
		listRequiredQuestions.removeAll(questionsToDelete);
		String[] result = new String[listRequiredQuestions.size()];
		for (int i = 0; i < listRequiredQuestions.size(); i++) {
			result[i] = listRequiredQuestions.get(i).getQTitle();
		}		
		return result;
	}
	
	private void checkRequiredQuestions(){
		listRequiredQuestionsName = getUnasweredRequiredQuestions();
		// The required-questions list is shown only in list mode; otherwise a save in progress
		// sends the data, and any other case shows the end dialog.
		if (listRequiredQuestionsName.length > 0 && show_question_list){
			showDialog(41);
		}else{
			if (saveIsClicked){
				sendData();
			}else{
				showDialog(46);
			}
		}
	}
	  
	private void sendData(){		
		new SendDataAsyncTask().execute();		
	}

// Retrieving Data ----------------------------------------------------------------------------------------------------------------------------------------------------------------------

	private void getQuestionByID(int qid){
		// The mapping value is unboxed, so a qid with no mapped position throws here. The task
		// runs asynchronously, so the position is set before that task has finished.
		int position = qidPositionMapping.get(qid);		
		new GetQuestionByPositionAsyncTask().execute(position);
		setCurrentQuestionPosition(position);
	}

	  
// Getting possible answers -----------------------------------------------------------------------------------------------------------------------------------------------------------------------
//	 This function checks if there is a filter for the options!
	private void getPossibleAnswers(int qid, SurveyQuestion survQuestion){
		int tempPosition = currentAnswer-1;		
		int filter = -1;
		int dependQID = survQuestion.getDependOnQuestionID();		
		// A filter is applied only when currentAnswer is above 1 and the question depends on
		// another one; otherwise it stays -1, which means unfiltered.
		if (tempPosition>0){			
			if (dependQID != 0){
				int depPosition = qidPositionMapping.get(dependQID);
				filter = getAnswersIDForFilter(depPosition); 
			}					
		} 
		getSurveyQuestionPossibleAnswersFromLocalDB(qid, survQuestion, filter);
	}
	  
	/**
	 * Returns the picklist ID of the first stored answer of the question at this position, or -1
	 * when it has none.
	 */
	private int getAnswersIDForFilter(int tempPosition){
		int i = -1;
		ArrayList<SurveyTagObject> answers = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo" + tempPosition);
		if (answers!=null){
			SurveyTagObject answersTag = answers.get(0);
			if (answersTag != null){
				i  = answersTag.getPickListID() ;
			}
		}
		return i;
	}

//	Getting Answers from the Local DB
	private void getSurveyQuestionPossibleAnswersFromLocalDB(int qid, SurveyQuestion sQuestion, int filter){
		JSONArray jsArr = getPicklistsFromDb(filter, sQuestion.getPicklist_Code(), "");
		// When no picklist data comes back, no question UI is built.
		if (jsArr != null){
			makeUIAccordingToQuestionObject = new MakeUIAccordingToQuestion(myActivityContext,
					jsArr,
					qid, 
					qidPositionMapping.get(qid),
					filter,sQuestion);
			// The default SQL value is loaded only once, and only when it is not null, not the
			// text "null" and not empty. Otherwise the progress dialog is dismissed and the
			// question UI is built straight away on the UI thread.
			if (!(sQuestion.getIsDefaultSqlValueUsed()) && 
					(sQuestion.getDefaultSQLValue() != null) && 
						(!sQuestion.getDefaultSQLValue().equalsIgnoreCase("null")) &&
							(!sQuestion.getDefaultSQLValue().equalsIgnoreCase(""))){		
				new GetSQLDefaultValueAsyncTask().execute(sQuestion.getDefaultSQLValue());
			}else{										
				runOnUiThread(dismissActivitysProgressDialog);
				runOnUiThread(makeUIAccordingToQuestionObject);
			}
		}
	}
    
	/**
	 * A filter above 0 selects the filtered query, and a non-empty filterExpression selects the
	 * display-value variant; the callers in this class always pass an empty expression.
	 */
	private JSONArray getPicklistsFromDb(int filter, String surveyQuestionCode, String filterExpression ){
		JSONArray jsonArray = null;
		if (filterExpression.length() <= 0){
			if (filter>0){
				jsonArray  = getPicklistsByPicklistCodeAndFilterFromWS(surveyQuestionCode, filter);				
			}else{				
				jsonArray= getPicklistsByPicklistCodeFromWS(surveyQuestionCode);
			}			
		}else{
			if (filter>0){
				jsonArray = getPicklistsByPicklistCodeAndFilterAndDisplayValueFromWS(surveyQuestionCode, filter, filterExpression);				
			}else{			
				jsonArray = getPicklistsByPicklistCodeAndDisplayValueFromWS(surveyQuestionCode, filterExpression);				
			}
		}		
		return jsonArray;		
	}
	
	
	/*
	 * Updates the 'downloaded' flag of a media file in the local DB.
	 */
	private boolean updateTblMediaDownloaded(int mediaID, int downloaded){
		// Returns the "success" flag of the first result object, or false when there is no result
		// or the JSON cannot be read.
		JSONArray result = DatabaseFunctions.updateTblMediaDownloadedLocaly(mediaID, downloaded, myActivityContext, activitysProgressDialog);
		if (result != null){
			try {
				return result.getJSONObject(0).getBoolean("success");
			} catch (JSONException e) {
				return false;
			}
		}
		return false;
	}
	
	/*
	 * Retrieving Picture blob from local DB	
	 */ 
	private byte[] getMediaDataFromLocalDb(int mediaID){
		byte[] image = null;
		Cursor cursor = null;
		LocalDbManager ldbm = null;
		try{
			ldbm = new LocalDbManager(myActivityContext, ((MerchandiseApp) getApplication()).getCurrentSlm().getSlmid());
			ldbm.openDBWritable();
			cursor = ldbm.getMediaFromTblMediaFiles(mediaID);
			if (cursor != null){
				image = cursor.getBlob(0);
				cursor.close();
				ldbm.closeDB();
			}else{
				image = null;
			}
		} catch (Exception e1){
			e1.printStackTrace();
			// On failure, whichever of the cursor and the database was opened gets closed.
			if (cursor != null ){
				cursor.close();
			}
			if(ldbm != null ){	
				ldbm.closeDB();
			}
			image = null;
		}
		return image;	
	}
	
	
	/*
	 * --------------------------------------------------------Rule's Checking Methods ----------------------------------------------------
	 * Rules and their conditions are read from the local DB.
	 */
	private IResult checkIfQuestionHasRules(ArrayList<SurveyTagObject> tags, LocalDbManager dbManager){
		// With null or empty tags, the rules query still runs, with question ID -1.
		int questionID =  -1;
		if ((tags != null) && (!tags.isEmpty())){
			questionID = tags.get(0).getQuestionID();
		}
		return checkIfQuestionHasRules(questionID, dbManager);
	}
	
	
	private IResult checkIfQuestionHasRules(int questionID , LocalDbManager dbManager){
		IResult result = null;
		result = checkIfQuestionHasRulesLocally(questionID, dbManager);
		return result;
	}
	
	
	private DbResult checkIfQuestionHasRulesLocally(int questionID, LocalDbManager dbManager){
		DbResult result = new DbResult();
		result = dbManager.getQuestionsRules(questionID);
		return result;
	}
	
		
	private IResult checkIfQuestionHasConditions(int surveyRuleID, LocalDbManager dbManager){
		IResult result =  null ;
		result = CheckIfQuestionHasConditionsLocally(surveyRuleID, dbManager);
		return result;
	}
	
	
	private DbResult CheckIfQuestionHasConditionsLocally(int surveyRuleID, LocalDbManager dbManager){
		DbResult result = new DbResult();
		result = dbManager.getRulesConditions(surveyRuleID);
		return result;
	}
	

}
