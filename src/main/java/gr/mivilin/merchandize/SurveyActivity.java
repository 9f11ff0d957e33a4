package gr.mivilin.merchandize;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.VideoView;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.core.XMLParser;
import gr.mivilin.merchandizeClasses.ActivityCallingWebServiceMerch;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.merchandizeClasses.SurveyQuestion;
import gr.mivilin.merchandizeClasses.SurveyTagObject;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeAdapters.SurveyImageAdapter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeClasses.SurveyAnswerFromDB;
import gr.mivilin.merchandizeClasses.SurveyQuestionDefaultValueItem;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.databasecommunication.DatabaseTransaction;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.scripting.SurveyScripting;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import org.json.JSONException;

public class SurveyActivity extends ActivityCallingWebServiceMerch {
	/**
	 * Numeric codes paired with the names of the local tables that describe a survey: the surveys,
	 * their questions, their picklists, their rules and the rule conditions.
	 */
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

	/**
	 * These hold the same values that the rule code writes as literals. computeResultOfArray
	 * treats operator 1 as AND, and checkIfConditionsMatchForTags compares each condition's
	 * Operator column with "equals".
	 */
	public static final int OPERATORS_AND = 1;
	public static final String OPERATORS_EQUALS = "equals";

	/**
	 * Result codes after invoking an intent.
	 */
	public static final int RESULT_SAVE_AND_NEXT = 6;
	/**
	 * checkTransactionResult returns this code after a successful save chosen through a
	 * save-and-new button or menu item. Save-and-next returns RESULT_SAVE_AND_NEXT, and a plain
	 * save-and-exit returns RESULT_OK.
	 */
	public static final int RESULT_SAVE_AND_NEW = 7;
	
	/**
	 * The same prefix is written as a literal throughout. Answers are keyed "questionNo" plus the
	 * question position, for example "questionNo3" for position 3, in both surveysAnswers and
	 * surveyDBAnswers.
	 */
	private static final String QUESTION = "questionNo";
	/**
	 * Pattern of the Start_Time value stamped in onCreate. SendDataAsyncTask formats End_Time with
	 * the same pattern, written out again.
	 */
	private static final String DAYFORMAT_NOW_FULL = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Matches the literal "quantity" that GetSQLDefaultValueAsyncTask checks when it puts a result
	 * column into the second slot of a default value item.
	 */
	private static final String SQL_DEFAULT_VALUE_QUANTITY_COLUMN_NAME = "quantity";

    /**
     * Request codes passed to startActivityForResult by the photo question buttons and told apart
     * again in onActivityResult: 1 for a picture picked from storage and 0 for a camera capture.
     */
    private static final int INTENT_SELECT_PICTURE = 1;
    private static final int INTENT_CAPTURE_IMAGE = 0;

	/**
	 * Gesture names in the raw gesture library. run() compares predictions against the same names
	 * written as literals.
	 */
	private final String GESTURE_SWIPE_LEFT = "swipe_left";
	private final String GESTURE_SWIPE_RIGHT = "swipe_right";

	/**
	 * Survey id from the "surveyid" extra. It selects the questions and the rules count, and it
	 * becomes the Survey_ID of the saved header row.
	 */
	private int SurveyID;
	/**
	 * Task id from the "slmtaskid" extra. It is passed to CameraActivity and written into every
	 * tblDocImages row made from a photo answer.
	 */
	private int SLMTaskID = 0;
	/**
	 * Customer id from the "cusid" extra, turned into an empty string when the extra is missing.
	 * It scopes the ONLOAD script and the default SQL values, and it goes into the saved header
	 * row.
	 */
	private String cusidSelected;
	// in case of editing
	private String surveyAnswersDataId;  // It contains the UUID data of survey question pick up by db
	/**
	 * Title of the end-of-survey dialog 46. It falls back to a string resource when the
	 * "taskDescription" extra is absent.
	 */
	private String taskDescription;

	/**
	 * Maps a question id to its question and is filled while the questions are ordered. The
	 * renderer and the save step look up a question's details and flags here.
	 */
	private HashMap<Integer, SurveyQuestion> surveyQIDAndDetails;
	/**
	 * qidPositionMapping and positionQidMapping are inverse maps between question ids and the
	 * 1-based display positions given by orderSurveyQuestions. Adding a key twice shows a fatal
	 * message and keeps the first value.
	 */
	private HashMap<Integer, Integer> qidPositionMapping;
	private HashMap<Integer, Integer> positionQidMapping;
	/**
	 * All questions in display order. Dialog 40 lists their titles and maps the chosen index back
	 * through this vector.
	 */
	private Vector<SurveyQuestion> listQuestions;
	/**
	 * Questions whose CanIgnore is 0. getUnasweredRequiredQuestions removes the ones it finds
	 * answered, so this vector shrinks over the session.
	 */
	private Vector<SurveyQuestion> listRequiredQuestions;
	/**
	 * Titles of the required questions that are still unanswered. checkRequiredQuestions rebuilds
	 * them, and dialog 41 shows them.
	 */
	private String[] listRequiredQuestionsName;
	// IDs of the questions gone through so far, in order
	private Vector<Integer> questionsIDOrder;
	
	/**
	 * Delete and insert commands for the save transaction. Both lists are rebuilt on each call of
	 * insertSurveyDataToDataBase, and the deletes are added to the transaction before the inserts.
	 */
	private ArrayList<DeleteCommand> transaction_delete_commands;
	private Vector<InsertCommand> transaction_insert_commands;

	/**
	 * Keys are question positions. GetSurveyDataAsyncTask sets positions 1 to n to false, and
	 * answering a question or loading a saved answer sets its position to true. The save step
	 * marks each written question false again under its unordered position, so that question's old
	 * rows are deleted before the new ones go in.
	 */
	private HashMap<Integer, Boolean> questionsAnswered;  // false marks a question position whose old answers are deleted
	/**
	 * Keys are "Start_Time", which holds a String, and "questionNo" plus the position, which holds
	 * an ArrayList of SurveyTagObject with one entry per picked option.
	 */
	private HashMap<String,Object> surveysAnswers; // survey's answers
	/**
	 * Answers loaded from a saved survey, keyed like surveysAnswers. Single answers are stored as
	 * SurveyAnswerFromDB and the multi-option types 3 and 8 as an ArrayList of them. Renderers
	 * read them only on a question's first draw.
	 */
	private HashMap<String, Object> surveyDBAnswers; // survey's answers from DB

	/**
	 * Renderer of the question on screen. It is replaced each time a question is loaded, and menu
	 * items, gestures and async tasks all act through whichever instance is current.
	 */
	private MakeUIAccordingToQuestion makeUIAccordingToQuestionObject;
	/**
	 * Tag of the option clicked most recently. Dialog 37 edits its store value for options marked
	 * "other".
	 */
	private SurveyTagObject selectedTagObject;
	/**
	 * Radio answer remembered across rebuilds of the type 2 radio group, so that a pick survives
	 * search filtering.
	 */
	private SurveyTagObject selected_answer_for_qtype_2;

	/**
	 * Variables
	 */
	private int currentQuestionPosition; // keeps the question on the Ui
	/**
	 * Number of steps taken through the survey, also used as the index into questionsIDOrder.
	 * GetNextQuestionAsyncTask adds 1, and GetPreviousQuestionAsyncTask subtracts 2 and then adds
	 * 1 back.
	 */
	private int currentAnswer;
	/**
	 * Highest q_position found among the saved answers. A value of 0 means none were loaded, and
	 * the survey starts from position 1.
	 */
	private int lastAnswer = 0;
	/**
	 * Question id chosen by a rule for the next step, or -1 when the next step should simply
	 * advance by position.
	 */
	private int currentQuestionIDForRules;
	/**
	 * Count of loaded questions, and so the last valid position. It stays -1 until the survey data
	 * arrives, and moving past it ends the survey.
	 */
	private int maxQPosition = -1;

	/**
	 * save_and_next and save_and_new choose the result code after a successful save. When both are
	 * false, the save is a save-and-exit.
	 */
	private boolean save_and_next = false;
	private boolean save_and_new = false;
	/**
	 * False when an existing survey is being edited. The save then reuses surveyAnswersDataId and
	 * deletes the old rows in the same transaction.
	 */
	private boolean newSurvey = true;
	/**
	 * Set by the save menu items so that checkRequiredQuestions sends the data at once instead of
	 * showing the end dialog 46.
	 */
	private boolean saveIsClicked = false;

	/**
	 * Target used by jump navigation. nextSurveyQuestion(true) sets the position to this value and
	 * the following step adds 1, so the field holds one less than the wanted position: choosing
	 * position 5 stores 4. The save items store maxQPosition so that the step passes the end.
	 */
	private int listQuestionToGo = 0;
	
	/**
	 * When true, the next layout slides in from the right; going back sets it.
	 */
	private boolean is_right_animation = false;
	/**
	 * True only on extra-large screens, where question media is shown.
	 */
	private boolean show_media = false;
	/**
	 * Blocks further swipes while a move is in progress. It is cleared when the next screen
	 * finishes building or when the input is rejected.
	 */
	private boolean gesture_unavailable = false;
	/**
	 * Recomputed for each question in run(). The async tasks update the progress dialog message
	 * only while it is true.
	 */
	private boolean showProgressDialog = true;
	/**
	 * When false, run() hides the button bar, which leaves navigation to gestures and the options
	 * menu.
	 */
	private boolean show_buttons = false;
	/**
	 * True when the survey has no rules. It enables the question list, free jumps and the
	 * required-questions dialog.
	 */
	private boolean show_question_list = true;
	
	/**
	 * Location of the photo for a type 10 question. It is set by a camera capture, a picked
	 * picture or a restored answer; null means there is no photo.
	 */
	private Uri outputFileUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Extra-large screens show question media and lock to landscape when the preference asks
        // for a locked orientation. Other screen sizes hide media and lock to portrait under the
        // same preference.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE){
        	show_media = true;
        	SharedPreferencesManager sharedPref = SharedPreferencesManager.getInstance();
        	if (sharedPref.getLockScreenOrientation()){
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	}
        }
        else {
        	show_media = false;
        	SharedPreferencesManager sharedPref = SharedPreferencesManager.getInstance();
        	if (sharedPref.getLockScreenOrientation()){
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	}
        }

        // Check if the field DocImageFilePath exists in table tblDocImages of the local database.
        // If not, update the local database.
        if(!SqlUtilities.FieldExists("tblDocImages", "DocImageFilePath", "0", "0", "0", "0", this, activitysProgressDialog)){
        	((MerchandiseApp) getApplication()).getDBFieldsLRUCache().remove("tblDocImages", "DocImageFilePath");
        	// The cached entry for the field is dropped first, so the next existence check queries
        	// again after updateDB has changed the local schema.
        	LocalDbManager ldbm = new LocalDbManager(this, ((MerchandiseApp)getApplication()).getCurrentSlm().getSlmid());
        	ldbm.openDBWritable();
        	ldbm.updateDB();
        	ldbm.closeDB();
        }
        
		// Without extras, none of the survey fields are set and the ONLOAD script is not run.
		Bundle surveyBundle = getIntent().getExtras();
		if(surveyBundle!=null){
			SLMTaskID = surveyBundle.getInt("slmtaskid");
			// currentAnswer starts at 0 and currentQuestionIDForRules at -1, meaning that no step
			// has been taken and no rule jump is pending.
			currentAnswer=0;
			currentQuestionIDForRules = -1;
			newSurvey = surveyBundle.getBoolean("newSurvey");
			// Start_Time from the extras is kept only when editing, so a reopened survey keeps its
			// first start time. A new survey stamps the current local time in the
			// DAYFORMAT_NOW_FULL pattern.
			if((surveyBundle.getString("startTime")!=null) && !newSurvey){
				addAnswerToSurveyAnswers("Start_Time", surveyBundle.getString("startTime"));
			}else{
		   		addAnswerToSurveyAnswers("Start_Time", new SimpleDateFormat(DAYFORMAT_NOW_FULL).format(Calendar.getInstance().getTime()));
			}
			cusidSelected = StringUtils.retDefaultValueToNullString(surveyBundle.getString("cusid"), "");
			String title = (String) getTitle();
			// The customer name is appended to the activity title; a title "Survey" and a customer
			// "Shop" give "Survey: Shop".
			title =  title + ": " +  surveyBundle.getString("cusname");
			setTitle(title);
			jArray = new HashMap<>();
			SurveyID = surveyBundle.getInt("surveyid");
			taskDescription = surveyBundle.getString("taskDescription");
			// When a saved survey id is present, GetSurveyDataAsyncTask loads the saved answers
			// before it shows the first question.
			if(surveyBundle.getString("surveyDataId")!=null){
				surveyAnswersDataId = surveyBundle.getString("surveyDataId");
			}
			if(taskDescription==null){
				taskDescription = getString(R.string.SurveyEndDialogTitle);
			}
			
			// The question-loading chain starts in setActionBarStyle, the only shown caller of
			// CheckForRulesAsyncTask. Nothing else in onCreate starts it.
			SurveyScripting surveyScript = new SurveyScripting(myActivityContext, cusidSelected);
			surveyScript.executeScript(SurveyScripting.ScriptingEnum.ONLOAD, this);
		}
	}
	
	/**
	 * Creates the id map and both question vectors on first use. A repeated id replaces its map
	 * entry, while listQuestions and listRequiredQuestions append on every call. Questions with
	 * CanIgnore 0 also go to the required list.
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
	 * Sorts by repeated minimum search: each pass takes the question with the smallest
	 * QPositionNoOrder above the last one taken. For values 10, 3 and 7, the passes pick 3, 7 and
	 * 10 and give them positions 1, 2 and 3. Each question needs a distinct QPositionNoOrder,
	 * because the search takes only values strictly above the previous one.
	 */
	private void orderSurveyQuestions(ArrayList<SurveyQuestion> survey_questions){
		int index = Integer.MIN_VALUE; // you can't get smaller than this
		Vector<SurveyQuestion> orderedListQuestions = new Vector<SurveyQuestion>();
		for (int i = 0; i < survey_questions.size(); i++) {
			SurveyQuestion sq = getNextBiggerQPositionThan(index, survey_questions);
			index = sq.getQPositionNoOrder();
			int tempSurveyPosition = i+1;
			int tempSurveyQID = sq.getSurveyQID();
			// The 1-based display position replaces the gaps in the stored order. The stored value
			// stays available through getQPositionNoOrder for the saved rows.
			sq.setQPosition(tempSurveyPosition);
			orderedListQuestions.add(sq);
			addToSurveyQIDAndDetails(tempSurveyQID, sq);	
			addToQidPositionMapping(tempSurveyQID, tempSurveyPosition);
			addToPositionQidMapping(tempSurveyPosition, tempSurveyQID);
		}
		// Replaces the vector that addToSurveyQIDAndDetails filled with a fresh one holding the
		// same questions in display order.
		listQuestions = orderedListQuestions; 
	}

	// Marks the questions after nextQuestionPosition up to currentQuestionPosition as not used.
	private void updateIsUsedFlag(int currentQuestionPosition, int nextQuestionPosition){
		// Moving from position 6 back to position 2 clears the used flag of positions 3 to 6, so
		// their answers are left out when the survey is saved. Nothing changes when the target is
		// at or after the current position.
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
		// With base 3 over the values 10, 5 and 7, it returns the question with 5. Among equal
		// minima the first one in list order wins, and when nothing lies above the base it returns
		// null.
		int min_qposition_sofar = Integer.MAX_VALUE;
		SurveyQuestion sq = null;
		for (SurveyQuestion q : survey_questions) {
			int temp_index = q.getQPositionNoOrder();
			if(temp_index < min_qposition_sofar && temp_index > baseQPosition){
				min_qposition_sofar = temp_index;
				sq = q;
			}
		}
		return sq;
	}

	/**
	 * put already replaces an existing value. The remove and the put run under the shared locker
	 * so that two threads do not change the map at once.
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

	/**
	 * A repeated question id shows a fatal message and keeps the first position, so a survey
	 * definition must not repeat an id.
	 */
	private void addToQidPositionMapping(Integer key, Integer value){
		if(qidPositionMapping==null){
			qidPositionMapping = new HashMap<Integer, Integer>();
		}
		synchronized (locker) {
			if(qidPositionMapping.containsKey(key)){
				showFatalMessage(myActivityContext.getString(R.string.SurveyErrorMultipleToQidPositionMapping));
			}else{
				qidPositionMapping.put(key, value);
			}
		}
	}

	/**
	 * The same rule holds for positions: a repeated position shows a fatal message and keeps the
	 * first id.
	 */
	private void addToPositionQidMapping(Integer key, Integer value){
		if(positionQidMapping==null){
			positionQidMapping = new HashMap<Integer, Integer>();
		}
		synchronized (locker) {
			if(positionQidMapping.containsKey(key)){
				showFatalMessage(myActivityContext.getString(R.string.SurveyErrorMultipleToPositionQidMapping));
			}else{
				positionQidMapping.put(key, value);
			}
		}
	}

	/**
	 * Negative increments are accepted; cancelling dialog 46 passes -1.
	 */
	private void increaseCurrentAnswer(int incr){
		synchronized (locker) {
			currentAnswer += incr;
		}
	}

	// Decreases currentAnswer, never going below zero.
	private void decreaseCurrentAnswer(int by){
		synchronized (locker) {
			// For example, currentAnswer 1 decreased by 2 becomes 0, not -1.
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

	/**
	 * applyRules uses this when a rule names a question that is not in the survey, so the next
	 * step then adds one more position.
	 */
	private void increaseCurrentQuestionPosition(int incr){
		synchronized (locker) {
			currentQuestionPosition += incr;
		}
	}
	
    /**
     * Opens dialog 40, the list of all question titles. The menu offers this item only when
     * show_question_list is true.
     */
    private MenuItem.OnMenuItemClickListener surveyList_Click = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			showDialog(40);
			return true;
		}
	};
    
	/**
	 * Opens the camera screen for this task. It passes on all the extras this activity received,
	 * plus a flag saying it was called from another task.
	 */
	private MenuItem.OnMenuItemClickListener camera_Click = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			Intent cameraIntent = new Intent(myActivityContext,CameraActivity.class);
			cameraIntent.putExtra("slmtaskid", SLMTaskID);//You have to add extras to the Intent if you are interested in using the SLMTaskID of the current task within CameraActivity
			cameraIntent.putExtra("calledfromothertask", true);
			cameraIntent.putExtras(getIntent().getExtras());
			startActivity(cameraIntent);
			return true;
		}
	};
    
	/**
	 * Going to the start first stores the current answer through nextSurveyQuestion, so a required
	 * question left empty shows a toast and nothing moves. listQuestionToGo 0 plus the following
	 * step's increment lands on position 1; on the first question a toast is shown instead.
	 */
	private MenuItem.OnMenuItemClickListener goToStart_Click = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			if (makeUIAccordingToQuestionObject.questionNo == 1){
				Toast.makeText(SurveyActivity.this.myActivityContext, R.string.SurveyAlreadyAtFirstQuestion, Toast.LENGTH_LONG).show();
			}else{
				SurveyActivity.this.listQuestionToGo = 0;
				makeUIAccordingToQuestionObject.nextSurveyQuestion(true);
			}
			return true;
		}
	};
	
    /**
     * The three buttons of dialog 46 only set the two save flags before sending.
     * checkTransactionResult reads the flags after the save to choose the result code.
     */
    private DialogInterface.OnClickListener SaveAndNext = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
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

	/**
	 * OK button of dialogs 15 and 17. It shows a new progress dialog and loads the survey data
	 * again.
	 */
	protected DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.CustomerListProgressDialogTitle), myActivityContext.getString(R.string.SurveyProgressDialogRetrieving));
			new GetSurveyDataAsyncTask().execute(cusidSelected, SurveyID);
		}
	};
    /**
     * Confirms leaving through dialog 21. The activity finishes with RESULT_CANCELED and nothing
     * is saved.
     */
    private DialogInterface.OnClickListener Warning_Ok_Btn_Click = new DialogInterface.OnClickListener() {
	    @Override
		 public void onClick(DialogInterface dialog, int id) {
		     dialog.dismiss();
		     setResult(RESULT_CANCELED);
		     finish();
	    }
	};
	    
	/**
	 * Declining dialog 21 keeps the survey open at the current question.
	 */
	private DialogInterface.OnClickListener Warning_Not_Ok_Btn_Click = new DialogInterface.OnClickListener() {
	    @Override
		 public void onClick(DialogInterface dialog, int id) {
		 	dialog.dismiss();
	    }
	};
	
	/**
	 * OK button of dialogs 18 and 19. The activity finishes with RESULT_CANCELED.
	 */
	private DialogInterface.OnClickListener OKbtn_Error_Click = new DialogInterface.OnClickListener() {
	     @Override
		 public void onClick(DialogInterface dialog, int id) {
	    	 dialog.dismiss();
	    	 setResult(RESULT_CANCELED);
	    	 finish();
	    	 }
	};
	
	/**
	 * Parts of the style given to setActionBarStyle. setActionBarUI fills a blank text from the
	 * current title.
	 */
	String actionBarText;
	String actionBarForegroundColor;
	String actionBarBackgroundColor;
	
	public void setActionBarStyle(String params){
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
		new CheckForRulesAsyncTask().execute();
	}
	
	private void setActionBar() {
		// The action bar API exists from API level 11. run() calls this again after each
		// setContentView, so the style stays on every question.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setActionBarUI();
		}
	}

	@SuppressLint("NewApi") 
	private void setActionBarUI(){
		ActionBar bar = getActionBar();
		if(bar != null){
			if(actionBarText==null || actionBarText.trim().equalsIgnoreCase("")){
				actionBarText = bar.getTitle()==null ? "" : bar.getTitle().toString();
			}
			if(actionBarForegroundColor==null || actionBarForegroundColor.trim().equalsIgnoreCase("")){
				bar.setTitle(actionBarText);
			} else{
				try{
					Color.parseColor(actionBarForegroundColor);
					bar.setTitle(Html.fromHtml("<font color='"+actionBarForegroundColor+"'>" + actionBarText + "</font>"));
				}catch(Exception e){
					//--> nothing because there is no correct color scheme.
				}
			}
			if(actionBarBackgroundColor!=null && !actionBarBackgroundColor.trim().equalsIgnoreCase("")){
				try{
					bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarBackgroundColor)));
				}catch(Exception e){
					//--> nothing because there is no correct color scheme.
				}
			}
		}
	}

 //Option Menu
