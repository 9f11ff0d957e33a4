package gr.mivilin.merchandize;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Toast;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.merchandizeClasses.ActivityCallingWebServiceMerch;
import gr.mivilin.merchandizeClasses.DeleteCommand;
import gr.mivilin.merchandizeClasses.InsertCommand;
import gr.mivilin.merchandizeClasses.SurveyQuestion;
import gr.mivilin.merchandizeClasses.SurveyTagObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.merchandizeManagers.StringUtils;
import gr.mivilin.scripting.SurveyScripting;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public class SurveyActivity extends ActivityCallingWebServiceMerch {
	public static final int TBLSURVEYS = 1;
	public static final String TBLSURVEYSNAME = "tblSurveys";
	public static final int TBLSURVEYQUESTIONS = 2;
	public static final String TBLSURVEYQUESTIONSNAME = "tblSurveyQuestions";
	public static final String TBLSURVEYPICKLISTNAME = "tblSurveyPicklist";
	public static final int TBLSURVEYPICKLIST = 3;
	public static final String TBLSURVEYRULESNAME = "tblSurveyRules";
	public static final int TBLSURVEYRULES = 4;
	public static final String TBLSURVEYCONDITIONSNAME = "tblSurveyConditions";
	public static final int TBLSURVEYCONDITIONS = 5;

	public static final int OPERATORS_AND = 1;
	public static final String OPERATORS_EQUALS = "equals";

	/**
	 * Result codes after invoking an intent.
	 */
	public static final int RESULT_SAVE_AND_NEXT = 6;
	public static final int RESULT_SAVE_AND_NEW = 7;
	
	private static final String QUESTION = "questionNo";
	private static final String DAYFORMAT_NOW_FULL = "yyyy-MM-dd hh:mm:ss";
	private static final String SQL_DEFAULT_VALUE_QUANTITY_COLUMN_NAME = "quantity";

    private static final int INTENT_SELECT_PICTURE = 1;
    private static final int INTENT_CAPTURE_IMAGE = 0;

	private final String GESTURE_SWIPE_LEFT = "swipe_left";
	private final String GESTURE_SWIPE_RIGHT = "swipe_right";

	private int SurveyID;
	private int SLMTaskID = 0;
	private String cusidSelected;
	private String surveyAnswersDataId;
	private String taskDescription;

	private HashMap<Integer, SurveyQuestion> surveyQIDAndDetails;
	private HashMap<Integer, Integer> qidPositionMapping;
	private HashMap<Integer, Integer> positionQidMapping;
	private Vector<SurveyQuestion> listQuestions;
	private Vector<SurveyQuestion> listRequiredQuestions;
	private String[] listRequiredQuestionsName;
	private Vector<Integer> questionsIDOrder;
	
	private ArrayList<DeleteCommand> transaction_delete_commands;
	private Vector<InsertCommand> transaction_insert_commands;

	private HashMap<Integer, Boolean> questionsAnswered;
	private HashMap<String, Object> surveysAnswers;
	private HashMap<String, Object> surveyDBAnswers;

	private MakeUIAccordingToQuestion makeUIAccordingToQuestionObject;
	private SurveyTagObject selectedTagObject;
	private SurveyTagObject selected_answer_for_qtype_2;

	private int currentQuestionPosition;
	private int currentAnswer;
	private int lastAnswer = 0;
	private int currentQuestionIDForRules;
	private int maxQPosition = -1;

	private boolean save_and_next = false;
	private boolean save_and_new = false;
	private boolean newSurvey = true;
	private boolean saveIsClicked = false;

	private int listQuestionToGo = 0;
	
	private boolean is_right_animation = false;
	private boolean show_media = false;
	private boolean gesture_unavailable = false;
	private boolean showProgressDialog = true;
	private boolean show_buttons = false;
	private boolean show_question_list = true;
	
	private Uri outputFileUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Extra-large screens show media and lock to landscape when the preference is set. All
        // other sizes lock to portrait.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE){
        	show_media = true;
        	SharedPreferencesManager sharedPref = new SharedPreferencesManager(myActivityContext);
        	if (sharedPref.getLockScreenOrientation()){
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	}
        }
        else {
        	show_media = false;
        	SharedPreferencesManager sharedPref = new SharedPreferencesManager(myActivityContext);
        	if (sharedPref.getLockScreenOrientation()){
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	}
        }

        // Check if the field DocImageFilePath exists in table tblDocImages of the local database.
        // If not, update the local database.
        if(!SqlUtilities.FieldExists("tblDocImages", "DocImageFilePath", "0", "0", "0", "0", this, activitysProgressDialog)){
        	((MerchandiseApp) getApplication()).getDBFieldsLRUCache().remove("tblDocImages", "DocImageFilePath");
        	LocalDbManager ldbm = new LocalDbManager(this, ((MerchandiseApp)getApplication()).getCurrentSlm().getSlmid());
        	ldbm.openDBWritable();
        	ldbm.updateDB();
        	ldbm.closeDB();
        }
        
		Bundle surveyBundle = getIntent().getExtras();
		// Without extras, none of the survey state is set and the ONLOAD script never runs.
		if(surveyBundle!=null){
			SLMTaskID = surveyBundle.getInt("slmtaskid");
			currentAnswer=0;
			currentQuestionIDForRules = -1;
			newSurvey = surveyBundle.getBoolean("newSurvey");
			// A resumed survey keeps the start time it was given. A new survey, or one with no
			// start time, is stamped with the current time.
			if((surveyBundle.getString("startTime")!=null) && !newSurvey){
				addAnswerToSurveyAnswers("Start_Time", surveyBundle.getString("startTime"));
			}else{
		   		addAnswerToSurveyAnswers("Start_Time", new SimpleDateFormat(DAYFORMAT_NOW_FULL).format(Calendar.getInstance().getTime()));
			}
			cusidSelected = StringUtils.retDefaultValueToNullString(surveyBundle.getString("cusid"), "");
			String title = (String) getTitle();
			title =  title + ": " +  surveyBundle.getString("cusname");
			setTitle(title);
			jArray = new HashMap<>();
			SurveyID = surveyBundle.getInt("surveyid");
			taskDescription = surveyBundle.getString("taskDescription");
			// surveyAnswersDataId is only set when the caller supplies an existing data id.
			if(surveyBundle.getString("surveyDataId")!=null){
				surveyAnswersDataId = surveyBundle.getString("surveyDataId");
			}
			if(taskDescription==null){
				taskDescription = getString(R.string.SurveyEndDialogTitle);
			}
			
			SurveyScripting surveyScript = new SurveyScripting(myActivityContext, cusidSelected);
			surveyScript.executeScript(SurveyScripting.ScriptingEnum.ONLOAD, this);
		}
	}
	
	/**
	 * Keeps the qid map and the question lists together under the lock. A repeated qid replaces
	 * the map entry but is appended to the lists again. A question with getCanIgnore() of 0 counts
	 * as required.
	 */
	private void addToSurveyQIDAndDetails(int qid, SurveyQuestion question){
		if(surveyQIDAndDetails==null){
			surveyQIDAndDetails = new HashMap<Integer, SurveyQuestion>();
			listQuestions = new Vector<SurveyQuestion>();
			listRequiredQuestions = new Vector<SurveyQuestion>();
		}
		synchronized (locker) {
			if(surveyQIDAndDetails.containsKey(qid)){
				surveyQIDAndDetails.remove(qid);
			}
			surveyQIDAndDetails.put(qid, question);
			listQuestions.add(question);
			if(question.getCanIgnore()==0){
				listRequiredQuestions.add(question);
			}
		}
	}
	
	/**
	 * Gives the questions positions 1..n in ascending QPositionNoOrder, using a selection pass per
	 * slot that costs O(n²) in total. For example, raw positions 10, 3, 7 become positions 1, 2
	 * and 3 for the questions at 3, 7 and 10. QPositionNoOrder values must be distinct and above
	 * Integer.MIN_VALUE, or a pass finds no candidate.
	 */
	private void orderSurveyQuestions(ArrayList<SurveyQuestion> survey_questions){
		int index = Integer.MIN_VALUE; // you can't get smaller than this
		Vector<SurveyQuestion> orderedListQuestions = new Vector<SurveyQuestion>();
		for (int i = 0; i < survey_questions.size(); i++) {
			SurveyQuestion sq = getNextBiggerQPositionThan(index, survey_questions);
			index = sq.getQPositionNoOrder();
			int tempSurveyPosition = i+1;
			int tempSurveyQID = sq.getSurveyQID();
			sq.setQPosition(tempSurveyPosition);
			orderedListQuestions.add(sq);
			addToSurveyQIDAndDetails(tempSurveyQID, sq);	
			addToQidPositionMapping(tempSurveyQID, tempSurveyPosition);
			addToPositionQidMapping(tempSurveyPosition, tempSurveyQID);
		}
		// Replaces whatever addToSurveyQIDAndDetails appended with exactly this call's questions,
		// in position order.
		listQuestions = orderedListQuestions; 
	}

	// Marks the questions after nextQuestionPosition up to currentQuestionPosition as not used.
	private void updateIsUsedFlag(int currentQuestionPosition, int nextQuestionPosition){
		// The range excludes nextQuestionPosition and includes currentQuestionPosition. Nothing
		// happens when next is not below current, and positions with no mapping are skipped.
		for (int i = nextQuestionPosition + 1; i <= currentQuestionPosition; i++) {
			if(positionQidMapping.containsKey(i)){
				int question_id = positionQidMapping.get(i);
				SurveyQuestion surveyQuestion = surveyQIDAndDetails.get(question_id);
				if(surveyQuestion!=null){
					surveyQuestion.setIsUsed(false);
				}
			}
		}
	}

	// Returns the question with the smallest QPosition greater than baseQPosition, or null.
	private SurveyQuestion getNextBiggerQPositionThan(int baseQPosition, ArrayList<SurveyQuestion> survey_questions){
		int min_qposition_sofar = Integer.MAX_VALUE;
		SurveyQuestion sq = null;
		for (SurveyQuestion q : survey_questions) {
			int temp_index = q.getQPositionNoOrder();
			// Both comparisons are strict, so among equal raw positions the first one in the list
			// wins and the rest are never returned.
			if(temp_index < min_qposition_sofar && temp_index > baseQPosition){
				min_qposition_sofar = temp_index;
				sq = q;
			}
		}
		return sq;
	}

	/**
	 * The latest answer for a key always wins.
	 */
	private void addAnswerToSurveyAnswers(String key, Object ans){
		if(surveysAnswers==null){
			surveysAnswers = new HashMap<String, Object>();
		}
		synchronized (locker) {
			if(surveysAnswers.containsKey(key)){
				surveysAnswers.remove(key);
			}
			surveysAnswers.put(key, ans);
		}
	}

	private void addToQidPositionMapping(Integer key, Integer value){
		if(qidPositionMapping==null){
			qidPositionMapping = new HashMap<Integer, Integer>();
		}
		synchronized (locker) {
			if(qidPositionMapping.containsKey(key)){
				// A duplicate qid keeps its first position and only shows the fatal message.
				showFatalMessage(myActivityContext.getString(R.string.SurveyErrorMultipleToQidPositionMapping));
			}else{
				qidPositionMapping.put(key, value);
			}
		}
	}

	private void addToPositionQidMapping(Integer key, Integer value){
		if(positionQidMapping==null){
			positionQidMapping = new HashMap<Integer, Integer>();
		}
		synchronized (locker) {
			if(positionQidMapping.containsKey(key)){
				// A duplicate position keeps its first qid, so the two mappings stay inverse of
				// each other.
				showFatalMessage(myActivityContext.getString(R.string.SurveyErrorMultipleToPositionQidMapping));
			}else{
				positionQidMapping.put(key, value);
			}
		}
	}

	private void increaseCurrentAnswer(int incr){
		synchronized (locker) {
			currentAnswer += incr;
		}
	}

	// Decreases currentAnswer, never going below zero.
	private void decreaseCurrentAnswer(int by){
		synchronized (locker) {
			// For example, currentAnswer 2 decreased by 5 gives 0.
			if(currentAnswer - by < 0){
				currentAnswer = 0;
			}else{
				currentAnswer -= by;
			}
		}
	}

	private void setCurrentQuestionForRules(int newCurrentQuestionForRules){
		synchronized (locker) {
			currentQuestionIDForRules = newCurrentQuestionForRules;
		}
	}

	private void setCurrentQuestionPosition(int newCurrentQuestionPosition){
		synchronized (locker) {
			currentQuestionPosition = newCurrentQuestionPosition;
		}
	}

	private void increaseCurrentQuestionPosition(int incr){
		synchronized (locker) {
			currentQuestionPosition += incr;
		}
	}
	
    private MenuItem.OnMenuItemClickListener surveyList_Click = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			showDialog(40);
			return true;
		}
	};
    
	private MenuItem.OnMenuItemClickListener camera_Click = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			Intent cameraIntent = new Intent(myActivityContext,CameraActivity.class);
			cameraIntent.putExtra("slmtaskid", SLMTaskID);//You have to add extras to the Intent if you are interested in using the SLMTaskID of the current task within CameraActivity
			cameraIntent.putExtra("calledfromothertask", true);
			// These extras are merged after the two putExtra calls, so any same-named keys in this
			// activity's extras overwrite them.
			cameraIntent.putExtras(getIntent().getExtras());
			startActivity(cameraIntent);
			return true;
		}
	};
    
	private MenuItem.OnMenuItemClickListener goToStart_Click = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			// A questionNo of 1 is treated as already being at the first question.
			if (makeUIAccordingToQuestionObject.questionNo == 1){
				Toast.makeText(SurveyActivity.this.myActivityContext, R.string.SurveyAlreadyAtFirstQuestion, Toast.LENGTH_LONG).show();
			}else{
				// The target index is reset before moving so the navigation starts from the
				// beginning.
				SurveyActivity.this.listQuestionToGo = 0;
				makeUIAccordingToQuestionObject.nextSurveyQuestion(true);
			}
			return true;
		}
	};
	
    private DialogInterface.OnClickListener SaveAndNext = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// save_and_next and save_and_new are set before sendData() so it sees the chosen mode.
			// Both false is the save-and-exit path.
			save_and_next = true;
			save_and_new = false;
			sendData();
		}
	};
    
    
    private DialogInterface.OnClickListener SaveAndNew = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			save_and_next = false;
			save_and_new = true;
			sendData();
		}
	};
    
    
    private DialogInterface.OnClickListener SaveAndExit = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			save_and_next = false;
			save_and_new  = false;
			sendData();
		}
	};

	protected DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			// The progress dialog is shown before the task starts, and the task is expected to
			// dismiss it.
			activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.CustomerListProgressDialogTitle), myActivityContext.getString(R.string.SurveyProgressDialogRetrieving));
			new GetSurveyDataAsyncTask().execute(cusidSelected, SurveyID);
		}
	};
    private DialogInterface.OnClickListener Warning_Ok_Btn_Click = new DialogInterface.OnClickListener() {
	    @Override
		 public void onClick(DialogInterface dialog, int id) {
		     dialog.dismiss();
		     setResult(RESULT_CANCELED);
		     finish();
	    }
	};
	    
	private DialogInterface.OnClickListener Warning_Not_Ok_Btn_Click = new DialogInterface.OnClickListener() {
	    @Override
		 public void onClick(DialogInterface dialog, int id) {
		 	dialog.dismiss();
	    }
	};
	
	private DialogInterface.OnClickListener OKbtn_Error_Click = new DialogInterface.OnClickListener() {
	     @Override
		 public void onClick(DialogInterface dialog, int id) {
	    	 dialog.dismiss();
	    	 setResult(RESULT_CANCELED);
	    	 finish();
	    	 }
	};
	
	String actionBarText;
	String actionBarForegroundColor;
	String actionBarBackgroundColor;
	
	public void setActionBarStyle(String params){
		// Fields are separated by U+001D in the order title, foreground color, background color.
		// Trailing fields that are absent leave their previous values in place.
		String[] temp = params.split("\u001D");
		if(temp.length >=1){
			actionBarText = temp[0];
		}
		if(temp.length >=2){
			actionBarForegroundColor = temp[1];
		}
		if(temp.length >=3){
			actionBarBackgroundColor = temp[2];
		}
		setActionBar();
		// The rule check starts only after the action bar has been styled.
		new CheckForRulesAsyncTask().execute();
	}
	
	private void setActionBar() {
		// The ActionBar API used below only exists from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setActionBarUI();
		}
	}

	@SuppressLint("NewApi") 
	private void setActionBarUI(){
		ActionBar bar = getActionBar();
		if(bar != null){
			// A blank title falls back to the bar's current title, or to "" when the bar has none.
			if(actionBarText==null || actionBarText.trim().equalsIgnoreCase("")){
				actionBarText = bar.getTitle()==null ? "" : bar.getTitle().toString();
			}
			if(actionBarForegroundColor==null || actionBarForegroundColor.trim().equalsIgnoreCase("")){
				bar.setTitle(actionBarText);
			} else{
				try{
					// parseColor validates the color before it is placed into the HTML font tag.
					// An invalid color leaves the title unchanged.
					Color.parseColor(actionBarForegroundColor);
					bar.setTitle(Html.fromHtml("<font color='"+actionBarForegroundColor+"'>" + actionBarText + "</font>"));
				}catch(Exception e){
					//--> nothing because there is no correct color scheme.
				}
			}
			if(actionBarBackgroundColor!=null && !actionBarBackgroundColor.trim().equalsIgnoreCase("")){
				try{
					// An unparsable background color is ignored, and the bar keeps its current
					// background.
					bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarBackgroundColor)));
				}catch(Exception e){
					//--> nothing because there is no correct color scheme.
				}
			}
		}
	}
}