//  -------------------------------------------------------------------------------------------------
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare, so clearing it first keeps items from being added
        // twice. All items share id 0 and are told apart by their listeners.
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
				// With the question list (no rules), saving jumps to maxQPosition, so the next
				// step passes the end and the required questions are checked. With rules, saving
				// is allowed only on the last position and goes through normal rule evaluation; on
				// any other position a message is shown.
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

        MenuItem m5 = menu.add(0,0,0,R.string.SurveyNextBtnFinishMsg);
        m5.setIcon(R.drawable.floppy_disk_next);
        m5.setAlphabeticShortcut('n');
        m5.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Makes the same choice as the save-and-exit item, but sets save_and_next so that
				// the result code asks for the next task.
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
				// Makes the same choice again, but sets save_and_new so that the result code is
				// RESULT_SAVE_AND_NEW.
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
    
    /**
     * Dialogs are built through the legacy showDialog mechanism, which keeps a built dialog for
     * reuse. Dialogs 37 and 41 are removed after use, so their content is built again the next
     * time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
        switch (id) {
			// Dialogs 15 and 19 show the message of generalResult, which must be set before
			// showDialog is called.
			case 15:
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
			// Dialog 18 follows a failed rules or conditions query, and its OK button finishes the
			// activity.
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
			// Back-key confirmation that onKeyDown shows after the first question.
			case 21:
				builder.setCancelable(false);
				builder.setTitle(R.string.WarningTitle);
				builder.setMessage(R.string.SurveyWarningMessage);
				builder.setPositiveButton(R.string.WarningOKText, Warning_Ok_Btn_Click);
				builder.setNegativeButton(R.string.WarningNOTOKText, Warning_Not_Ok_Btn_Click);
				break;
			// Text entry for an option marked "other". It is prefilled with the clicked tag's
			// store value, and OK writes the text back into that tag.
			case 37:
				builder.setCancelable(false);
				builder.setTitle(R.string.SurveyOtherDialogTitle);
				final EditText input = new EditText(this);
				input.setText(selectedTagObject.getStoreValue());
				builder.setView(input);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					selectedTagObject.setStoreValue(input.getText().toString());
					removeDialog(37);
				}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(37);
				}
				});
				break;
			// Titles follow listQuestions order. The chosen question's position minus 1 goes into
			// listQuestionToGo, because the step started by nextSurveyQuestion adds 1.
			case 40:			
				builder.setTitle(R.string.SurveyQuestionOptionsMenuList);
				String[] listQuestionsName = new String[listQuestions.size()];
				for (int i = 0; i < listQuestions.size(); i++) {
					listQuestionsName[i] = listQuestions.get(i).getQTitle();
				}
				builder.setItems(listQuestionsName, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	listQuestionToGo = listQuestions.get(item).getQPosition()-1;
				    	makeUIAccordingToQuestionObject.nextSurveyQuestion(true);
				    }
				});
				break;
			// Lists the unanswered required questions. The title is singular or plural by count,
			// and tapping a question jumps to it the same way as in dialog 40.
			case 41:
				if (listRequiredQuestionsName.length>1){
					builder.setTitle(R.string.SurveyRequiredQuestionOptionsMenuListPlural);
				}else{
					builder.setTitle(R.string.SurveyRequiredQuestionOptionsMenuListSingle);
				}			
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						removeDialog(41);
					}
				});
				builder.setItems(listRequiredQuestionsName, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	listQuestionToGo = listRequiredQuestions.get(item).getQPosition()-1;
				    	makeUIAccordingToQuestionObject.nextSurveyQuestion(true);
				    	removeDialog(41);
				    }
				});
				break;
			// End-of-survey choices. Cancelling re-enables gestures and takes back the step that
			// was added when the survey moved past its last question.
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
		// A required question counts as answered when it was shown and has a stored answer, when
		// questionsAnswered marks its position true, or when it was shown and is type 0, which has
		// no input. Positions missing from questionsAnswered are first set to false.
		Vector <SurveyQuestion> questionsToDelete = new Vector <SurveyQuestion>();
		for (SurveyQuestion temp : listRequiredQuestions){
			if (questionsAnswered.get(temp.getQPosition()) == null){
				questionsAnswered.put(temp.getQPosition(), false);
			}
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
		// Answered questions are removed from listRequiredQuestions itself, so they stay out of
		// later checks. The titles of the remaining questions are returned in their remaining
		// order.
		listRequiredQuestions.removeAll(questionsToDelete);
		String[] result = new String[listRequiredQuestions.size()];
		for (int i = 0; i < listRequiredQuestions.size(); i++) {
			result[i] = listRequiredQuestions.get(i).getQTitle();
		}		
		return result;
	}
	
	/**
	 * The required list is shown only in list mode; with rules, the survey goes straight on. After
	 * a save menu item the data is sent at once; otherwise the end dialog lets the user choose how
	 * to save.
	 */
	private void checkRequiredQuestions(){
		listRequiredQuestionsName = getUnasweredRequiredQuestions();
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
		// The id must be present in qidPositionMapping. The position field is set just after the
		// task starts, and the task receives the position as its parameter.
		int position = qidPositionMapping.get(qid);		
		new GetQuestionByPositionAsyncTask().execute(position);
		setCurrentQuestionPosition(position);
	}

	  
// Getting possible answers -----------------------------------------------------------------------------------------------------------------------------------------------------------------------
//	 This function checks if there is a filter for the options!
	private void getPossibleAnswers(int qid, SurveyQuestion survQuestion){
		// A filter applies only past the first step (currentAnswer above 1) and only when the
		// question depends on another. If the question depends on question 42, mapped to position
		// 3, whose first answer has picklist id 17, the options are filtered by 17. A value of -1
		// means no filter.
		int tempPosition = currentAnswer-1;		
		int filter = -1;
		int dependQID = survQuestion.getDependOnQuestionID();		
		if (tempPosition>0){			
			if (dependQID != 0){
				int depPosition = qidPositionMapping.get(dependQID);
				filter = getAnswersIDForFilter(depPosition); 
			}					
		} 
		getSurveyQuestionPossibleAnswersFromLocalDB(qid, survQuestion, filter);
	}
	  
	private int getAnswersIDForFilter(int tempPosition){
		int i = -1;
		// Reads the first tag stored for that position, and returns -1 when nothing has been
		// answered there.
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
		// A failed query returns null after checkSelectResult has already shown a fatal message,
		// and no screen is built.
		JSONArray jsArr = getPicklistsFromDb(filter, sQuestion.getPicklist_Code(), "");
		if (jsArr != null){
			makeUIAccordingToQuestionObject = new MakeUIAccordingToQuestion(myActivityContext,
					jsArr,
					qid, 
					qidPositionMapping.get(qid),
					filter,sQuestion);
			// The default SQL runs only while the question's used flag is false and the SQL text
			// is not null, "null" or empty; Next and a left swipe set that flag. Otherwise the
			// progress dialog is dismissed and the question is drawn at once.
			if (!(sQuestion.getIsDefaultSqlValueUsed()) && 
					(sQuestion.getDefaultSQLValue() != null) && 
						(!sQuestion.getDefaultSQLValue().equalsIgnoreCase("null")) &&
							(!sQuestion.getDefaultSQLValue().equalsIgnoreCase(""))){		
				new GetSQLDefaultValueAsyncTask().execute(sQuestion.getDefaultSQLValue());
			}else{										
				// This method runs on the background thread of GetQuestionByPositionAsyncTask, so
				// both steps are posted to the UI thread.
				runOnUiThread(dismissActivitysProgressDialog);
				runOnUiThread(makeUIAccordingToQuestionObject);
			}
		}
	}
    
	/**
	 * Chooses one of four picklist queries. A positive filter adds the parent answer's picklist
	 * id, and a non-empty filterExpression adds the typed search text. Each result passes through
	 * checkSelectResult, so a null return means a message has already been shown.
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
		// True only when the first result object reports success. A null result or a JSON error
		// gives false.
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
		// Returns the blob in column 0 of the cursor for this media id, or null when no cursor
		// comes back or reading fails.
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
		// The question id comes from the first tag. An ignorable question left empty has no tags,
		// so rules are looked up for id -1.
		int questionID =  -1;
		if ((tags != null) && (!tags.isEmpty())){
			questionID = tags.get(0).getQuestionID();
		}
		return checkIfQuestionHasRules(questionID, dbManager);
	}
	
	
	private IResult checkIfQuestionHasRules(int questionID , LocalDbManager dbManager){
		IResult result = null;
		// Rules are read only from the local database manager passed in, which the caller opens
		// and closes.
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

	// Apply Rules in ArrayList<SurveyTagObject> tagsForRules
	private void applyRules(IResult rules, LocalDbManager ldbm,ArrayList<SurveyTagObject> tagsForRule){
	
			
		// When there are no rules the position stays unchanged, so the following step simply moves
		// one position further.
		Cursor rulesCur = (Cursor) rules.getResult();
		int rulesLength = rulesCur.getCount();

		if (rulesLength == 0) {
			rulesCur.close();
			return;
		}

		// Every rule is checked in cursor order, and a later rule that fires overwrites the target
		// set by an earlier one.
		for (int i = 0; i < rulesLength; i++) {
			rulesCur.moveToPosition(i);
			boolean conditionsForRule = false;

			// Check rules for conditions
			IResult conditions = checkIfQuestionHasConditions(rulesCur.getInt(rulesCur.getColumnIndex("SurveyRule_ID")), ldbm);

			// A failed conditions query stops the evaluation and shows dialog 18, which ends the
			// activity.
			if (conditions.getErrorOccured()) {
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

			// Holds one entry per condition, each true when the condition matches any of the
			// answer tags.
			boolean[] resultOfCheckInTags = new boolean[conditionsLength];
			for (int j = 0; j < conditionsLength; j++) {
				conditionsCur.moveToPosition(j);

				resultOfCheckInTags[j] = checkIfConditionsMatchForTags(tagsForRule,conditionsCur);
			}
			// Conditions are combined with AND. An empty condition list gives true, because
			// computeResultOfArray starts from true and has nothing to combine.
			if (computeResultOfArray(1, resultOfCheckInTags))
				conditionsForRule = true;

			conditionsCur.close();
			// rules with conditions are true
			if (conditionsForRule && !rulesCur.isNull(rulesCur.getColumnIndex("QID_Iftrue"))) {
				// A target missing from the survey adds one position here, and the next step adds
				// another, so one question is passed over: from position 4 the survey shows
				// position 6.
				if (qidPositionMapping.get(rulesCur.getInt(rulesCur.getColumnIndex("QID_Iftrue"))) == null ) {
					increaseCurrentQuestionPosition(1);
				} else {

					// The target id is kept for GetNextQuestionAsyncTask, which then loads that
					// question by id. The position is set one below the target because the plain
					// path adds 1; a target at position 7 stores 6.
					int tempCurrentQuestionForRules = qidPositionMapping.get(rulesCur.getInt(rulesCur.getColumnIndex("QID_Iftrue")));
					setCurrentQuestionForRules(rulesCur.getInt(rulesCur.getColumnIndex("QID_Iftrue")));
					// Position 1 is kept as it is rather than lowered to 0.
					if (tempCurrentQuestionForRules == 1)
						currentQuestionPosition = tempCurrentQuestionForRules;
					else
						currentQuestionPosition = tempCurrentQuestionForRules - 1; // since it will be increased by 1
				}
			} 
			// rules with no conditions or conditions being false
			else if (!conditionsForRule && !rulesCur.isNull(rulesCur.getColumnIndex("QID_Iffalse"))) {
				// The false branch is handled the same way, using QID_Iffalse.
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
		// A single value is returned as it is. For longer arrays only operator 1 combines the
		// values; any other operator returns true.
		boolean resultOfExpression;
		if (array.length == 1) {
			resultOfExpression = array[0];
		} else {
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
		// Each tag is checked against the same condition row. Value1 "Q12" with Value2 "P40"
		// matches a tag for question 12 with picklist id 40. Any other pair is parsed as two
		// numbers that are compared with each other, which decides the result on the first tag. An
		// empty tag list, an operator other than "equals" or no match gives false.
		int length = tagsForRule.size();
		String value1;
		String value2;
		boolean compare_raw_values = true;

		for (int tagIndex =0; tagIndex < length; tagIndex++){
			SurveyTagObject tagCurrent = tagsForRule.get(tagIndex);
			
			value1 = conditionsCur.getString(conditionsCur.getColumnIndex("Value1"));
			value2 = conditionsCur.getString(conditionsCur.getColumnIndex("Value2"));
			compare_raw_values = true;
			if (((value1.startsWith("Q") || value1.startsWith("q")) && (value2.startsWith("P") || value2.startsWith("p")))) {
				compare_raw_values = false;
			}
			value1 = (value1.startsWith("Q") || value1.startsWith("q")) ? value1.substring(1) : value1;
			value2 = (value2.startsWith("P") || value2.startsWith("p")) ? value2.substring(1) : value2;
			// Unparsable values show a fatal message and leave -1 and -2, so a raw comparison of
			// the two fails.
			int iValue1 = -1, iValue2 = -2;
			try {
				iValue1 = Integer.parseInt(value1);
				iValue2 = Integer.parseInt(value2);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				showFatalMessage(getString(R.string.SurveyWrongSurveyRulesSetError));
			}
			boolean resultOfOperation = false;
			if (conditionsCur.getString(conditionsCur.getColumnIndex("Operator")).equalsIgnoreCase("equals")) {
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
		// The slide animation goes on the root view of the new layout, so run() must call this
		// after setContentView.
		ViewGroup panel = (ViewGroup) findViewById(R.id.SurveyQuestionTitleTxtView).getRootView();
		LayoutAnimationController controller;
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
		// Keeps indices 0 to currentAnswer; with six recorded ids and currentAnswer 2, indices 5,
		// 4 and 3 are removed.
		int start = currentAnswer +1;
		// remove from the end so no element is skipped
		for (int i = questionsIDOrder.size() - 1; i >= start; i--) {
			questionsIDOrder.remove(i);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Past the first answer a dialog asks whether to leave, and the screen stays until it
			// is answered.
			if (currentAnswer > 1) {
				showDialog(21);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	private void invalidateOptions() {
		// Callers check for API level 11 before they call this.
		invalidateOptionsMenu();
	}


	/**
	 * Get Default Value of SQL question from DB
	 */
	private JSONArray getSurveyDefaultSQLValue(String sql, String cusid){
		// Runs the question's default-value SQL for the given customer through DatabaseFunctions.
		return DatabaseFunctions.getSurveySQLDefaultValue(myActivityContext, cusid, sql, activitysProgressDialog);
	}

	
	// Call Db to fetch the existing survey rules
	private JSONArray checkForExistingRules(){		
		// Returns a rules count for SurveyID in the usual result shape, which
		// CheckForRulesAsyncTask reads.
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

		// Editing reuses the saved survey data id, so the header is deleted and written again
		// under the same id. A new survey gets a random UUID.
		if (surveyAnswersDataId != null && newSurvey == false)
			GUID = surveyAnswersDataId;
		else
			GUID = UUID.randomUUID().toString();
		
		DateFormatter df = new DateFormatter();
		// Insert data to header table.
		headersize = new int[] { 8, 2 };
		// Each row of these arrays is a column name followed by its value, and the header has
		// eight of them.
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
		// CreateDate takes the visit date when the application has one, and the current time
		// otherwise.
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
			// Positions run from 1 to maxQPosition, and positions with no stored answer add no
			// rows.
			for (int i = 1; i <= maxQ; i++) {
				if (surveysAnswers.containsKey("questionNo" + Integer.toString(i))) {
					ArrayList<SurveyTagObject> questionIAnswers = ((ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo" + Integer.toString(i)));
					if (  !questionIAnswers.isEmpty() ) {
						SurveyQuestion surveyQuestion = surveyQIDAndDetails.get(questionIAnswers.get(0).getQuestionID());
						// Answers of questions whose used flag was cleared by backtracking or a
						// jump are left out.
						if ( surveyQuestion == null || surveyQuestion.getIsUsed() ) {  // Check if IsUsed
							int answersCount = questionIAnswers.size();
							for (int j = 0; j < answersCount; j++) {
								SurveyTagObject answersTag = new SurveyTagObject();
								answersTag = questionIAnswers.get(j);
								// A photo answer adds a tblDocImages row and a detail row that
								// points to it. A photo file that is no longer on disk adds
								// nothing.
								if (answersTag.getQuestionType() == 10) {
									String filePath = answersTag.getStoreValue();
									String[][] insertToTblDocImages;
									File photoFile = new File(filePath);
									if (photoFile.exists() == false) {
										continue;
									}
									// The row has thirteen columns by default, and fourteen when
									// the local table already has a SurveyQuestionID column.
									size = new int[] { 13,2 };
									insertToTblDocImages = new String[size[0]][size[1]];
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
									// The thumbnail is stored Base64-encoded and the rotation as
									// reported for the original file; both are read before the
									// copy.
									byte[] thumbnail_data = Utils.getImageThumbnail(filePath, thumbnailSize);
									String photoFileName = photoFile.getName();
									String imageRotation = Utils.getImageRotation(filePath);
									// Copy image to the upload directory
									File dstImageFile = new File(Utils.getUploadDirectoryPath(), photoFileName);
									// If the copy fails, filePath keeps the original file, and
									// that path is stored.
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
									// The image bytes are not stored in the row; DocImageFilePath
									// gives the copied file.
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
									// The new id of the tblDocImages row is requested before the
									// transaction runs, and its first element becomes
									// SPicklist_ID. The detail row therefore points to the photo
									// inserted in the same transaction.
									long[] newID = (long[]) DatabaseFunctions
											.getNewID(ldbm, "tblDocImages", 1)
											.getResult();
									insertToDetailsValues2[4][1] = newID[0] + "";
									insertToDetailsValues2[5][0] = "Q_Position";
									// Q_Position stores the question's original order value, not
									// its 1-based display position, and the delete commands match
									// on the same value.
									insertToDetailsValues2[5][1] = String.valueOf(surveyQIDAndDetails.get(Integer.valueOf(answersTag.getQuestionID())).getQPositionNoOrder());

									InsertCommand insertToDetails = new InsertCommand("tblSurveyDataDetail",insertToDetailsValues2);
									// The marker is set on entry 3, which holds Store_Value.
									insertToDetails.changeSingleUnicodeField(3);
									transaction_insert_commands.add(insertToDetails);
								} else {

									// Each tag gets one detail row. A negative picklist id is
									// stored as 0.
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
		
			// Deletes are added only when editing: the old header, the detail rows of every
			// position marked false, and the photo rows of saved type 10 answers.
			transaction_delete_commands = new ArrayList<DeleteCommand>();
			// DELETE OLD ANSWERS in the same transaction
			if (newSurvey == false) { // Delete old Answers from Edit Survey
										// Session
				transaction_delete_commands.add(new DeleteCommand("tblSurveyDataHeader","SurveyData_ID='"+surveyAnswersDataId+"'"));

				// Each answer written above marked its own order value false, so every rewritten
				// question's old rows are deleted before the new ones go in.
				for (Map.Entry<Integer, Boolean> entry : this.questionsAnswered.entrySet())
					if (entry.getValue() == false)
						transaction_delete_commands.add(new DeleteCommand("tblSurveyDataDetail","SurveyData_ID='"
										+ surveyAnswersDataId
										+ "' and q_position = "
										+ String.valueOf(entry.getKey())));

				// delete photos of the old answers from tblDocImages
				for (Map.Entry<String, Object> entry : surveyDBAnswers.entrySet()) {
					// For saved photo answers the picklist id holds the docimageid that
					// GetSurveyAnswersAsyncTask loaded. List values, used for types 3 and 8, do
					// not match the instanceof test and are passed over.
					if (entry.getValue() instanceof SurveyAnswerFromDB) {
						// delete photo from tblDocImages if qtype == 10
						if( ((SurveyAnswerFromDB) entry.getValue()).getqType() == 10 )
							transaction_delete_commands.add(new DeleteCommand("tblDocImages","DocImageID="+((SurveyAnswerFromDB) entry.getValue()).getPickListID()));							
				}				
			}		
				
		}
		
		// Deletes are queued before inserts in one transaction, and its JSON result goes to
		// checkTransactionResult.
		CoreDatabaseProperties dbProperties = new CoreDatabaseProperties(getApplicationContext());
		DatabaseTransaction trans = new DatabaseTransaction(myActivityContext,activitysProgressDialog,dbProperties);
		trans.beginTransaction(dbProperties);
		for (DeleteCommand deleteCommand : transaction_delete_commands)
			trans.addCommandForTransaction(deleteCommand);
		
		for (InsertCommand insertCommand : transaction_insert_commands)
			trans.addCommandForTransaction(insertCommand);
	

		return trans.executeTransaction();
	}

	// Return survey data of a survey
	private JSONArray getSurveyDataBySurveyIDFromWS(final int surveyID) {
		// Returns the raw result; GetSurveyDataAsyncTask checks success itself.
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

	/**
	 * Expects an array whose first object holds success, description and data. Any failure shows a
	 * fatal message and returns null, so callers only need to test for null.
	 */
	private JSONArray checkSelectResult(JSONArray result) {
		JSONArray resultData;
		if (result == null) {
			showFatalMessage(myActivityContext
					.getString(R.string.ErrorRetrievingDataFromDatabase));
			resultData = null;
		} else {
			JSONObject obj;
			try {
				obj = result.getJSONObject(0);
				if (!obj.getBoolean("success")) {
					showFatalMessage(obj.getString("description"));
					resultData = null;
				} else {
					resultData = obj.getJSONArray("data");
					if (resultData == null) {
						showFatalMessage(myActivityContext
								.getString(R.string.ErrorRetrievingDataFromDatabase));
						resultData = null;
					}
				}
			} catch (JSONException e) {
				showFatalMessage(myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
				resultData = null;
			}
		}
		return resultData;
	}

	/**
	 * On success, the result code follows the save flags and the activity finishes. Otherwise a
	 * fatal message is shown and the survey stays open.
	 */
	private void checkTransactionResult(JSONArray result) {
		JSONObject obj;
		if (result == null) {
			showFatalMessage(myActivityContext
					.getString(R.string.ErrorRetrievingDataFromDatabase));
		} else {
			try {
				obj = result.getJSONObject(0);
				if (!obj.getBoolean("success")) {
					showFatalMessage(obj.getString("description"));
				} else {
					if (save_and_next) {
						myActivityContext.setResult(RESULT_SAVE_AND_NEXT);
					} else if (save_and_new) {
						myActivityContext.setResult(RESULT_SAVE_AND_NEW);
					} else {
						setResult(RESULT_OK);
					}
					finish();
				}
			} catch (JSONException e) {
				showFatalMessage(myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
			}
		}
	}

	/**
	 * pairnei to JSONArray kai kanei parse safta gia na vrei ta data pou
	 * xreiazetai gia tis erwthseis tou survey
	 */
	private void addSurveyDataToHashMap(JSONArray jArrayIn) {
		// Builds one SurveyQuestion per row. A row that fails to parse is reported and left out,
		// and maxQPosition counts only the rows kept. Missing or "null" values become null or 0
		// through getString and getInt.
		ArrayList<SurveyQuestion> survey_questions = new ArrayList<SurveyQuestion>();

		for (int i = 0; i < jArrayIn.length(); i++) {
			JSONObject obj;
			try {
				obj = jArrayIn.getJSONObject(i);

				// The media file name joins the media id and the file name, so MediaID 12 and
				// FileName "a.png" give "12-a.png".
				int media_id = getInt(obj, "MediaID");
				SurveyQuestion currentQuestionStructure = new SurveyQuestion(
						getInt(obj, "Survey_QID"),
						getString(obj, "QTitle"),
						getInt(obj, "QType"),
						getString(obj, "Picklist_Code"),
						getInt(obj, "CanIgnore"),
						getInt(obj, "DependOnQuestionID"),
						getInt(obj, "Q_Position"),
						getString(obj, "DefaultSQLValue"),
						media_id,
						media_id + "-" + getString(obj, "FileName"),
						getString(obj, "IsLocalFile"),
						getString(obj, "URI"),
						getInt(obj,"Downloaded"), 
						getString(obj, "QuestionLayout")
						);

				survey_questions.add(currentQuestionStructure);

			} catch (JSONException e) {
				e.printStackTrace();
				showFatalMessage(e.getMessage());
			}

		}
		// prepei na topothetisoyme ola ta quid ok wste na mporoyme na broyme
		// ayto pou zhtame
		maxQPosition = survey_questions.size();
		orderSurveyQuestions(survey_questions);
	}

	/**
	 * Returns the value of the key, or null when it is missing or "null".
	 * */

	private String getString(JSONObject obj, String string)
			throws JSONException {
		if (obj.isNull(string) || obj.getString(string).equalsIgnoreCase("null")) {
			return null;
		} else {
			return obj.getString(string);
		}
	}

	private int getInt(JSONObject obj, String string) throws JSONException {
		// Missing or "null" values give 0, so a question with no CanIgnore value is treated as
		// required.
		if (obj.isNull(string) || obj.getString(string).equalsIgnoreCase("null")) {
			return 0;
		} else {
			return obj.getInt(string);
		}
	}

	// requestCode 1: picture picked from storage, 0: photo taken with the camera
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTENT_SELECT_PICTURE) {
			if (resultCode == RESULT_OK) {
				// A picked picture is flagged 1 in isManual and a camera photo 0. The flag travels
				// on the photo tag into the tblDocImages row.
				updateIsManual(1);
				operateForSelectPicture(data.getData());

			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled or failed pick clears outputFileUri unless the photo tag already
				// holds a stored path.
				setOutputFileUri();
				Toast.makeText(this, R.string.CameraActivityNoMediaSelected,
						Toast.LENGTH_SHORT).show();

			} else {
				setOutputFileUri();
				Toast.makeText(this,
						R.string.CameraActivityWrongActivityResult,
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == INTENT_CAPTURE_IMAGE) {
			if (resultCode == RESULT_OK) {
				updateIsManual(0);
				operateForCaptureImage();

			} else if (resultCode == RESULT_CANCELED) {
				setOutputFileUri();
				Toast.makeText(this, R.string.CameraActivityNoMediaSelected,
						Toast.LENGTH_SHORT).show();

			} else {
				setOutputFileUri();
				Toast.makeText(this,
						R.string.CameraActivityWrongActivityResult,
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * The uri is kept when the tag has a stored value, so cancelling a new capture leaves the
	 * previous photo in place.
	 */
	private void setOutputFileUri() {
		ImageView imageView = (ImageView) findViewById(R.id.SurveyPhotoImageView);
		SurveyTagObject capturePhotoTag = (SurveyTagObject) imageView.getTag();

		if (capturePhotoTag == null) {
			outputFileUri = null;
		} else {
			String temp = capturePhotoTag.getStoreValue();
			if (temp == null || temp.equalsIgnoreCase("")) {
				outputFileUri = null;
			}
		}

	}

	private synchronized void operateForSelectPicture(Uri uri) {
		String filemanagerstring = uri.getPath();
		String outputFileString = Utils.getImagePathFromUri(myActivityContext,
				uri);

		String chosenPath;
		// The file path resolved from the content uri is preferred, and the uri's own path is the
		// fallback.
		if (outputFileString != null) {
			chosenPath = outputFileString;
		} else {
			chosenPath = filemanagerstring;
		}

		outputFileUri = Uri.fromFile(new File(chosenPath));

		showPhoto(chosenPath);

	}

	private synchronized void operateForCaptureImage() {
		// outputFileUri was set when the camera was launched. If it is null here, an error toast
		// is shown instead of a photo.
		if (outputFileUri == null) {
			Toast.makeText(myActivityContext,
					R.string.CameraActivityGeneralErrorMessage,
					Toast.LENGTH_LONG).show();
		} else {
			showPhoto(Utils.getImagePathFromUri(myActivityContext,
					outputFileUri));
		}
	}

	private void showPhoto(String imagePath) {
		if (imagePath == null || imagePath.trim().equalsIgnoreCase("")) {
			return;
		}
		Bitmap bm = null;
		ImageView imageView = (ImageView) findViewById(R.id.SurveyPhotoImageView);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The bitmap is decoded to fit the screen size. A failed decode leaves the previous image
		// in place.
		bm = Utils.decodeFileToImageViewSize(new File(imagePath),
				dm.widthPixels, dm.heightPixels);

		if (bm != null) {
			imageView.setImageBitmap(bm);
		}
	}

	private void updateIsManual(int isManual) {
		ImageView imageView = (ImageView) findViewById(R.id.SurveyPhotoImageView);
		SurveyTagObject capturePhotoTag = (SurveyTagObject) imageView.getTag();
		if (capturePhotoTag != null) {
			capturePhotoTag.setIsManual(isManual);
			imageView.setTag(capturePhotoTag);
		}
	}

	
	/**
	 * Builds the image adapter off the UI thread, because prepareImageGridView may read media from
	 * the database or the network. It then attaches the adapter to the grid.
	 */
	private class makeImageGridViewAsyncTask extends
			AsyncTask<JSONArray, Void, SurveyImageAdapter> {

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(myActivityContext,
					myActivityContext
							.getString(R.string.CustomerListProgressDialogTitle),
					myActivityContext
							.getString(R.string.SurveyRetrievingImages));
		}

		@Override
		protected SurveyImageAdapter doInBackground(JSONArray... params) {
			return makeUIAccordingToQuestionObject.prepareImageGridView(params[0]);
		}

		@Override
		protected void onPostExecute(final SurveyImageAdapter result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				Toast.makeText(myActivityContext,
						R.string.ErrorRetrievingDataFromDatabase,
						Toast.LENGTH_LONG).show();
			} else {
				GridView gridView = (GridView) findViewById(R.id.SurveyQuestionGridView);
				gridView.setAdapter(result);
				gridView.setColumnWidth(result.getWidth());
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						// Tapping marks the picked image in the adapter, and case 9 of
						// nextSurveyQuestion reads it back from there.
						SurveyImageAdapter adapter = (SurveyImageAdapter) parent
								.getAdapter();
						adapter.setPickedImage(position);
						adapter.updateSelectedImageView((ImageView) v, false);

					}
				});
			}

		}

	}

	/**
	 * Writes the media blob from the local database to the question's media path and then plays
	 * it. A missing blob or a write failure shows a toast.
	 */
	private class GetVideoFromLocalDbAsyncTask extends
			AsyncTask<Integer, Void, byte[]> {

		@Override
		protected void onPreExecute() {
			// Reuses the activity's progress dialog and changes its message on the UI thread.
			runOnUiThread(new ChangeProgressDialogMessageInUIThread(
					myActivityContext, activitysProgressDialog,
					myActivityContext
							.getString(R.string.SurveyGetDefaultSQLValue)));
			activitysProgressDialog.setCancelable(false);
		}

		@Override
		protected byte[] doInBackground(Integer... params) {
			return getMediaDataFromLocalDb(params[0]);
		}

		@Override
		protected void onPostExecute(final byte[] result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				Toast.makeText(myActivityContext,
						R.string.ErrorRetrievingDataFromDatabase,
						Toast.LENGTH_LONG).show();
			} else {
				try {
					File media_file = new File(
							makeUIAccordingToQuestionObject.getMediaPath());
					File parent_file = media_file.getParentFile();
					if (!parent_file.exists()) {
						parent_file.mkdirs();
					}

					FileOutputStream stream = new FileOutputStream(
							media_file.getAbsolutePath());
					stream.write(result);
					stream.close();

					makeUIAccordingToQuestionObject.prepareVideoView(media_file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(myActivityContext,
							R.string.ErrorRetrievingDataFromDatabase,
							Toast.LENGTH_LONG).show();
				}

			}

		}

	}

	/**
	 * Works like the video task, but shows the written file as an image.
	 */
	private class GetImageFromLocalDbAsyncTask extends
			AsyncTask<Integer, Void, byte[]> {

		@Override
		protected void onPreExecute() {
			runOnUiThread(new ChangeProgressDialogMessageInUIThread(
					myActivityContext, activitysProgressDialog,
					myActivityContext
							.getString(R.string.SurveyGetDefaultSQLValue)));
			activitysProgressDialog.setCancelable(false);
		}

		@Override
		protected byte[] doInBackground(Integer... params) {
			return getMediaDataFromLocalDb(params[0]);
		}

		@Override
		protected void onPostExecute(final byte[] result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				Toast.makeText(myActivityContext,
						R.string.ErrorRetrievingDataFromDatabase,
						Toast.LENGTH_LONG).show();
			} else {
				try {
					File media_file = new File(
							makeUIAccordingToQuestionObject.getMediaPath());
					File parent_file = media_file.getParentFile();
					if (!parent_file.exists()) {
						parent_file.mkdirs();
					}

					FileOutputStream stream = new FileOutputStream(
							media_file.getAbsolutePath());
					stream.write(result);
					stream.close();

					makeUIAccordingToQuestionObject.prepareImageView(
							media_file.getAbsolutePath(), true);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(myActivityContext,
							R.string.ErrorRetrievingDataFromDatabase,
							Toast.LENGTH_LONG).show();
				}

			}

		}

	}
	
	/**
	 * Refreshes the downloaded flag first. If the media is not downloaded, it is downloaded and
	 * marked in the local database. If it is downloaded but missing on disk, it is downloaded
	 * again without that update; otherwise the existing file is used. A null path shows nothing.
	 */
	private class DownloadImageAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			if(showProgressDialog){
				runOnUiThread(new ChangeProgressDialogMessageInUIThread(
						myActivityContext, activitysProgressDialog,
						myActivityContext
								.getString(R.string.SurveyGetDefaultSQLValue)));
				activitysProgressDialog.setCancelable(false);
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			makeUIAccordingToQuestionObject.getMediaDownloadedLocally();
			String mpath = null;
			
			if(!makeUIAccordingToQuestionObject.getSurveyQuestion().getIsDownloaded()){
				mpath = makeUIAccordingToQuestionObject.downloadAndSaveMedia(false,true);
				
			}else if(!makeUIAccordingToQuestionObject.checkIfMediaExistsLocally()){
				mpath = makeUIAccordingToQuestionObject.downloadAndSaveMedia(false,false);
			}else{
				mpath = makeUIAccordingToQuestionObject.getMediaPath();
			}
			return mpath;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissActivitysProgressDialog();
			if(result != null)
				makeUIAccordingToQuestionObject.prepareImageView(result, true);
		}
		
	}
	
	/**
	 * Makes the same decision as DownloadImageAsyncTask, passing true for the video argument and
	 * playing the result.
	 */
	private class DownloadVideoAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			if(showProgressDialog){
				runOnUiThread(new ChangeProgressDialogMessageInUIThread(
						myActivityContext, activitysProgressDialog,
						myActivityContext
								.getString(R.string.SurveyGetDefaultSQLValue)));
				activitysProgressDialog.setCancelable(false);
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			makeUIAccordingToQuestionObject.getMediaDownloadedLocally();
			String mpath = null;
			
			if(!makeUIAccordingToQuestionObject.getSurveyQuestion().getIsDownloaded()){
				mpath = makeUIAccordingToQuestionObject.downloadAndSaveMedia(true,true);
				
			}else if(!makeUIAccordingToQuestionObject.checkIfMediaExistsLocally()){
				mpath = makeUIAccordingToQuestionObject.downloadAndSaveMedia(true,false);
			}else{
				mpath = makeUIAccordingToQuestionObject.getMediaPath();
			}
			return mpath;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissActivitysProgressDialog();
			if(result != null)
				makeUIAccordingToQuestionObject.prepareVideoView(result);
		}
		
	}

	private class SendDataAsyncTask extends
			AsyncTask<Integer, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(myActivityContext,
					myActivityContext
							.getString(R.string.CustomerListProgressDialogTitle),
					myActivityContext.getString(R.string.SendingData));
		}

		@Override
		protected JSONArray doInBackground(Integer... arg0) {

			// End_Time is the moment the save starts, in the same pattern as Start_Time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String surveysEndTime = sdf.format(Calendar.getInstance().getTime());

			MerchandiseApp merchandiseApp = (MerchandiseApp) getApplication();
			Slm currentSlm = merchandiseApp.getCurrentSlm();

			return insertSurveyDataToDataBase(cusidSelected,
					currentSlm.getSlmid(), SurveyID, surveysEndTime);
		}

		@Override
		protected void onPostExecute(final JSONArray result) {
			dismissActivitysProgressDialog();
			checkTransactionResult(result);
		}

	}

	private class GetQuestionByPositionAsyncTask extends
			AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {

			Boolean b;
			// A position past maxQPosition means the survey has ended, and onPostExecute then
			// checks the required questions.
			if (params[0] <= maxQPosition) {

				if (showProgressDialog) {
					runOnUiThread(new ChangeProgressDialogMessageInUIThread(
							myActivityContext,
							activitysProgressDialog,
							myActivityContext
									.getString(R.string.SurveyProgressDialogRetrievingQuestion)));
				}

				int tempQid = positionQidMapping.get(params[0]);
				SurveyQuestion currentSurveyQuestion = surveyQIDAndDetails
						.get(tempQid);

				// Loads the options, and the call posts the screen to the UI thread itself.
				getPossibleAnswers(tempQid, currentSurveyQuestion);

				b = true;
			} else {
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			// otan den exoume pio quid ok
			if (!b) {
				checkRequiredQuestions();
			}
		}
	}

	private class GetPreviousQuestionAsyncTask extends AsyncTask<Integer,Void,Object>
	{

		@Override
		protected Object doInBackground(Integer... params) {

			// Going back clears the question's used flag and answered mark, so its answer is not
			// saved unless it is answered again. After A, B and C, currentAnswer is 3 and the
			// order holds A, B, C. Subtracting 2 gives 1, the list is trimmed to A and B, B is
			// loaded, and adding 1 leaves currentAnswer at 2.
			makeUIAccordingToQuestionObject.getSurveyQuestion().setIsUsed(false);
			questionsAnswered.put(makeUIAccordingToQuestionObject.getSurveyQuestion().getQPosition(), false);
			decreaseCurrentAnswer(2);
			removeLastQuestionsIDOrder();
			getQuestionByID(questionsIDOrder.get(currentAnswer));
			increaseCurrentAnswer(1);
			return null;
		}

	}

	private class GetNextQuestionAsyncTask extends
			AsyncTask<Integer, Void, Object> {

		@Override
		protected Object doInBackground(Integer... params) {
			// At position 4 with step 1, the id at position 5 is recorded and, with no rule
			// target, position 5 is loaded. A rule target instead loads that question by id and
			// resets the target to -1. Past the end nothing is recorded, and the position task
			// ends the survey.
			int s = params[0];
			increaseCurrentAnswer(1);

			int tempCurrentQuestionPosition = currentQuestionPosition;
			tempCurrentQuestionPosition += s;

			if (positionQidMapping.containsKey(tempCurrentQuestionPosition)) {
				questionsIDOrder
						.add(positionQidMapping.get(tempCurrentQuestionPosition));
			}

			if (currentQuestionIDForRules < 0) {
				increaseCurrentQuestionPosition(params[0]);
				new GetQuestionByPositionAsyncTask()
						.execute(currentQuestionPosition);
			} else {
				getQuestionByID(currentQuestionIDForRules);
				setCurrentQuestionForRules(-1);
			}
			return null;
		}
	}

	private class GetSurveyAnswersAsyncTask extends AsyncTask<String, Void, JSONArray> {
		private boolean anwersDataExist = true;

		@Override
		protected void onPreExecute() {
			if (showProgressDialog) {
				runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog,
						myActivityContext.getString(R.string.SurveyCheckingForRules)));
				activitysProgressDialog.setCancelable(false);
			}

		}

		@Override
		protected JSONArray doInBackground(String... params) {
			// A null id records that no saved answers exist, but the query still runs.
			if (params[0] == null) {
				anwersDataExist = false;
			}
			return DatabaseFunctions.getSurveyAnswersDataBySurveyDataId(myActivityContext, params[0],
					activitysProgressDialog);
		}

		@Override
		protected void onPostExecute(JSONArray result) {

			dismissActivitysProgressDialog();

			if (result == null) {
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					if (!obj.getBoolean("success")) {
						showFatalMessage(obj.getString("description"));
						return;
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
							return;
						} else {
							// An empty result is treated the same as having no saved answers.
							if (jArray.length() == 0) {
								anwersDataExist = false;
							}
							if (anwersDataExist) {
								for (int i = 0; i < jArray.length(); i++) {
									obj = jArray.getJSONObject(i);
									SurveyAnswerFromDB temp = new SurveyAnswerFromDB();
									temp.setqType(obj.getInt("qtype"));
									temp.setPickListID(obj.getInt("spicklist_id"));
									temp.setQuestionID(obj.getInt("surveyquestion_id"));
									temp.setStoreValue(obj.getString("store_value"));
									temp.setqPosition(obj.getInt("q_position"));
									// Every row marks its q_position as answered, and lastAnswer
									// keeps the largest one. Type 0 rows add nothing else.
									questionsAnswered.put(temp.getqPosition(), true);
									int qType = temp.getqType();
									if (temp.getqPosition() > lastAnswer) {
										lastAnswer = temp.getqPosition();
									}
									if (qType == 0) {
										continue;
									} else if (qType == 1) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 2) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 3) {
										// MultiSelect: following rows of the same question are collected into one list
										int currentQuestionId = temp.getQuestionID();
										// Rows of one question must be consecutive. The inner loop
										// takes the following rows with the same question id, then
										// steps i back one so the outer loop's increment lands on
										// the first row of the next question.
										ArrayList<SurveyAnswerFromDB> tempList = new ArrayList<SurveyAnswerFromDB>();
										tempList.add(temp);
										while (true) {
											if (++i != jArray.length() && currentQuestionId == jArray.getJSONObject(i).getInt("surveyquestion_id")) {
												obj = jArray.getJSONObject(i);
												SurveyAnswerFromDB multiSelecttemp = new SurveyAnswerFromDB();
												multiSelecttemp.setqType(obj.getInt("qtype"));
												multiSelecttemp.setPickListID(obj.getInt("spicklist_id"));
												multiSelecttemp.setQuestionID(obj.getInt("surveyquestion_id"));
												multiSelecttemp.setStoreValue(obj.getString("store_value"));
												temp.setqPosition(obj.getInt("q_position"));
												tempList.add(multiSelecttemp);
											} else {
												surveyDBAnswers.put("questionNo" + temp.getqPosition(), tempList);
												--i;
												break;
											}
										}
									} else if (qType == 4) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 5) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 7) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 6) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 8) {
										// Type 8 rows are grouped the same way as type 3 rows.
										int currentQuestionId = temp.getQuestionID();
										ArrayList<SurveyAnswerFromDB> tempList = new ArrayList<SurveyAnswerFromDB>();
										tempList.add(temp);
										while (true) {
											if (++i != jArray.length() && currentQuestionId == jArray.getJSONObject(i).getInt("surveyquestion_id")) {
												obj = jArray.getJSONObject(i);
												SurveyAnswerFromDB multiSelecttemp = new SurveyAnswerFromDB();
												multiSelecttemp.setqType(obj.getInt("qtype"));
												multiSelecttemp.setPickListID(obj.getInt("spicklist_id"));
												multiSelecttemp.setQuestionID(obj.getInt("surveyquestion_id"));
												multiSelecttemp.setStoreValue(obj.getString("store_value"));
												temp.setqPosition(obj.getInt("q_position"));
												tempList.add(multiSelecttemp);
											} else {
												surveyDBAnswers.put("questionNo" + temp.getqPosition(), tempList);
												--i;
												break;
											}
										}

									} else if (qType == 9) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 10) {
										// Image
										temp.setPickListID(obj.getInt("docimageid"));
										// For photos the picklist id holds the docimageid, used
										// later to delete the old image row, and the path is kept
										// for display.
										temp.setPath(obj.getString("docimagefilepath"));
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					showFatalMessage("error in getting answers");
				}

				// With no saved answers the survey starts from position 1. Otherwise the visit
				// order is rebuilt and the survey resumes at lastAnswer, which
				// GetNextQuestionAsyncTask adds to the current position of 0; lastAnswer 5 shows
				// position 5.
				if (lastAnswer == 0) {
					new GetNextQuestionAsyncTask().execute(1);
				}

				else {
					for (Integer key : questionsAnswered.keySet()) {
						// In list mode, every mapped position below lastAnswer counts as visited.
						// With rules, only answered positions other than lastAnswer, plus
						// unanswered type 0 questions, are counted.
						if (show_question_list) {
							if (positionQidMapping.containsKey(key)) {
								if (key < lastAnswer) {
									questionsIDOrder.add(positionQidMapping.get(key));
									increaseCurrentAnswer(1);
								}
							}
						} else {
							if (questionsAnswered.get(key) && key != lastAnswer) {
								questionsIDOrder.add(positionQidMapping.get(key));
								increaseCurrentAnswer(1);
							} else if (!questionsAnswered.get(key)) {
								SurveyQuestion qObject = surveyQIDAndDetails.get(positionQidMapping.get(key));
								if (qObject.getQType() == 0) {
									questionsIDOrder.add(positionQidMapping.get(key));
									increaseCurrentAnswer(1);
								}

							}
						}

					}
					new GetNextQuestionAsyncTask().execute(lastAnswer);
				}
			}

		}

	}

	private class GetSurveyDataAsyncTask extends AsyncTask<Object, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			if (showProgressDialog) {
				runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog,
						myActivityContext.getString(R.string.SurveyCheckingForRules)));
				activitysProgressDialog.setCancelable(false);
			}
		}

		@Override
		protected JSONArray doInBackground(Object... arg0) {
			return getSurveyDataBySurveyIDFromWS(Integer.parseInt(arg0[1].toString()));
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					if (!obj.getBoolean("success")) {
						showFatalMessage(obj.getString("description"));
						return;
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
							return;
						} else {
							if (jArray.length() == 0) {
								showFatalMessage(myActivityContext.getString(R.string.SurveyNoQuestionsFoundError));
								return;
							} else {
								addSurveyDataToHashMap(jArray);
							}

						}
					}
				} catch (JSONException e) {
					showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				}
				// The visit order and both answer maps are reset for the loaded survey, and
				// positions 1 to n are marked unanswered.
				synchronized (locker) {
					questionsIDOrder = new Vector<Integer>();
				}
				surveyDBAnswers = new HashMap<String, Object>();
				questionsAnswered = new HashMap<Integer, Boolean>();
				for (int i = 1; i <= surveyQIDAndDetails.size(); i++) {
					questionsAnswered.put(i, false);
				}
				// Without a saved survey id, the first question is loaded directly.
				if (surveyAnswersDataId == null) {
					new GetNextQuestionAsyncTask().execute(1);
				} else {
					new GetSurveyAnswersAsyncTask().execute(surveyAnswersDataId);

				}
			}
		}
	}

	private class GetSQLDefaultValueAsyncTask extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			if (showProgressDialog) {
				runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog,
						myActivityContext.getString(R.string.SurveyGetDefaultSQLValue)));
				activitysProgressDialog.setCancelable(false);
			}
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			return getSurveyDefaultSQLValue(params[0], cusidSelected);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					if (!obj.getBoolean("success")) {
						showFatalMessage(obj.getString("description"));
						return;
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
							return;
						} else {
							// Each row becomes a default item built from its first two columns,
							// with a "quantity" column placed second whatever its key order. Both
							// {code "17", quantity "3"} and {quantity "3", code "17"} give the
							// first value "17" and the second "3". A single-column row gives a
							// one-value item.
							Vector<SurveyQuestionDefaultValueItem> defaultValueItems = new Vector<SurveyQuestionDefaultValueItem>();

							boolean addDefaultValues = true;
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObj = jArray.getJSONObject(i);
								// An empty row anywhere cancels all default values for this
								// question.
								if (jObj.length() == 0) {
									addDefaultValues = false;
									break;
								}
								Iterator<String> iter = jObj.keys();
								Vector<String> values = new Vector<String>();
								SurveyQuestionDefaultValueItem item = null;
								int j = 0;
								int first_column = 0;
								int second_column = 0;
								while (iter.hasNext() && j <= 1) {
									String columnName = iter.next();

									if (columnName.equalsIgnoreCase("quantity")) {
										values.add(getString(jObj, columnName));
										second_column = j;
										j++;
									} else {

										values.add(getString(jObj, columnName));
										first_column = j;
										j++;
									}

								}
								if (values.size() > 1) {
									item = new SurveyQuestionDefaultValueItem(values.get(first_column), values.get(second_column));
								} else
									item = new SurveyQuestionDefaultValueItem(values.get(first_column));
								defaultValueItems.add(item);

							}
							if (addDefaultValues)
								makeUIAccordingToQuestionObject.setSqlDefaultValueItems(defaultValueItems);
						}
					}

				} catch (JSONException e) {
					showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				}
				// The question is still drawn after a JSON error. The earlier returns for a failed
				// result or missing data do not draw it.
				runOnUiThread(makeUIAccordingToQuestionObject);

			}
		}

	}

	private class CheckForRulesAsyncTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.CustomerListProgressDialogTitle),
					myActivityContext.getString(R.string.SurveyProgressDialogRetrieving));
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			return checkForExistingRules();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					if (!obj.getBoolean("success")) {
						showFatalMessage(obj.getString("description"));
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						} else {
							if (jArray.length() > 0) {
								obj = jArray.getJSONObject(0);
								if (obj.isNull("result")) {
									showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
								} else {
									// A rules count of 0 enables the question list and free jumps,
									// and any rule turns them off. The menu is then refreshed and
									// the survey data is loaded.
									int rules_count = obj.getInt("result");
									if (rules_count == 0) {
										show_question_list = true;
									} else {
										show_question_list = false;
									}
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										invalidateOptions();
									}
									new GetSurveyDataAsyncTask().execute(cusidSelected, SurveyID);

								}
							} else {
								showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
							}

						}
					}
				} catch (JSONException e) {
					showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				} catch (Exception e) {
					showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));

				}

			}

		}
	}

	/**
	 * class MakeUIAccordingToQuestion
	 * this class is responsible for the update of the UI, given the specific question type.
	 * It implements Runnable, in order to use it either from a noraml Thread or through runOnUIThread().
	 */
	@SuppressWarnings("unchecked")
	private class MakeUIAccordingToQuestion implements Runnable {
		private Activity currentContext; 					// the current Context for displaying Toasts
		/**
		 * filter and pickListCode repeat this question's query, so the search box can run it again
		 * with the typed text.
		 */
		private int filter;
		private String pickListCode;
		/**
		 * Rows from the question's default SQL. They are used only on the question's first draw,
		 * and only when no saved answer exists.
		 */
		private Vector<SurveyQuestionDefaultValueItem> defaultValueItems;
		private SurveyImageAdapter surveyImageAdapter; 		// the Adapter containing Images
		/**
		 * Each edit remembers the picked radio option, empties the group and rebuilds it from a
		 * query filtered by the typed text.
		 */
		private TextWatcher searchTextWatcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				clearRadioGroup();
				filterPossibleAnwers(filter, pickListCode, s.toString());
			}

		};
		private TextWatcher qtyTextWatcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Acts on the focused quantity field of a type 8 row. Text checks the row's checkbox
			// and marks its tag picked, and empty text unchecks it.
			public void afterTextChanged(Editable s) {

				View view = currentContext.getCurrentFocus();
				if (view instanceof EditText) {
					EditText etWithFocus = (EditText) view;
					if (etWithFocus != null) {
						TableRow tr = (TableRow) etWithFocus.getParent();
						int l = tr.getChildCount();
						for (int i = 0; i < l; i++) {
							if (tr.getChildAt(i) instanceof CheckBox) {
								CheckBox cb = (CheckBox) tr.getChildAt(i);
								SurveyTagObject tagObject = (SurveyTagObject) etWithFocus.getTag();
								if (s.length() > 0) {
									cb.setChecked(true);
									tagObject.setIsPicked(true);
								} else {
									cb.setChecked(false);
									tagObject.setIsPicked(false);
								}
								break;
							}
						}
					}
				}

			}

		};

		private int questionNo; 							// the question position in the list
		private String questionTitle; 
		private JSONArray possibleAnswers;
		private int questionType; 							// the question Type
		private boolean canIgnore;							// indicates whether the survey question can be ignored

		/**
		 * Unfiltered options, kept so that an empty search restores the full list without a query.
		 */
		private JSONArray bufferedPossibleAnswers;

		private SurveyQuestion surveyQuestion; 				// the SurveyQuestion that needs to be drawn
		
		/* Access Fields */
		private int questionID; 							// the current questionID of object

		public MakeUIAccordingToQuestion(Activity _currentContext,JSONArray _possibleAnswers,int _questionID,int _questionNo,int _filter,SurveyQuestion question){

			questionID = _questionID;
			currentContext = _currentContext;
			possibleAnswers = _possibleAnswers;
			questionTitle = question.getQTitle();
			questionType = question.getQType();
			// Any non-zero CanIgnore lets the question be passed without an answer.
			canIgnore = question.getCanIgnore()!=0?true:false;
			questionNo = _questionNo;
			bufferedPossibleAnswers = _possibleAnswers;
			pickListCode = question.getPicklist_Code();
			filter = _filter;

			surveyQuestion = question;

		}

		public void setSqlDefaultValueItems(Vector<SurveyQuestionDefaultValueItem> _sqlDefaultValueResult)
		{
			defaultValueItems = _sqlDefaultValueResult;
		}

		/**
		 * Checking a type 8 row focuses its quantity field and fills "1" when it is empty, and
		 * unchecking clears the field. Type 3 rows have no second child, so getChildAt returns
		 * null and nothing happens.
		 */
		private CompoundButton.OnCheckedChangeListener checkBox_Checked = new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				EditText qtyTxt=(EditText)((TableRow)buttonView.getParent()).getChildAt(1);
				if (qtyTxt!=null)
					if (isChecked&&qtyTxt.requestFocus())
					{
						if (qtyTxt.getText().length()==0){
							qtyTxt.setText("1");
							qtyTxt.selectAll();
						}
					}else
						if (!isChecked&&qtyTxt.requestFocus())
							qtyTxt.setText("");
			}

		};

		private Button.OnClickListener buttonNext_Click = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Marking the default SQL as used keeps it from running again when the question is
				// revisited.
				surveyQuestion.setIsDefaultSqlValueUsed(true);
				is_right_animation = false;
				save_and_next = true;
				save_and_new = false;
				nextSurveyQuestion(false);
			}

		};

		/**
		 * Attached only on the last question, the only place where this button is visible.
		 */
		private Button.OnClickListener buttonExit_Click = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				save_and_next = false;
				save_and_new = false;
				nextSurveyQuestion(false);
			}

		};



		private Button.OnClickListener buttonPrevious_Click = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				is_right_animation = true;
				// Resetting the draw count from 1 to 0 lets a later visit to this question apply
				// its saved or default value again.
				if (surveyQuestion.getHasTakenDefaultValueOnce()==1)
				{
					surveyQuestion.decreaseHasTakenDefaultValueOnce();
				}
				new GetPreviousQuestionAsyncTask().execute();
			}

		};

		/**
		 * Builds the screen for the current question type on the UI thread, then applies the
		 * style, animation, media, gestures and buttons. Each draw marks the question as used.
		 */
		@Override
		public void run() {


			//defining the layout to use
			switch(questionType)
			{
			case 0:
				setContentView(R.layout.surveyqtype0);
				makeTitle();
				break;
			// Types 1, 4 and 5 are text, integer and decimal entries. The field gets focus, and
			// the soft keyboard is asked to show.
			case 1:
				setContentView(R.layout.surveyqtype1);
				makeTitle();
				setTagForEditText();
				EditText edTxt = (EditText)findViewById(R.id.SurveyInputEditText);
				edTxt.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edTxt, 0);
				break;
			case 2:
				setContentView(R.layout.surveyqtype2);
				makeTitle();
				int possibleAnswersLength = makeRadioGroup(possibleAnswers);


				// The remembered pick is cleared after the first build; later filter rebuilds set
				// it again through clearRadioGroup.
				selected_answer_for_qtype_2 = null;


				makeSearchEditTextForQtype3(possibleAnswersLength);

				break;
			// Types 3 and 8 are checkbox lists, and type 8 adds a quantity field to each row.
			case 3:
				setContentView(R.layout.surveyqtype3);
				makeTitle();
				makeRadioButtons(questionType);
				break;
			case 4:
				setContentView(R.layout.surveyqtype4);
				makeTitle();
				setTagForIntegerEditText();
				EditText edNumTxt = (EditText)findViewById(R.id.SurveyIntegerInputEditText);
				edNumTxt.requestFocus();
				
				InputMethodManager imm2 = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm2.showSoftInput(edNumTxt, 0);
				break;
			case 5:
				setContentView(R.layout.surveyqtype5);
				makeTitle();
				setTagForFloatEditText();
				EditText edFloatTxt = (EditText)findViewById(R.id.SurveyFloatInputEditText);
				edFloatTxt.requestFocus();
				
				InputMethodManager imm3 = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm3.showSoftInput(edFloatTxt, 0);
				break;
			// Types 6 and 7 are time and date pickers, so the keyboard is hidden.
			case 6:
				setContentView(R.layout.surveyqtype6);
				
				View imageView = findViewById(R.id.SurveyQuestionTimePicker);    
				InputMethodManager inputMethodManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(imageView.getWindowToken(), 0);     
				
				makeTitle();
				
				setTagForTimePicker();

				break;
			case 7:
				setContentView(R.layout.surveyqtype7);
				
				View imageView2 = findViewById(R.id.SurveyQuestionDatePicker);    
				InputMethodManager inputMethodManager2 = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager2.hideSoftInputFromWindow(imageView2.getWindowToken(), 0);     
				
				makeTitle();

				setTagForDatePicker();

				break;
			case 8:
				setContentView(R.layout.surveyqtype8);
				makeTitle();
				makeRadioButtons(questionType);
				break;
			// Type 9 builds its image grid in a background task, and type 10 takes a photo.
			case 9:
				setContentView(R.layout.surveyqtype9);
				makeTitle();
				makeImageGroup(possibleAnswers);
				break;
			case 10:
				setContentView(R.layout.surveyqtype10);
				makeTitle();				
				makeCapturePhotoButtons();
				setTagForCapturePhoto();
				break;
			}


			setActionBar();
			
			surveyQuestion.setIsUsed(true);
			
			setLayoutAnimation();
			
			checkAndConfigMedia();			
			
			// Later tasks update the progress dialog when the media is not yet downloaded or is
			// not a local file flagged "1".
			if (!surveyQuestion.getIsDownloaded() || !surveyQuestion.getIsLocalFile().equalsIgnoreCase("1"))
				showProgressDialog = true;
			else
				showProgressDialog = false;

			// Swipes are read from the raw gesture library, and only predictions scoring above 1.0
			// count. A left swipe moves on, a right swipe goes back from position 2 onward, and
			// gesture_unavailable blocks repeats until the move finishes.
			final GestureLibrary gestureLibrary = GestureLibraries.fromRawResource(myActivityContext, R.raw.gestures);
			if (gestureLibrary.load()) {
				GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.SurveyQuestionGestureOverlayView);
				gestures.setGestureVisible(false);
				gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener(){

					@Override
					public void onGesturePerformed(GestureOverlayView overlay,Gesture gesture) {
						ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
						if (predictions.size() > 0) {
							Prediction prediction = predictions.get(0);
							if (prediction.score > 1.0) {
								if (prediction.name.equals("swipe_left")) // Swipe Left = NEXT 
								{
									if (!gesture_unavailable)
									{
										surveyQuestion.setIsDefaultSqlValueUsed(true);
										gesture_unavailable = true;
										is_right_animation = false;
										nextSurveyQuestion(false);
									}
								} else if (prediction.name.equals("swipe_right")) // Swipe Right = BACK
								{
									if (questionNo>1 && !gesture_unavailable)
									{
										gesture_unavailable = true;
										is_right_animation = true;
										if (surveyQuestion.getHasTakenDefaultValueOnce()==1)
										{
											surveyQuestion.decreaseHasTakenDefaultValueOnce();
										}
										new GetPreviousQuestionAsyncTask().execute();
									}
								}
							}
						}
					};

				});

			}

			//next and save-and-exit
			Button nextBtn = (Button)findViewById(R.id.surveyNextOrSaveBtn);
			Button exitBtn = (Button)findViewById(R.id.surveySaveAndExitBtn);

			// On the last question, the next button becomes a save-and-next button and the
			// save-and-exit button appears. On other questions the exit button is hidden.
			if (questionNo==maxQPosition)
			{
				nextBtn.setText(R.string.SurveyNextBtnFinishMsg);

				nextBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.floppy_disk_next, 0);

				exitBtn.setText(R.string.SurveySaveAndExitBtnMsg);
				exitBtn.setOnClickListener(buttonExit_Click);
			}else
			{
				nextBtn.setText(R.string.SurveyNextBtnMsg);
				nextBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
				exitBtn.setVisibility(Button.INVISIBLE);
			}
			nextBtn.setOnClickListener(buttonNext_Click);



			//previous
			Button backBtn = (Button)findViewById(R.id.surveyPreviousBtn);
			// The back button is hidden on the first question.
			if (questionNo>1)
			{
				backBtn.setText(R.string.SurveyPreviousBtnMsg);
				backBtn.setOnClickListener(buttonPrevious_Click);
			}else
			{
				backBtn.setVisibility(Button.INVISIBLE);
			}


			// On extra-large screens the main layout's bottom margin is removed once the button
			// bar is gone.
			if (!show_buttons)
			{
				LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.SurveyButtonLinearLayout);
				buttonLayout.setVisibility(View.GONE);

				if (show_media)
				{
					RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)((LinearLayout)findViewById(R.id.SurveyMainLinearLayout)).getLayoutParams();
					params.bottomMargin = 0;
				}

			}


			// Gestures are enabled again once the screen is built.
			gesture_unavailable = false;

		}

		
		private void makeCapturePhotoButtons()
		{
			
			// The camera writes to a new MediaStore entry titled with a timestamped file name. Its
			// uri becomes outputFileUri before the capture starts, so onActivityResult knows where
			// the photo is.
			final Button getPhotoButton = (Button)findViewById(R.id.SurveyPhotoFromCamera);
			getPhotoButton.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					
					String imgName = "PocketBiz_"+ System.currentTimeMillis() +".jpg";
					
    				ContentValues values = new ContentValues();
    				values.put(Media.TITLE, imgName);
    				
    				outputFileUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    				
    				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
    				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri); 
    				startActivityForResult(intent, INTENT_CAPTURE_IMAGE);
				}
				
			});
			
			final Button addMediaFileButton = (Button)findViewById(R.id.SurveyPhotoFromSD);
			// Importing from storage is offered only when the configuration flag equals 1.
			if (((MerchandiseApp)getApplication()).getConfigObj().getAllowDocImageImport()!=1)
				addMediaFileButton.setVisibility(Button.GONE);
			else
			{
				addMediaFileButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, INTENT_SELECT_PICTURE);
						
					}


				});

			}

		}
		
		private void setTagForCapturePhoto()
		{
			
			// The tag comes from this session's answer, or else from the saved answer on the first
			// draw; otherwise it starts empty with no photo.
			final ImageView imageView = (ImageView)findViewById(R.id.SurveyPhotoImageView);


			ArrayList<SurveyTagObject> al = surveysAnswers.containsKey("questionNo"+Integer.toString(questionNo))?(ArrayList<SurveyTagObject>)surveysAnswers.get("questionNo"+Integer.toString(questionNo)):null;
			SurveyTagObject tagForPhoto = al!=null && al.get(0)!=null?al.get(0):null;

			if (tagForPhoto==null)
			{

				tagForPhoto = new SurveyTagObject();				

				tagForPhoto.setQuestionID(questionID);
				tagForPhoto.setQuestionType(10);

				if (surveyDBAnswers.containsKey("questionNo"+questionNo))
				{
					if(surveyQuestion.getHasTakenDefaultValueOnce()==0) 
					{
						tagForPhoto.setStoreValue(((SurveyAnswerFromDB)surveyDBAnswers.get("questionNo"+questionNo)).getPath());
						tagForPhoto.setPickListID(((SurveyAnswerFromDB)surveyDBAnswers.get("questionNo"+questionNo)).getPickListID());
						
						showPhoto(tagForPhoto.getStoreValue());
						outputFileUri = Uri.fromFile(new File(tagForPhoto.getStoreValue()));
						
					}
					else
					{
						outputFileUri = null;
					}
				}
				else
				{
					outputFileUri = null;
				}

			}else
			{
				showPhoto(tagForPhoto.getStoreValue());
				outputFileUri = tagForPhoto.getImageUri();
			}

			imageView.setTag(tagForPhoto);

			// The draw count goes up on every draw, so saved and default values are applied only
			// once.
			surveyQuestion.increaseHasTakenDefaultValueOnce();
			
		}
		
		private void makeImageGroup(JSONArray possibleAnswers)
		{
			new makeImageGridViewAsyncTask().execute(possibleAnswers);

		}

		//reads the image width and height from the question layout XML
		private void updateImagesUIFromXML(String xml)
		{
			// Expects a root "androidlayout" element with an "image" child carrying width and
			// height; <androidlayout><image width="120" height="90"/></androidlayout> sets 120 by
			// 90. Parse errors keep the adapter's own sizes.
			if (xml!=null)
			{
				XMLParser xmlParser = new XMLParser(xml);
				IResult result = xmlParser.parseXML();
				if (!result.getErrorOccured())
				{
					try {
						xmlParser.setCurrentNode(0);
						if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout"))
						{
							xmlParser.setCurrentNodeList();
							for (int i=0;i<xmlParser.getCurrentNodeList().getLength(); i++)
							{
								xmlParser.setCurrentNode(i);
								if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("image"))
								{
									xmlParser.setCurrentNodeList();

									int width = Integer.valueOf(xmlParser.getAttributeValueByTag("width"));
									int height = Integer.valueOf(xmlParser.getAttributeValueByTag("height"));

									surveyImageAdapter.setWidth(width);
									surveyImageAdapter.setHeight(height);
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		private SurveyImageAdapter prepareImageGridView(JSONArray possibleAnswers)
		{
			// Runs on the background thread of makeImageGridViewAsyncTask. It returns null when
			// anything outside the per-option handling throws.
			SurveyImageAdapter surveyImageAdapter = null;

			try {
				int possibleAnswersLength = possibleAnswers.length();

				this.surveyImageAdapter = new SurveyImageAdapter(currentContext);
				updateImagesUIFromXML(surveyQuestion.getQuestionLayout());
				
				final ArrayList<SurveyTagObject> al = surveysAnswers.containsKey("questionNo"+Integer.toString(questionNo))?(ArrayList<SurveyTagObject>)surveysAnswers.get("questionNo"+Integer.toString(questionNo)):null;

				for (int i=0;i<possibleAnswersLength; i++)
				{
					try 
					{


						SurveyTagObject imageTag = null;

						String imagePath = getImagePath(possibleAnswers.getJSONObject(i));

						//first of all check if the current answer has been taken before
						String display_value = possibleAnswers.getJSONObject(i).getString("Display_Value");

						// Tags from this session are matched by display value, ignoring case.
						// Otherwise a new tag is built from the option row.
						if (al!=null)
						{
							for (int j=0;j<al.size();j++)
							{
								if (al.get(j).getDisplayValue().equalsIgnoreCase(display_value))
								{
									imageTag = al.get(j);
									break;
								}
							}
						}

						if (imageTag==null)
						{
							//if it has not been taken>set the default values

							imageTag = new SurveyTagObject();

							imageTag.setQuestionID(questionID);
							imageTag.setDisplayValue(display_value);

							imageTag.setPickListID(possibleAnswers.getJSONObject(i).getInt("SPicklistID"));
							imageTag.setStoreValue(possibleAnswers.getJSONObject(i).getString("Store_Value"));
							imageTag.setImagePath(imagePath);

							//check if an answer has been stored in the database
							if (surveyDBAnswers.containsKey("questionNo"+questionNo))
							{
								// On the first draw only, a saved answer picks the option whose
								// store value matches.
								if(surveyQuestion.getHasTakenDefaultValueOnce()==0) 
								{
									//there is an item that is checked -take it's value
									if (((SurveyAnswerFromDB)surveyDBAnswers.get("questionNo"+questionNo)).getStoreValue().equals(possibleAnswers.getJSONObject(i).getString("Store_Value")))
									{
										imageTag.setIsPicked(true);
									}
								}
							}else
							{
								//checking if there is a default value for the SqlEntries
								if  (defaultValueItems!=null && !defaultValueItems.isEmpty() && surveyQuestion.getHasTakenDefaultValueOnce()==0)
								{
									try
									{
										for (SurveyQuestionDefaultValueItem item:defaultValueItems)
										{
											// Without a saved answer, a default item picks the
											// option whose picklist id equals the item's first
											// value.
											if (Integer.valueOf(item.getFirstValue())==possibleAnswers.getJSONObject(i).getInt("SPicklistID"))
											{

												imageTag.setIsPicked(true);
												break;

											}
										}
									}catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							}

						}// end of if (imageTag==null)

						// The picked option's index is passed to the adapter before the tag is
						// added.
						if (imageTag.getIsPicked()) this.surveyImageAdapter.setPickedImage(i);
						this.surveyImageAdapter.addSurveyTagObject(imageTag);

					} catch (JSONException e) {
						showFatalMessage(e.getMessage());
						e.printStackTrace();
					}
				}

				this.surveyImageAdapter.createThumbnails();
				
				surveyQuestion.increaseHasTakenDefaultValueOnce();

				surveyImageAdapter = this.surveyImageAdapter;

			} catch (Exception e) {
				e.printStackTrace();
			}//end of try-catch

			return surveyImageAdapter;
		}

		/**
		 * Makes a Radio Group
		 * for the possible answers to a question and
		 * returns the number of possible answer options.
		 * 
		 * @param possibleAnswers A JSON array that is created from the question's PossibleAnswers property which is a JSON string and describes the possible answers that the user can choose from.
		 * @return The number of possible answer options this question has.
		 */
		private int 	makeRadioGroup(JSONArray possibleAnswers)
		{
			// Creates one radio button per option, each carrying its tag; nextSurveyQuestion reads
			// the tag of the checked button.
			RadioGroup surveyRadioGroup = (RadioGroup)SurveyActivity.this.findViewById(R.id.SurveyRadioGroup);

			int possibleAnswersLength = possibleAnswers.length();
			ArrayList<SurveyTagObject> al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo"+Integer.toString(questionNo));

			for(int i=0; i<possibleAnswersLength; i++)
			{

				try {
					RadioButton rb = new RadioButton(currentContext);
					rb.setText(possibleAnswers.getJSONObject(i).getString("Display_Value"));

					SurveyTagObject rbtn_tagObject = null;
					final String display_value = possibleAnswers.getJSONObject(i).getString("Display_Value");
					if(al != null)
						for(int j=0; j<al.size();j++){
							if(al.get(j).getDisplayValue().equalsIgnoreCase(display_value)){
								rbtn_tagObject = al.get(j);
								break;
							}
						}

					if(rbtn_tagObject == null)//if no TagObject is found create a new object
					{
						rbtn_tagObject = new SurveyTagObject();

						rbtn_tagObject.setQuestionID(this.questionID);
						rbtn_tagObject.setDisplayValue(display_value);
						rbtn_tagObject.setPickListID(possibleAnswers.getJSONObject(i).getInt("SPicklistID"));
						rbtn_tagObject.setStoreValue(possibleAnswers.getJSONObject(i).getString("Store_Value"));

						// A pick remembered across search rebuilds is restored when both the
						// display value and the question id match.
						if(selected_answer_for_qtype_2 != null && selected_answer_for_qtype_2.getDisplayValue().equals(display_value) && rbtn_tagObject.getQuestionID() == selected_answer_for_qtype_2.getQuestionID()){
							rbtn_tagObject.setIsPicked(true);
						}

						// On the first draw a saved answer picks by picklist id. Otherwise the
						// default items pick, comparing their first value with the picklist id.
						if(surveyDBAnswers.containsKey("questionNo"+this.questionNo) && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if is answered
							SurveyAnswerFromDB dbAnswer = (SurveyAnswerFromDB)surveyDBAnswers.get("questionNo"+this.questionNo);
							if(dbAnswer.getPickListID() == possibleAnswers.getJSONObject(i).getInt("SPicklistID")){
								rbtn_tagObject.setIsPicked(true);
							}
						}else if(defaultValueItems!=null && !defaultValueItems.isEmpty() && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if isn't answered and has DefaultOptions
							try{
								for(SurveyQuestionDefaultValueItem dItem : defaultValueItems){
									if(Integer.valueOf(dItem.getFirstValue()).intValue() == possibleAnswers.getJSONObject(i).getInt("SPicklistID")){
										rbtn_tagObject.setIsPicked(true);

										break;
									}
								}

							}catch(Exception exc){
								exc.printStackTrace();
								rbtn_tagObject.setIsPicked(false);
							}
						}
					}


					// When the "other" value is 1, a click on the option also opens dialog 37 for
					// free text.
					if(!possibleAnswers.getJSONObject(i).isNull("other") && !possibleAnswers.getJSONObject(i).getString("other").equalsIgnoreCase("null"))
					{
						int other = possibleAnswers.getJSONObject(i).getInt("other");
						rbtn_tagObject.setOther(other);

						if(rbtn_tagObject.getOther() == 1)
						{
							rb.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									selectedTagObject = (SurveyTagObject) v.getTag();

									// Clicking the picked option again unpicks it and clears the
									// group. Clicking another option first unpicks every tag, so
									// at most one tag is picked.
									if(selectedTagObject.getIsPicked())//if the radio button is already selected attempt to unselect it.
									{
										selectedTagObject.setIsPicked(false);

										if(selectedTagObject.getDisplayValue().equalsIgnoreCase(display_value)){
											surveyRadioGroup.clearCheck();
										}
									}

									else//unselect the others and select this one
									{
										for(int i=0; i<surveyRadioGroup.getChildCount(); i++)
										{
											((SurveyTagObject)surveyRadioGroup.getChildAt(i).getTag()).setIsPicked(false);
										}
										selectedTagObject.setIsPicked(true);

										selected_answer_for_qtype_2 = selectedTagObject;

										showDialog(37);//shown when the radio button which has the property other is marked.
									}

									

								}
							});
						}
						else
						{
							rb.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									selectedTagObject = (SurveyTagObject) v.getTag();

									if(selectedTagObject.getIsPicked())//if the radio button is already selected attempt to unselect it.
									{
										selectedTagObject.setIsPicked(false);

										if(selectedTagObject.getDisplayValue().equalsIgnoreCase(display_value)){
											surveyRadioGroup.clearCheck();
										}
									}

									else//unselect the others and select this one
									{
										for(int i=0; i<surveyRadioGroup.getChildCount(); i++)
										{
											((SurveyTagObject)surveyRadioGroup.getChildAt(i).getTag()).setIsPicked(false);
										}
										selectedTagObject.setIsPicked(true);

										selected_answer_for_qtype_2 = selectedTagObject;
									}
								}
							});
						}

					}
					else//do the same
					{
						rb.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								selectedTagObject = (SurveyTagObject) v.getTag();

								if(selectedTagObject.getIsPicked())
								{
									selectedTagObject.setIsPicked(false);

									if(selectedTagObject.getDisplayValue().equalsIgnoreCase(display_value)){
										surveyRadioGroup.clearCheck();
									}
								}

								else
								{
									for(int i=0; i<surveyRadioGroup.getChildCount(); i++)
									{
										((SurveyTagObject)surveyRadioGroup.getChildAt(i).getTag()).setIsPicked(false);
									}

									selectedTagObject.setIsPicked(true);	

									selected_answer_for_qtype_2 = selectedTagObject;
								}
							}
						});
					}

					/**Sets the TagObject to the radio buttons*/
					rb.setTag(rbtn_tagObject);

					surveyRadioGroup.addView(rb);

					/**Check the radio buttons that have been picked*/
					if(rbtn_tagObject.getIsPicked()){
						surveyRadioGroup.check(rb.getId());
					}

				} catch (JSONException e) {
					showFatalMessage(e.getMessage());
					e.printStackTrace();
				}

			}//end for

			surveyQuestion.increaseHasTakenDefaultValueOnce();

			// Moves the picked option to the top of the group.
			orderRadioGroup();

			return possibleAnswersLength;
		}

		private void makeSearchEditTextForQtype3(int possibleAnswersLength)
		{
			EditText searchEditText = (EditText) SurveyActivity.this.findViewById(R.id.SurveyQtype3SearchEditTxt);

			int threshold = ((MerchandiseApp)SurveyActivity.this.getApplication()).getConfigObj().getSurveyListSearchThreshold();

			// With a threshold of 20, a list of 12 options hides the search box; 20 or more
			// options attach the search watcher.
			if(possibleAnswersLength < threshold){
				searchEditText.setVisibility(View.GONE);
			}else{
				searchEditText.addTextChangedListener(searchTextWatcher);
			}
		}

		/***
		 *  Remembers the picked answer and removes all the child views from a RadioGroup
		 */
		private void clearRadioGroup()
		{
			RadioGroup rg = (RadioGroup) SurveyActivity.this.findViewById(R.id.SurveyRadioGroup);
			int rb_count = rg.getChildCount();
			// makeRadioGroup later matches the remembered pick to check the same option again.
			for(int i=0; i<rb_count; i++)
			{
				Object o = rg.getChildAt(i).getTag();
				if(o != null && o instanceof SurveyTagObject)
				{
					SurveyTagObject temp = (SurveyTagObject)o;
					if(temp.getIsPicked()){
						selected_answer_for_qtype_2 = temp;
						break;
					}
				}
			}

			rg.removeAllViews();
		}

		/***
		 *  Orders the RadioGroup.
		 *  So the radioButton which has been selected previously is shown at the beginning of the RadioGroup.
		 */
		private void orderRadioGroup()
		{
			RadioGroup rg = (RadioGroup) SurveyActivity.this.findViewById(R.id.SurveyRadioGroup);
			int rb_count = rg.getChildCount();
			// Only one tag is picked at a time, so a single move is made: a picked button at index
			// 4 goes to index 0.
			for(int i=0; i<rb_count; i++)
			{
				View v = rg.getChildAt(i);
				Object o = rg.getChildAt(i).getTag();
				if(o != null && o instanceof SurveyTagObject)
				{
					SurveyTagObject temp = (SurveyTagObject)o;
					if(temp.getIsPicked()){
						rg.removeViewAt(i);
						rg.addView(v, 0);
					}
				}
			}
		}

		private void filterPossibleAnwers(int filter, String pickListCode_, String filterText){
			JSONArray possibleAnswers_;
			// A failed query returns after the group has already been emptied, so the group stays
			// empty until the text changes again.
			if(filterText.length() <= 0){
				possibleAnswers_ = bufferedPossibleAnswers;
			}else{
				possibleAnswers_ = getPicklistsFromDb(filter, pickListCode_, filterText);
				if(possibleAnswers_ == null){
					return;
				}
			}

			makeRadioGroup(possibleAnswers_);

		}


		/**
		 * Makes the check boxes for the possible answers to a question.
		 * 
		 * @param qType This method is supposed to be called when question type = 3 || 8
		 */
		private void makeRadioButtons(final int qType){

			// Each option becomes a table row with a checkbox, plus a quantity field for type 8.
			// The tag goes on the checkbox for type 3 and on the quantity field for type 8, which
			// is where nextSurveyQuestion reads it.
			TableLayout tblLayout =(TableLayout) SurveyActivity.this.findViewById(R.id.SurveyRadioButtonLayout);

			ArrayList<SurveyTagObject> al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo"+Integer.toString(questionNo));

			SurveyTagObject tagObject;

			int answerCount = possibleAnswers.length();

			for(int i=0; i<answerCount; i++){
				try {


					final TableRow row = new TableRow(currentContext);

					final CheckBox box = new CheckBox(currentContext);

					box.setText(possibleAnswers.getJSONObject(i).getString("Display_Value"));

					box.setOnCheckedChangeListener(checkBox_Checked);

					row.addView(box);

					tagObject = null;

					/**Creates and sets tagObject*/
					String display_value = possibleAnswers.getJSONObject(i).getString("Display_Value"); 
					if(al != null)
						for(int j=0; j<al.size();j++){
							if(al.get(j).getDisplayValue().equalsIgnoreCase(display_value)){
								tagObject = al.get(j);
								break;
							}
						}
					if(tagObject == null)//if none tag object was found
					{
						tagObject = new SurveyTagObject();

						tagObject.setPickListID(possibleAnswers.getJSONObject(i).getInt("SPicklistID"));
						tagObject.setDisplayValue(display_value);
						tagObject.setStoreValue(possibleAnswers.getJSONObject(i).getString("Store_Value"));
						tagObject.setQuestionID(questionID);

						// Saved answers are a list for these types. Every saved row with the
						// option's picklist id picks it, and type 8 also takes the saved quantity.
						if(surveyDBAnswers.containsKey("questionNo"+this.questionNo) && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if is answered
							ArrayList<SurveyAnswerFromDB> surveyAnswersFromDB = (ArrayList<SurveyAnswerFromDB>) surveyDBAnswers.get("questionNo"+this.questionNo);
							for(SurveyAnswerFromDB o : surveyAnswersFromDB){
								if(o.getPickListID() == possibleAnswers.getJSONObject(i).getInt("SPicklistID")){
									tagObject.setIsPicked(true);	
									if(qType == 8){
										tagObject.setStoreValue(o.getStoreValue());
									}
								}
							}
						}else if(defaultValueItems!=null && !defaultValueItems.isEmpty() && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if isn't answered and has DefaultOptions
							try{
								for(SurveyQuestionDefaultValueItem dItem : defaultValueItems){
									// A default item ("40", "3") picks option 40 and, for type 8,
									// sets its quantity to "3". An unparsable value unpicks the
									// option.
									if(Integer.valueOf(dItem.getFirstValue()).intValue() == possibleAnswers.getJSONObject(i).getInt("SPicklistID")){
										tagObject.setIsPicked(true);
										if(qType == 8){
											tagObject.setStoreValue(String.valueOf(Integer.valueOf(dItem.getSecondValue())));
										}
										break;
									}
								}
							}catch(Exception exc){
								exc.printStackTrace();
								tagObject.setIsPicked(false);
							}
						}

					}


					if(!possibleAnswers.getJSONObject(i).isNull("other") && !possibleAnswers.getJSONObject(i).getString("other").equalsIgnoreCase("null"))
					{
						int other = possibleAnswers.getJSONObject(i).getInt("other");
						tagObject.setOther(other);

						if(tagObject.getOther() == 1)//the "other" option opens a dialog when checked
						{
							box.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									// For type 8 the tag sits on the row's quantity field, and for
									// type 3 on the checkbox itself. Checking an "other" option
									// opens dialog 37.
									if(qType == 8){
										EditText txt = (EditText)((TableRow)v.getParent()).getChildAt(1);
										CheckBox box = (CheckBox) v;

										selectedTagObject = (SurveyTagObject) txt.getTag();
										selectedTagObject.setIsPicked(box.isChecked());
										if(box.isChecked()){
											showDialog(37);
										}
									}else{
										CheckBox box = (CheckBox) v;

										selectedTagObject = (SurveyTagObject) v.getTag();
										selectedTagObject.setIsPicked(box.isChecked());
										if(box.isChecked()){
											showDialog(37);
										}
									}


								}
							});
						}
						else//do the same
						{
							box.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									if(qType == 8){
										EditText txt = (EditText)((TableRow)v.getParent()).getChildAt(1);
										CheckBox box = (CheckBox) v;

										selectedTagObject = (SurveyTagObject) txt.getTag();
										selectedTagObject.setIsPicked(box.isChecked());
									}else{
										CheckBox box = (CheckBox) v;

										selectedTagObject = (SurveyTagObject) v.getTag();
										selectedTagObject.setIsPicked(box.isChecked());	
									}
									
								}
							});
						}

					}

					else//do the same
					{
						box.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								if(qType == 8){
									EditText txt = (EditText)((TableRow)v.getParent()).getChildAt(1);
									CheckBox box = (CheckBox) v;

									selectedTagObject = (SurveyTagObject) txt.getTag();
									selectedTagObject.setIsPicked(box.isChecked());
								}else{
									CheckBox box = (CheckBox) v;

									selectedTagObject = (SurveyTagObject) v.getTag();
									selectedTagObject.setIsPicked(box.isChecked());
								}

								
							}
						});
					}

					/**Check the check boxes that have been picked*/
					if(tagObject.getIsPicked()){// check box
						box.setChecked(true);
					}

					if(qType == 8){//this will consider that the possible answers are of qType==8
						EditText text = new EditText(currentContext);
						text.setSelectAllOnFocus(true);

						// The watcher keeps the checkbox in step with typing, and a picked tag
						// restores its quantity text.
						text.addTextChangedListener(qtyTextWatcher);

						text.setHint(R.string.SurveyQuantity);
						text.setInputType(InputType.TYPE_CLASS_NUMBER);
						text.setTag(tagObject);
						if(tagObject.getIsPicked()){
							text.setText(tagObject.getStoreValue());
						}
						row.addView(text);
					}else if(qType == 3){
						//sets the tag to the checkBox.
						box.setTag(tagObject);
					}

					tblLayout.addView(row);

				} catch (JSONException e) {
					showFatalMessage(e.getMessage());
					e.printStackTrace();
				}
			}//end for
			surveyQuestion.increaseHasTakenDefaultValueOnce();

		}

		/**
		 * Assigns the question title to the TextView 
		 * 
		 *
		 */
		private void makeTitle()
		{
			TextView tv = (TextView) SurveyActivity.this.findViewById(R.id.SurveyQuestionTitleTxtView); 
			tv.setText(this.questionTitle);//set the question title to the Textview
		}

		/**
		 * Finds or creates a tag object, assigns it to the text input EditText
		 * and fills in the stored, previously answered or default value.
		 *
		 */
		private void setTagForEditText()
		{
			// The value shown comes from this session's tag, else from the saved answer, else from
			// the first default value; the last two apply only on the first draw. Typed text
			// reaches the tag only when the question is left forward.
			EditText txtField = (EditText) SurveyActivity.this.findViewById(R.id.SurveyInputEditText);
			ArrayList<SurveyTagObject> al;
			al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo"+Integer.toString(questionNo));

			SurveyTagObject tagForTxtField = null;
			if(al != null)
				if(al.get(0) != null)
					tagForTxtField = al.get(0);

			if(tagForTxtField == null){//if none tag object was found
				tagForTxtField = new SurveyTagObject();
				tagForTxtField.setQuestionID(this.questionID);

				if(surveyDBAnswers.containsKey("questionNo"+this.questionNo) && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if is answered
					SurveyAnswerFromDB dbAnswer = (SurveyAnswerFromDB)surveyDBAnswers.get("questionNo"+this.questionNo);
					txtField.setText(dbAnswer.getStoreValue());
				}else if(defaultValueItems!=null && !defaultValueItems.isEmpty() && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if isn't answered and has DefaultOptions
					txtField.setText(defaultValueItems.get(0).getFirstValue());
				}

			}else{				

				txtField.setText(tagForTxtField.getStoreValue());
			}

			txtField.setTag(tagForTxtField);//sets the new or found TagObject to the texView
			surveyQuestion.increaseHasTakenDefaultValueOnce();
		}


		private void setTagForIntegerEditText()
		{
			EditText txtField = (EditText) SurveyActivity.this.findViewById(R.id.SurveyIntegerInputEditText);
			ArrayList<SurveyTagObject> al;
			al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo"+Integer.toString(questionNo));

			SurveyTagObject tagForTxtField = null;
			if(al != null)
				if(al.get(0) != null)
					tagForTxtField = al.get(0);

			if(tagForTxtField == null){//if none tag object was found
				tagForTxtField = new SurveyTagObject();
				tagForTxtField.setQuestionID(this.questionID);

				if(surveyDBAnswers.containsKey("questionNo"+this.questionNo) && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if is answered
					SurveyAnswerFromDB dbAnswer = (SurveyAnswerFromDB)surveyDBAnswers.get("questionNo"+this.questionNo);
					txtField.setText(dbAnswer.getStoreValue());
				}else if(defaultValueItems!=null && !defaultValueItems.isEmpty() && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if isn't answered and has DefaultOptions
					try{
						// The default is parsed as an integer, and a non-numeric default leaves
						// the field empty.
						txtField.setText(String.valueOf(Integer.valueOf(defaultValueItems.get(0).getFirstValue())));
					}catch(Exception exc){
						exc.printStackTrace();
						txtField.setText("");
					}
				}

			}else{				
				txtField.setText(tagForTxtField.getStoreValue());
			}

			txtField.setTag(tagForTxtField);//sets the new or found TagObject to the texView
			surveyQuestion.increaseHasTakenDefaultValueOnce();
		}

		private void setTagForTimePicker() {
			/**
			 * get the first view
			 */
			TimePicker timePicker = (TimePicker) findViewById(R.id.SurveyQuestionTimePicker);
			/* set Format 24 h for timePicker*/
			timePicker.setIs24HourView(true);
			/* set current time */
			Calendar c = Calendar.getInstance();
			// The picker starts at the current time unless a saved, default or session value
			// replaces it.
			int cMin = c.get(Calendar.MINUTE);
			int cHour = c.get(Calendar.HOUR_OF_DAY);
				
			/* 
			 * take the list of tag for this listview question position 
			 * proceed if not null 
			 */
			ArrayList<SurveyTagObject> al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo" + Integer.toString(questionNo));
			SurveyTagObject tagForDatePicker = null;
			if(al != null) if(al.get(0) != null) tagForDatePicker = al.get(0);
			/* 
			 * there is no answer for the given question, so check if there is a default value
			 * from db, if not, set defaults from the passing parameters */
			if (tagForDatePicker == null) {
				tagForDatePicker = new SurveyTagObject();
				tagForDatePicker.setQuestionID(this.questionID);

				/* get the value for slm from db if already exists */
				if (surveyDBAnswers.containsKey("questionNo"
						+ this.questionNo)
						&& (this.surveyQuestion
								.getHasTakenDefaultValueOnce() == 0)) {
					try {
						// The saved value is read as "HH:mm:ss", so "14:05:00" gives hour 14 and
						// minute 5. An unreadable value falls back to the current time.
						Date date = (new DateFormatter())
								.parseTimeFromString(
										((SurveyAnswerFromDB) surveyDBAnswers.get(
												"questionNo"
														+ this.questionNo))
												.getStoreValue(),
										"HH:mm:ss");
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						cMin = cal.get(Calendar.MINUTE);
						cHour = cal.get(Calendar.HOUR_OF_DAY);
					} catch (Exception e) {
						e.printStackTrace();
						Calendar cal = Calendar.getInstance();
						cMin = cal.get(Calendar.MINUTE);
						cHour = cal.get(Calendar.HOUR_OF_DAY);
					}

				/* get the default value of the slm from db if exists */
				} else if (this.defaultValueItems != null
						&& !this.defaultValueItems.isEmpty()
						&& (this.surveyQuestion
								.getHasTakenDefaultValueOnce() == 0)) {
					try {
						Date date = (new DateFormatter())
								.parseDateFromString(
										this.defaultValueItems.get(0)
												.getFirstValue(),
										"HH:mm:ss");
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						cMin = cal.get(Calendar.MINUTE);
						cHour = cal.get(Calendar.HOUR_OF_DAY);
					} catch (Exception e) {
						e.printStackTrace();
						Calendar cal = Calendar.getInstance();
						cMin = cal.get(Calendar.MINUTE);
						cHour = cal.get(Calendar.HOUR_OF_DAY);
					}
				}
			/* there is an answer */
			} else {
				/* restore the answer chosen previously from the tag's hour and minute fields */
				if(tagForDatePicker.getHour() != -1){
					// An hour of -1 marks a tag whose time was never set, which leaves the current
					// time.
					cMin = tagForDatePicker.getMin();
					cHour = tagForDatePicker.getHour();
				}
			}
			timePicker.setTag(tagForDatePicker);
			timePicker.setCurrentHour(cHour);
			timePicker.setCurrentMinute(cMin);

			this.surveyQuestion.increaseHasTakenDefaultValueOnce();
		}
		
		private void setTagForDatePicker() {
			/* get the first view */
			DatePicker datePicker = (DatePicker) findViewById(R.id.SurveyQuestionDatePicker);
			Calendar c = Calendar.getInstance();
			// Months are zero-based, as in both Calendar and DatePicker.
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			
			/* 
			 * take the list of tag for this listview question position 
			 * proceed if not null 
			 */
			ArrayList<SurveyTagObject> al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo" + Integer.toString(questionNo));
			SurveyTagObject tagForDatePicker = null;
			if(al != null) if(al.get(0) != null) tagForDatePicker = al.get(0);
			/* 
			 * there is no answer for the given question, so check if there is a default value
			 * from db, if not, set defaults from the passing parameters */
			if (tagForDatePicker == null) {
				tagForDatePicker = new SurveyTagObject();
				tagForDatePicker.setQuestionID(this.questionID);

				/* get the value for slm from db if already exists */
				if (surveyDBAnswers.containsKey("questionNo"
						+ this.questionNo)
						&& (this.surveyQuestion
								.getHasTakenDefaultValueOnce() == 0)) {
					// The saved value is read as "yyyy-MM-dd", and an unreadable value falls back
					// to today.
					try {
						Date date = (new DateFormatter())
								.parseDateFromString(
										((SurveyAnswerFromDB) surveyDBAnswers.get(
												"questionNo"
														+ this.questionNo))
												.getStoreValue(),
										"yyyy-MM-dd");
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						mYear = cal.get(Calendar.YEAR);
						mMonth = cal.get(Calendar.MONTH);
						mDay = cal.get(Calendar.DAY_OF_MONTH);
					} catch (Exception e) {
						e.printStackTrace();
						Calendar cal = Calendar.getInstance();
						mYear = cal.get(Calendar.YEAR);
						mMonth = cal.get(Calendar.MONTH);
						mDay = cal.get(Calendar.DAY_OF_MONTH);
					}

				/* get the default value of the slm from db if exists */
				} else if (this.defaultValueItems != null
						&& !this.defaultValueItems.isEmpty()
						&& (this.surveyQuestion
								.getHasTakenDefaultValueOnce() == 0)) {
					try {
						Date date = (new DateFormatter())
								.parseDateFromString(
										this.defaultValueItems.get(0)
												.getFirstValue(),
										"yyyy-MM-dd");
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						mYear = cal.get(Calendar.YEAR);
						mMonth = cal.get(Calendar.MONTH);
						mDay = cal.get(Calendar.DAY_OF_MONTH);
					} catch (Exception e) {
						e.printStackTrace();
						Calendar cal = Calendar.getInstance();
						mYear = cal.get(Calendar.YEAR);
						mMonth = cal.get(Calendar.MONTH);
						mDay = cal.get(Calendar.DAY_OF_MONTH);
					}
				}
			/* there is an answer */
			} else {
				/* get the answer (choosed previously) and set this date to Date Picker */
				if(tagForDatePicker.getYear() != -1){
					// A year of -1 marks a tag whose date was never set.
					mYear = tagForDatePicker.getYear();
					mMonth = tagForDatePicker.getMonth();
					mDay = tagForDatePicker.getDayOfMonth();
				}
			}
			datePicker.setTag(tagForDatePicker);
			datePicker.init(mYear, mMonth, mDay, null);
			this.surveyQuestion.increaseHasTakenDefaultValueOnce();
		}
		
		private void setTagForFloatEditText() {
			/* take the answer given regard the question */
			EditText txtField = (EditText) findViewById(R.id.SurveyFloatInputEditText);
			/* 
			 * take the list of tag for this listview question position 
			 * proceed if not null 
			 */
			ArrayList<SurveyTagObject> al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo" + Integer.toString(questionNo));
			SurveyTagObject tagForTxtField = null;
			if(al != null) if(al.get(0) != null) tagForTxtField = al.get(0);
			/* if there is no answer yet, */
			if (tagForTxtField == null) {
				tagForTxtField = new SurveyTagObject();
				tagForTxtField.setQuestionID(this.questionID);
				/*
				 * if answer to db already exists for question No and it is the
				 * first time for this kind of question ( 0 == true ) check the
				 * already stored answer
				 */
				if (surveyDBAnswers.containsKey("questionNo"+ this.questionNo) && (this.surveyQuestion.getHasTakenDefaultValueOnce() == 0)) {
					txtField.setText(String.valueOf(((SurveyAnswerFromDB) surveyDBAnswers.get("questionNo"+ this.questionNo)).getStoreValue()));
				} else if (this.defaultValueItems != null && !(this.defaultValueItems.isEmpty())
						&& (this.surveyQuestion.getHasTakenDefaultValueOnce() == 0)) {
					/* get the default the first the first */
					try{
						// The default is read as a double and shown in its string form, so "2"
						// becomes "2.0". An unparsable default leaves the field empty.
						txtField.setText(String.valueOf(Double.valueOf(this.defaultValueItems.get(0).getFirstValue())));
					}catch(Exception e){
						e.printStackTrace();
						txtField.setText("");
					}
				}
				/* else a new answer has been choosed so set it as the possible answer */
			} else {
				txtField.setText(tagForTxtField.getStoreValue());
			}
			txtField.setTag(tagForTxtField);
			/* set the default value true for not taking it once */
			this.surveyQuestion.increaseHasTakenDefaultValueOnce();
		}
		
		/**
		 * Stores the answer given for the current question and moves on to the next one.
		 * @param jump whether to go to listQuestionToGo instead of applying the rules
		 */
		private void nextSurveyQuestion(boolean jump) {
			// The switch reads the current input into tags, stores them under this question's key
			// and collects them for the rule checks. For types 2, 3, 8 and 9, having no selection
			// removes any earlier answer stored under the key.
			boolean sthIsSelected = false;
			int checksCounter = 0;
			ArrayList<SurveyTagObject> tagsForRule = new ArrayList<SurveyTagObject>(1);

			/* concerning the type of question, take the answer from GUI */
			switch (questionType){
				case 0:
					sthIsSelected = true;
					break;
				case 4: {
					/* get the edit text */
					EditText inputIntegerTxt = (EditText) findViewById(R.id.SurveyIntegerInputEditText);
					/* if there is an answer then ok */
					if ((inputIntegerTxt.getText().length() > 0)) {
						/* add the answer to surveys */
						SurveyTagObject tagFromTxt = (SurveyTagObject)inputIntegerTxt.getTag();
						// The integer, decimal and text types store the text as typed. An empty
						// field counts as no answer and keeps any answer stored earlier.
						tagFromTxt.setStoreValue(inputIntegerTxt.getText().toString());
	
						ArrayList<SurveyTagObject> nObj = new ArrayList<SurveyTagObject>(1);
						nObj.add(tagFromTxt);
						addAnswerToSurveyAnswers("questionNo" + Integer.toString(questionNo),nObj);
						questionsAnswered.put(questionNo, true);
	
						tagsForRule.add(tagFromTxt);
						sthIsSelected = true;
					}else{
						sthIsSelected = false;
					}
				}
					break;
					
				case 5: {
					/* get the edit text */
					EditText inputFloatTxt = (EditText) findViewById(R.id.SurveyFloatInputEditText);
					/* if there is an answer then ok */
					if ((inputFloatTxt.getText().length() > 0)) {
						/* add the answer to surveys */
						SurveyTagObject tagFromTxt = (SurveyTagObject)inputFloatTxt.getTag();
						tagFromTxt.setStoreValue(inputFloatTxt.getText().toString());
						ArrayList<SurveyTagObject> nObj = new ArrayList<SurveyTagObject>(1);
						nObj.add(tagFromTxt);
						addAnswerToSurveyAnswers("questionNo" + Integer.toString(questionNo),nObj);
						questionsAnswered.put(questionNo, true);

						tagsForRule.add(tagFromTxt);
						sthIsSelected = true;
					}else{
						sthIsSelected = false;
					}
				}
					break;
				case 1: {
						/* get the edit text */
						EditText inputEditText = (EditText) findViewById(R.id.SurveyInputEditText);
						/* if there is an answer then ok */
						if ((inputEditText.getText().length() > 0)) {
							/* add the answer to surveys */
							SurveyTagObject tagFromEditText = (SurveyTagObject)inputEditText.getTag();
							tagFromEditText.setStoreValue(inputEditText.getText().toString());
							ArrayList<SurveyTagObject> nObj = new ArrayList<SurveyTagObject>(1);
							nObj.add(tagFromEditText);
							/* put the answer to surveyAnswers and set the question answered */
							addAnswerToSurveyAnswers("questionNo" + Integer.toString(questionNo),nObj);
							questionsAnswered.put(questionNo, true);
							/* add the rule to followingquestions */
							tagsForRule.add(tagFromEditText);
							sthIsSelected = true;	
						}else{
							sthIsSelected = false;
						}
				}
					break;
				case 9: {
					/* take the adapter */
					SurveyTagObject stObj = (SurveyTagObject) surveyImageAdapter
							.getItem(surveyImageAdapter.getPickedImage());
					// The adapter's picked index gives the chosen image tag, and null means
					// nothing was picked.
					if (stObj != null) {
						ArrayList<SurveyTagObject> nObj = new ArrayList<SurveyTagObject>(1);
						nObj.add(stObj);
						addAnswerToSurveyAnswers("questionNo"+ Integer.toString(questionNo),nObj);
						tagsForRule.add(stObj);
						questionsAnswered.put(questionNo, true);
						sthIsSelected = true;
					}else{
						sthIsSelected = false;
						surveysAnswers.remove("questionNo"+ Integer.toString(questionNo));
					}
				}
					break;
				case 2:{
					/* get the view which contains the radio buttons */
					RadioGroup rg = (RadioGroup) findViewById(R.id.SurveyRadioGroup);
					// When no button is checked the lookup gives null, so the question counts as
					// unanswered.
					RadioButton rbSelected = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
					/* if there is checked radio button */
					if (rbSelected != null) {
						ArrayList<SurveyTagObject> nObj = new ArrayList<SurveyTagObject>(1);
						/* add */
						SurveyTagObject stObj = (SurveyTagObject) rbSelected.getTag();
						nObj.add(stObj);
						addAnswerToSurveyAnswers("questionNo"	+ Integer.toString(questionNo),nObj);
						questionsAnswered.put(questionNo, true);
						tagsForRule.add((SurveyTagObject) rbSelected.getTag());
						
						sthIsSelected = true;
					}else{
						sthIsSelected = false;
						surveysAnswers.remove("questionNo"	+ Integer.toString(questionNo));
					}
				}
					break;
				case 3: {
					/* get the layout which contains the checkboxes and the textboxes */
					TableLayout layoutWithRadioButtons = (TableLayout) findViewById(R.id.SurveyRadioButtonLayout);
					ArrayList<SurveyTagObject> editTextsArrayList = new ArrayList<SurveyTagObject>(1);
					/* run through the layout */
					int l = layoutWithRadioButtons.getChildCount();
					for (int i = 0; i < l; i++) {
						/* take row and edittext */
						TableRow row = (TableRow) layoutWithRadioButtons.getChildAt(i);
						// Only checked boxes are collected, and their tags become the answer list.
						CheckBox ch = (CheckBox) row.getChildAt(0);
						/* if the checkbox is checked */
						if (ch.isChecked()) {
							checksCounter++;
							SurveyTagObject tagForCheckBox = (SurveyTagObject) ch.getTag();
							tagsForRule.add(tagForCheckBox);
							editTextsArrayList.add(tagForCheckBox);
						}
					}
					/* if some check boxes have been checked, then continue and make the question answered */
					if (checksCounter > 0) {
						addAnswerToSurveyAnswers("questionNo"+ Integer.toString(questionNo), editTextsArrayList);
						questionsAnswered.put(questionNo, true);
						sthIsSelected = true;
					}else{
						sthIsSelected = false;
						surveysAnswers.remove("questionNo"+ Integer.toString(questionNo));
					}
				}
					break;
				case 6: {
						/* take the view which contains the time picker */
						TimePicker timePicker = (TimePicker) findViewById(R.id.SurveyQuestionTimePicker);
						SurveyTagObject tagFromTimePicker = ((SurveyTagObject)timePicker.getTag());
						/* take all the values */
						Calendar cal = Calendar.getInstance();
						// The time is stored as "HH:mm:ss", and the hour and minute are kept on
						// the tag for a redraw. A time question always counts as answered.
						cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour().intValue());
						cal.set(Calendar.MINUTE, timePicker.getCurrentMinute().intValue());
						Date cDate = cal.getTime();
						tagFromTimePicker.setStoreValue((new DateFormatter()).formatDateToCustomFormat(cDate, "HH:mm:ss"));
						tagFromTimePicker.setHour(timePicker.getCurrentHour());
						tagFromTimePicker.setMin(timePicker.getCurrentMinute());
						ArrayList<SurveyTagObject> sto = new ArrayList<SurveyTagObject>(1);
						sto.add(tagFromTimePicker);
						
						tagsForRule.add(tagFromTimePicker);
						addAnswerToSurveyAnswers("questionNo"+ Integer.toString(questionNo),sto);
						questionsAnswered.put(questionNo, true);
						sthIsSelected = true;
					}
					break;
				case 7: // date picker
					{
						/* take the view which contains the date picker */
						DatePicker datePicker = (DatePicker) findViewById(R.id.SurveyQuestionDatePicker);
						SurveyTagObject tagFromDatePicker = ((SurveyTagObject)datePicker.getTag());
						/* take all the values */
						Date date = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth());
						// The year, month and day are kept on the tag for a redraw. A date
						// question always counts as answered.
						tagFromDatePicker.setStoreValue((new DateFormatter()).formatDateToCustomFormat(date, "yyyy-MM-dd"));
						
						tagFromDatePicker.setYear(datePicker.getYear());
						tagFromDatePicker.setMonth(datePicker.getMonth());
						tagFromDatePicker.setDayOfMonth(datePicker.getDayOfMonth());
						ArrayList<SurveyTagObject> sto = new ArrayList<SurveyTagObject>(1);
						sto.add(tagFromDatePicker);
						
						tagsForRule.add(tagFromDatePicker);
						addAnswerToSurveyAnswers("questionNo"+ Integer.toString(questionNo),sto);
						questionsAnswered.put(questionNo, true);
						sthIsSelected = true;
					}
					break;
				case 8: {
					/* get the layout which contains the checkboxes and the textboxes */
					TableLayout layoutWithRadioButtons = (TableLayout) findViewById(R.id.SurveyRadioButtonLayout);
					ArrayList<SurveyTagObject> editTextsArrayList = new ArrayList<SurveyTagObject>(1);
					/* run through the layout */
					int l = layoutWithRadioButtons.getChildCount();
					for (int i = 0; i < l; i++) {
						/* take row and edittext */
						TableRow row = (TableRow) layoutWithRadioButtons.getChildAt(i);
						CheckBox ch = (CheckBox) row.getChildAt(0);
						// A row counts when its box is checked or its quantity is not empty. The
						// quantity is stored in float form, so "3" becomes "3.0".
						EditText et = (EditText) row.getChildAt(1);
						/* if the checkbox is checked or the edittext not empty */
						if ((ch.isChecked()) || ((et.getText().toString().length() > 0))) {
							checksCounter++;
							SurveyTagObject tagForEdittext = (SurveyTagObject) et.getTag();
							tagsForRule.add(tagForEdittext);
							tagForEdittext.setStoreValue(Float.valueOf(Float.parseFloat(et.getText().toString())).toString());
							editTextsArrayList.add(tagForEdittext);
						}
					}
					/* if some check boxes have been checked, then continue and make the question answered */
					if (checksCounter > 0) {
						addAnswerToSurveyAnswers("questionNo"+ Integer.toString(questionNo), editTextsArrayList);
						questionsAnswered.put(questionNo, true);
						sthIsSelected = true;
					}else{
						sthIsSelected = false;
						surveysAnswers.remove("questionNo"+ Integer.toString(questionNo));
					}
				}
					break;
				case 10: {
					/* take the image view */
					ImageView capturePhotoTag = (ImageView) findViewById(R.id.SurveyPhotoImageView);
					ArrayList<SurveyTagObject> nObj;
					// The tag is stored and the position marked answered even when no photo
					// exists, but without a photo the question still counts as unanswered.
					SurveyTagObject stObj = (SurveyTagObject)capturePhotoTag.getTag();
					/* without a tag object there is nothing to store */
					if(stObj == null){
						sthIsSelected = false;
						break;
					}
					/* if no image has been captured */
					stObj.setImageUri(outputFileUri);
					if(outputFileUri == null){
						sthIsSelected = false;
						/* else fill the status */
					}else {
						stObj.setStoreValue(Utils.getImagePathFromUri(myActivityContext,outputFileUri));
						sthIsSelected = true;
					}
									
					nObj = new ArrayList<SurveyTagObject>(1);
					nObj.add(stObj);
					addAnswerToSurveyAnswers("questionNo"+ Integer.toString(questionNo),nObj);
					questionsAnswered.put(questionNo, true);
					
					tagsForRule.add(stObj);
					
				}
					break;
				default: break;
			}
			
			/* in case the is SOMETHING SELECTED */
			if(sthIsSelected || (canIgnore == true)){
				// Answered or ignorable questions go on, and their rules are read from the current
				// Slm's local database.
				Slm currentSlm = ((MerchandiseApp)getApplication()).getCurrentSlm();
				LocalDbManager ldbm = new LocalDbManager(myActivityContext,currentSlm.getSlmid());
				ldbm.openDBReadable();
								
				/* check if the question has rule */
				IResult rules = checkIfQuestionHasRules(tagsForRule, ldbm);
				/* if there are rules and occurred error finish activity */
				if (rules.getErrorOccured()) {
					
					synchronized(locker){
						generalResult = rules;
					}
					showDialog(18);
					
				} else {
					/* case of jump to specific question no skipping the following questions execution*/
					if(jump){
						// A jump skips rule evaluation. The positions after the target, up to the
						// current one, lose their used flag, and the step then adds 1 to the
						// target.
						updateIsUsedFlag(currentQuestionPosition, listQuestionToGo);
						currentQuestionPosition = listQuestionToGo;
						
					/* normal case */	
					}else{
						applyRules(rules, ldbm, tagsForRule);
					}
					
					/* get next question */
					GetNextQuestionAsyncTask asyncTask = new GetNextQuestionAsyncTask();
					// The database is closed right after the step starts, because applyRules has
					// already read what it needs.
					asyncTask.execute(1);
					/* close db */
					ldbm.closeDB();
				}

			} else {

			/* in case some SOMETHING MUST BE SELECTED showing error */
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(currentContext,currentContext.getString(R.string.SurveySomethingMustBeSelected),Toast.LENGTH_SHORT).show();
					}
				});
				
				// Re-enabling gestures lets the user try again after the toast.
				gesture_unavailable = false;
			}
		}

		/**
		 * Returns a local file path for an option's image, or null. An option with no IsLocalFile
		 * value or with a non-image extension gives null.
		 */
		private String getImagePath(JSONObject possibleAnswer) {
			try {
				String isLocalFile = getString(possibleAnswer, "IsLocalFile");
				String media_id = getString(possibleAnswer, "MediaID");
				String mediaFileName = media_id + "-"
						+ getString(possibleAnswer, "FileName");
				String media_uri = getString(possibleAnswer, "URI");

				if (isLocalFile == null) {
					return null;
				}

				String extension = Utils.getFileExtension(mediaFileName);
				boolean isImage = Utils.isSupportedExtension(extension,
						Utils.image_extensions);

				if (!isImage) {
					return null;
				}

				// IsLocalFile 0 without a URI writes the blob from the local database to the media
				// folder, and any URI downloads the file when it is missing. IsLocalFile 1 without
				// a URI uses only an existing file, and any other combination gives null.
				int islocal = Integer.valueOf(isLocalFile);

				if (islocal == 0 && media_uri == null) {
					byte[] data = getMediaDataFromLocalDb(Integer
							.valueOf(media_id));
					if (data == null) {
						Toast.makeText(myActivityContext,
								R.string.ErrorRetrievingDataFromDatabase,
								Toast.LENGTH_LONG).show();
						return null;
					}
					File media_file = new File(getMediaPath(mediaFileName));
					// The path is checked before writing, so a file name containing folder parts
					// cannot place the file outside the media folder.
					if (!isInsideMediaFolder(media_file)) {
						return null;
					}
					File parent_file = media_file.getParentFile();

					if (!parent_file.exists()) {
						parent_file.mkdirs();
					}

					FileOutputStream stream = new FileOutputStream(
							media_file.getAbsolutePath());
					stream.write(data);
					stream.close();

					return media_file.getAbsolutePath();

				}
				else if (media_uri != null) {
					// need to download

					if (!getMediaDownloadedLocally(media_id)) {
						// download and update local db

						return downloadAndSaveMedia(false, true, media_id,
								mediaFileName, media_uri);

					} else if (!checkIfMediaExistsLocally(mediaFileName)) {
						// downloaded but not existing file
						return downloadAndSaveMedia(false, false, media_id,
								mediaFileName, media_uri);
					} else {
						return getMediaPath(mediaFileName);
					}

				} else if (islocal == 1 && media_uri == null) {
					// return the local path only if the file exists

					return checkIfMediaExistsLocally(mediaFileName) ? getMediaPath(mediaFileName)
							: null;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@SuppressWarnings("unchecked")
		private void checkAndConfigMedia() {

			// Media are shown only on extra-large screens.
			if (show_media) {

				try {
					if (surveyQuestion.getIsLocalFile() != null
							&& !surveyQuestion.getIsLocalFile().equalsIgnoreCase(
									"")) {

						String extension = Utils.getFileExtension(surveyQuestion
								.getMediaFileName());

						boolean isVideo = Utils.isSupportedExtension(extension,
								Utils.video_extensions);
						boolean isImage = Utils.isSupportedExtension(extension,
								Utils.image_extensions);

						// An unsupported extension shows a toast and returns before the media
						// panel and the question area are checked.
						if (!isVideo && !isImage) {
							// not supported extension

							Toast.makeText(
									myActivityContext,
									myActivityContext
											.getString(R.string.SurveyMediaNotSupported)
											+ " ."
											+ extension, Toast.LENGTH_LONG)
									.show();
							return;
						}

						int islocal = Integer.valueOf(surveyQuestion
								.getIsLocalFile());
						String media_uri = surveyQuestion.getMediaURI();

						// IsLocalFile 0 without a URI loads the blob from the local database, and
						// 1 with a URI downloads the file when needed. 0 with a URI shows or
						// streams from the URL, and 1 without a URI uses a file already in the
						// media folder.
						if (islocal == 0 && media_uri == null) {
							// need to call local DB and show
							if(isImage){
								new GetImageFromLocalDbAsyncTask()
								.execute(new Integer[] { surveyQuestion.getMediaID() });
							}else {
								new GetVideoFromLocalDbAsyncTask()
								.execute(new Integer[] { surveyQuestion.getMediaID() });
							}
						} else if (islocal == 1 && media_uri != null) {
							// need to download file, check if file exists and
							// play it
							if (isImage) {
								new DownloadImageAsyncTask().execute();
							} else {
								new DownloadVideoAsyncTask().execute();
							}
						} else if (islocal == 0 && media_uri != null) {
							// need to check if video view or image view and set
							// as source the media_uri
							if (isImage) {
								showOnlineImage(Utils.getMediaURL(
										myActivityContext, media_uri));
							} else {
								showStreamingVideo(Utils.getMediaURL(
										myActivityContext, media_uri));
							}
						} else if (islocal == 1 && media_uri == null) {
							// need to check if exists and run it, else a
							// notification

							if (isImage) {
								showLocalImage(surveyQuestion.getMediaFileName());
							} else {
								showLocalVideo(surveyQuestion.getMediaFileName());
							}

						}

					}

					// A question with no media hides the media panel.
					if (surveyQuestion.getIsLocalFile() == null
							|| surveyQuestion.getIsLocalFile()
									.equalsIgnoreCase("")) {

						hideMedia();
					}

					// An information question without a title hides the question area and the
					// buttons, leaving only the media.
					if (surveyQuestion.getQType() == 0
							&& (questionTitle == null || questionTitle
									.equalsIgnoreCase(""))) {

						hideQuestion();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(myActivityContext, R.string.SurveyMediaError,
							Toast.LENGTH_LONG).show();
				}
			}

		}

		private String getMediaAbsoluteLocalPath(String fileName) {
			// Returns the absolute path only if the file exists in the Media folder under the
			// working folder.
			String path = Utils.getWorkingFolderAbsolutePath() + "/Media/"
					+ fileName;
			File f = new File(path);

			if (!f.exists()) {
				return null;
			}

			return f.getAbsolutePath();

		}

		private void showLocalVideo(String fileName) {
			String path = getMediaAbsoluteLocalPath(fileName);
			if (path == null) {
				Toast.makeText(myActivityContext,
						getString(R.string.SurveyMediaNotFoundError) + " "
								+ fileName, Toast.LENGTH_LONG).show();
			} else {
				prepareVideoView(path);
			}

		}

		private void showLocalImage(String fileName) {
			String path = getMediaAbsoluteLocalPath(fileName);
			if (path == null) {
				Toast.makeText(myActivityContext,
						getString(R.string.SurveyMediaNotFoundError) + " "
								+ fileName, Toast.LENGTH_LONG).show();
			} else {
				prepareImageView(path, true);
			}

		}

		private void showOnlineImage(String url) {
			prepareImageView(url, false);
		}

		/**
		 * Shows the image view and hides the video view. Local paths are decoded at once, and
		 * other values are fetched as URLs.
		 */
		private void prepareImageView(String uri, boolean isLocal) {

			try {

				ImageView imageView = (ImageView) findViewById(R.id.SurveyMediaImageView);
				VideoView videoView = (VideoView) findViewById(R.id.SurveyMediaVideoView);
				videoView.setVisibility(View.GONE);

				imageView.setVisibility(View.VISIBLE);
				Bitmap bitmap = null;
				// A local decode that fails yields a null bitmap, which clears the view. The
				// remote branch fetches the URL in the background and sets the bitmap on the UI
				// thread.
				if (isLocal) {
					// Create Bitmap from file
					bitmap = BitmapFactory.decodeFile(uri);
					imageView.setImageBitmap(bitmap);
				} else {
					// Create Bitmap from InputStream
					new AsyncTask<String, Void, Bitmap>() {
						private boolean failed = false;

						@Override
						protected Bitmap doInBackground(String... params) {
							try {
								InputStream stream = (InputStream) new URL(params[0])
										.getContent();
								try {
									return BitmapFactory.decodeStream(stream);
								} finally {
									stream.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
								failed = true;
								return null;
							}
						}

						@Override
						protected void onPostExecute(Bitmap result) {
							if (failed) {
								Toast.makeText(myActivityContext,
										R.string.SurveyMediaFetchingError,
										Toast.LENGTH_LONG).show();
							} else {
								imageView.setImageBitmap(result);
							}
						}
					}.execute(uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(myActivityContext,
						R.string.SurveyMediaFetchingError, Toast.LENGTH_LONG)
						.show();
			}
		}

		/**
		 * Shows the video view, hides the image view and starts playback with a media controller.
		 * A failure shows a toast.
		 */
		private void prepareVideoView(String uri) {
			Uri video;
			try {
				ImageView imageView = (ImageView) findViewById(R.id.SurveyMediaImageView);
				VideoView videoView = (VideoView) findViewById(R.id.SurveyMediaVideoView);

				videoView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);

				video = Uri.parse(uri);
				videoView.setVideoURI(video);

				videoView
						.setMediaController(new MediaController(
								myActivityContext));
				videoView.requestFocus();
				videoView.start();
			} catch (Exception e) {
				e.printStackTrace();

				Toast.makeText(myActivityContext,
						R.string.SurveyMediaFetchingError, Toast.LENGTH_LONG)
						.show();
			}
		}

		private void showStreamingVideo(String url) {
			prepareVideoView(url);
		}

		private void hideMedia() {
			((RelativeLayout) findViewById(R.id.SurveyMediaRelativeLayout))
					.setVisibility(View.GONE);
		}

		private void hideQuestion() {
			View view = findViewById(R.id.SurveyQuestionLayout);

			LinearLayout mainLinearLayout = (LinearLayout) findViewById(R.id.SurveyMainLinearLayout);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLinearLayout
					.getLayoutParams();
			params.bottomMargin = 0;

			LinearLayout btnLayout = (LinearLayout) findViewById(R.id.SurveyButtonLinearLayout);
			btnLayout.setVisibility(View.GONE);

			view.setVisibility(View.GONE);
		}

		private boolean checkIfMediaExistsLocally() {

			String path = Utils.getWorkingFolderAbsolutePath() + "/Media/"
					+ surveyQuestion.getMediaFileName();
			File f = new File(path);

			return f.exists();
		}
		
		private boolean checkIfMediaExistsLocally(String fileName) {

			String path = Utils.getWorkingFolderAbsolutePath() + "/Media/"
					+ fileName;
			File f = new File(path);

			return f.exists();
		}

		private String getMediaPath() {
			return Utils.getWorkingFolderAbsolutePath() + "/Media/"
					+ surveyQuestion.getMediaFileName();
		}
		
		private String getMediaPath(String filename) {
			return Utils.getWorkingFolderAbsolutePath() + "/Media/"
					+ filename;
		}

		private boolean isInsideMediaFolder(File f) {
			try {
				String base = new File(Utils.getWorkingFolderAbsolutePath()
						+ "/Media/").getCanonicalPath();
				// The base gets a trailing separator, so a sibling folder that shares the prefix,
				// such as "Media2", does not match.
				return f.getCanonicalPath().startsWith(base + File.separator);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		private SurveyQuestion getSurveyQuestion() {
			return surveyQuestion;
		}

		/**
		 * Streams the question's media URL into its media file in 1 KB chunks and refuses a file
		 * outside the media folder. A failure deletes the partial file and returns null. With
		 * updateLocalDB, the download is marked in the local database and on the question, and a
		 * failed update also returns null.
		 */
		private String downloadAndSaveMedia(boolean isVideo, boolean updateLocalDB) {

			InputStream in = Utils.OpenHttpConnection(Utils.getMediaURL(myActivityContext,
					surveyQuestion.getMediaURI()));

			if (in == null) {
				return null;
			}

			String path = Utils.getWorkingFolderAbsolutePath() + "/Media/"
					+ surveyQuestion.getMediaFileName();

			File f = new File(path);

			if (!isInsideMediaFolder(f)) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			try {
				BufferedInputStream bis = new BufferedInputStream(in);
				byte[] baf = new byte[1024];
				int current = 0;

				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdir();
				}

				FileOutputStream fos = new FileOutputStream(f);
				while ((current = bis.read(baf)) != -1) {
					fos.write(baf, 0, current);
				}

				fos.flush();
				fos.close();
				in.close();

				if (updateLocalDB) {
					// update mediaDownloaded in the local db and in the question

					if (!updateTblMediaDownloaded(surveyQuestion.getMediaID(),
							1)) {
						return null;
					}
					surveyQuestion.setIsDownloaded(true);
				}
				return path;

			} catch (OutOfMemoryError e) {
				if (f.exists()) {
					f.delete();
				}
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				if (f.exists()) {
					f.delete();
				}
				e.printStackTrace();
				return null;
			}
		}
		
		/**
		 * Performs the same download for an option's media, with the ids given as arguments; only
		 * the local database flag is updated.
		 */
		private String downloadAndSaveMedia(boolean isVideo, boolean updateLocalDB, String mediaID, String mediaFileName, String mediaURI) {
			
			InputStream in = Utils.OpenHttpConnection(Utils.getMediaURL(myActivityContext,
					mediaURI));

			if (in == null) {
				return null;
			}

			String path = Utils.getWorkingFolderAbsolutePath() + "/Media/"
					+ mediaFileName;

			File f = new File(path);

			if (!isInsideMediaFolder(f)) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			try {
				BufferedInputStream bis = new BufferedInputStream(in);
				byte[] baf = new byte[1024];
				int current = 0;

				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdir();
				}

				FileOutputStream fos = new FileOutputStream(f);
				while ((current = bis.read(baf)) != -1) {
					fos.write(baf, 0, current);
				}

				fos.flush();
				fos.close();
				in.close();

				if (updateLocalDB) {
					// update mediaDownloaded in the local db

					if (!updateTblMediaDownloaded(Integer.valueOf(mediaID),
							1)) {
						return null;
					}
				}
				return path;

			} catch (OutOfMemoryError e) {
				if (f.exists()) {
					f.delete();
				}
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				if (f.exists()) {
					f.delete();
				}
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Refreshes the question's downloaded flag from the local database. Any failure leaves the
		 * flag unchanged.
		 */
		private void getMediaDownloadedLocally() {
			JSONArray result = DatabaseFunctions
					.getMediaDownloadedInLocalDb(myActivityContext,
							surveyQuestion.getMediaID(),
							activitysProgressDialog);

			if (result != null) {
				try {
					JSONObject obj = result.getJSONObject(0);

					if (obj.getBoolean("success")) {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray != null) {

							JSONObject jObj = jArray.getJSONObject(0);

							surveyQuestion
									.setIsDownloaded(getInt(jObj, "Downloaded") == 1 ? true
											: false);
						}
					}
					
				} catch (JSONException e) {
					// do nothing
				}

			}
		}
		
		/**
		 * Returns false when the query fails or its result cannot be read.
		 */
		private boolean getMediaDownloadedLocally(String mediaId) {
			JSONArray result = DatabaseFunctions
					.getMediaDownloadedInLocalDb(myActivityContext,
							Integer.valueOf(mediaId),
							activitysProgressDialog);

			boolean isDownloaded = false;
			
			if (result != null) {
				try {
					JSONObject obj = result.getJSONObject(0);

					if (obj.getBoolean("success")) {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray != null) {

							JSONObject jObj = jArray.getJSONObject(0);
							isDownloaded = getInt(jObj, "Downloaded") == 1 ? true
											: false;
						}
					}
					
				} catch (JSONException e) {
					// do nothing
				}

			}
			return isDownloaded;
		}
	} //end - class MakeUIAccordingToQuestion implements Runnable
}
