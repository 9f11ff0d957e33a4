package gr.mivilin.merchandize;
import android.app.Activity;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TimePicker;
import android.widget.Toast;
import gr.mivilin.core.DateFormatter;
import gr.mivilin.core.IResult;
import gr.mivilin.core.Utils;
import gr.mivilin.merchandizeAdapters.SurveyImageAdapter;
import gr.mivilin.merchandizeClasses.ActivityCallingWebServiceMerch;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeClasses.SurveyAnswerFromDB;
import gr.mivilin.merchandizeClasses.SurveyQuestion;
import gr.mivilin.merchandizeClasses.SurveyQuestionDefaultValueItem;
import gr.mivilin.merchandizeClasses.SurveyTagObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Survey screen. Each answer is kept in surveysAnswers as a list of SurveyTagObject under the key
 * "questionNo" plus the list position, e.g. "questionNo3".
 */
public class SurveyActivity extends ActivityCallingWebServiceMerch {

	/**
	 * Variables
	 */
	private int currentQuestionPosition; // keeps the question on the Ui
	/**
	 * Key "questionNo<position>" maps to an ArrayList<SurveyTagObject>. Single-value question
	 * types store a one-element list.
	 */
	private HashMap<String,Object> surveysAnswers; // survey's answers
	/**
	 * Same keys as surveysAnswers, but the values are SurveyAnswerFromDB, whose getStoreValue()
	 * holds the stored text.
	 */
	private HashMap<String, Object> surveyDBAnswers; // survey's answers from DB
	/**
	 * Keyed by the question position, not by the questionID.
	 */
	private HashMap<Integer,Boolean> questionsAnswered; // keeps the answered questions
	private Uri outputFileUri;
	/**
	 * Read only when nextSurveyQuestion is called with jump set to true.
	 */
	private int listQuestionToGo; // the listposition to go
	private boolean gesture_unavailable;
	
	/**
	 * class MakeUIAccordingToQuestion
	 * this class is responsible for the update of the UI, given the specific question type.
	 * It implements Runnable, in order to use it either from a noraml Thread or through runOnUIThread().
	 */
	private class MakeUIAccordingToQuestion implements Runnable {

		/* Access Fields */
		private int questionID; 							// the current questionID of object
		private SurveyQuestion surveyQuestion; 				// the SurveyQuestion that needs to be drawn
		private boolean canIgnore;							// indicates whether the survey question can be ignored
		private int questionNo; 							// the question position in the list
		private int questionType; 							// the question Type
		private SurveyImageAdapter surveyImageAdapter; 		// the Adapter containing Images
		private Vector<SurveyQuestionDefaultValueItem> defaultValueItems;
		private Activity currentContext; 					// the current Context for displaying Toasts
		
		/**
		 * Fills the time picker, in this order: the answer already given in this session, then the
		 * stored DB answer, then the first default value, then the current time. The DB and
		 * default values apply only while getHasTakenDefaultValueOnce() is still 0.
		 */
		private void setTagForTimePicker() {
			/**
			 * get the first view
			 */
			TimePicker timePicker = (TimePicker) findViewById(R.id.SurveyQuestionTimePicker);
			/* set Format 24 h for timePicker*/
			timePicker.setIs24HourView(true);
			/* set current time */
			Calendar c = Calendar.getInstance();
			int cMin = c.get(Calendar.MINUTE);
			int cHour = c.get(Calendar.HOUR_OF_DAY);
				
			/* 
			 * take the list of tag for this listview question position 
			 * proceed if not null 
			 */
			ArrayList<SurveyTagObject> al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo" + Integer.toString(questionNo));
			SurveyTagObject tagForDatePicker = null;
			// Only the first tag of the list is used, because a time question stores a single
			// answer.
			if(al != null) if(al.get(0) != null) tagForDatePicker = al.get(0);
			/* 
			 * there is no answer for the given question, so check if there is a default value
			 * from db, if not, set defaults from the passing parameters */
			if (tagForDatePicker == null) {
				// A fresh tag carrying only the question ID is attached to the picker, so that
				// nextSurveyQuestion can fill in its store value through getTag().
				tagForDatePicker = new SurveyTagObject();
				tagForDatePicker.setQuestionID(this.questionID);

				/* get the value for slm from db if already exists */
				if (surveyDBAnswers.containsKey("questionNo"
						+ this.questionNo)
						&& (this.surveyQuestion
								.getHasTakenDefaultValueOnce() == 0)) {
					// The stored value must match "HH:mm:ss". If parsing fails, the picker falls
					// back to the current time instead of aborting the draw.
					try {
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
				/* restore the answer chosen previously from the tag's year and month fields */
				if(tagForDatePicker.getYear() != -1){
					cMin = tagForDatePicker.getYear();
					cHour = tagForDatePicker.getMonth();
				}
			}
			// The tag must be set before the question is submitted, because case 6 of
			// nextSurveyQuestion reads it back with getTag().
			timePicker.setTag(tagForDatePicker);
			timePicker.setCurrentHour(cHour);
			timePicker.setCurrentMinute(cMin);

			// Counting the draw here means that later redraws without an answer skip the DB and
			// default values and keep the current time.
			this.surveyQuestion.increaseHasTakenDefaultValueOnce();
		}
		
		/**
		 * Same precedence as the time picker: the answer given in this session, then the stored DB
		 * answer ("yyyy-MM-dd"), then the first default value, then today.
		 */
		private void setTagForDatePicker() {
			/* get the first view */
			DatePicker datePicker = (DatePicker) findViewById(R.id.SurveyQuestionDatePicker);
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, like the month argument of DatePicker.init, so March
			// is 2 in both and no conversion is needed.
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
					// If the stored date cannot be parsed, today's date is shown instead.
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
					mYear = tagForDatePicker.getYear();
					mMonth = tagForDatePicker.getMonth();
					mDay = tagForDatePicker.getDayOfMonth();
				}
			}
			datePicker.setTag(tagForDatePicker);
			// No change listener is attached. The chosen date is read back from the picker when
			// the question is submitted.
			datePicker.init(mYear, mMonth, mDay, null);
			// After the first draw, DB and default values are no longer applied to this question.
			this.surveyQuestion.increaseHasTakenDefaultValueOnce();
		}
		
		/**
		 * Fills the float field from the answer given in this session, else the stored DB answer,
		 * else the first default value. The DB and default values apply only on the first draw.
		 */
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
					// The stored DB value is shown as it is, without numeric parsing.
					txtField.setText(String.valueOf(((SurveyAnswerFromDB) surveyDBAnswers.get("questionNo"+ this.questionNo)).getStoreValue()));
				} else if (this.defaultValueItems != null && !(this.defaultValueItems.isEmpty())
						&& (this.surveyQuestion.getHasTakenDefaultValueOnce() == 0)) {
					/* get the default the first the first */
					try{
						// The default is passed through Double so that it is shown in numeric
						// form, e.g. "3" is shown as "3.0". A non-numeric default leaves the field
						// empty.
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
			// When this stays false and canIgnore is false, the question is not left and a toast
			// asks for an answer.
			boolean sthIsSelected = false;
			int checksCounter = 0;
			ArrayList<SurveyTagObject> tagsForRule = new ArrayList<SurveyTagObject>(1);

			/* concerning the type of question, take the answer from GUI */
			switch (questionType){
				// Type 0 has no input, so it always counts as answered.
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
						tagFromTxt.setStoreValue(inputIntegerTxt.getText().toString());
	
						// Even a single answer is wrapped in a list, because every entry of
						// surveysAnswers is read back as an ArrayList with the answer at index 0.
						ArrayList<SurveyTagObject> nObj = new ArrayList<SurveyTagObject>(1);
						nObj.add(tagFromTxt);
						addAnswerToSurveyAnswers("questionNo" + Integer.toString(questionNo),nObj);
						questionsAnswered.put(questionNo, true);
	
						// tagsForRule collects the chosen tags so that checkIfQuestionHasRules and
						// applyRules can evaluate them.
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
					if (stObj != null) {
						ArrayList<SurveyTagObject> nObj = new ArrayList<SurveyTagObject>(1);
						nObj.add(stObj);
						addAnswerToSurveyAnswers("questionNo"+ Integer.toString(questionNo),nObj);
						tagsForRule.add(stObj);
						questionsAnswered.put(questionNo, true);
						sthIsSelected = true;
					}else{
						sthIsSelected = false;
						// Removing the entry drops an earlier answer, so a cleared choice is not
						// kept as answered.
						surveysAnswers.remove("questionNo"+ Integer.toString(questionNo));
					}
				}
					break;
				case 2:{
					/* get the view which contains the radio buttons */
					RadioGroup rg = (RadioGroup) findViewById(R.id.SurveyRadioGroup);
					// getCheckedRadioButtonId() returns -1 when nothing is checked, and
					// findViewById(-1) returns null. That null is what the next check tests.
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
						// Every row of the layout must have a CheckBox as its first child. That
						// checkbox's tag is the answer.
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
						// Only the hour and minute are replaced, so the seconds written by
						// "HH:mm:ss" come from the current clock.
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
						// For this type, every row must hold a CheckBox at index 0 and an EditText
						// at index 1. The EditText's tag carries the answer.
						CheckBox ch = (CheckBox) row.getChildAt(0);
						EditText et = (EditText) row.getChildAt(1);
						/* if the checkbox is checked or the edittext not empty */
						if ((ch.isChecked()) || ((et.getText().toString().length() > 0))) {
							checksCounter++;
							SurveyTagObject tagForEdittext = (SurveyTagObject) et.getTag();
							tagsForRule.add(tagForEdittext);
							// The value is normalised through Float, e.g. "2" is stored as "2.0".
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
				Slm currentSlm = ((MerchandiseApp)getApplication()).getCurrentSlm();
				LocalDbManager ldbm = new LocalDbManager(myActivityContext,currentSlm.getSlmid());
				ldbm.openDBReadable();
								
				/* check if the question has rule */
				IResult rules = checkIfQuestionHasRules(tagsForRule, ldbm);
				/* if there are rules and occurred error finish activity */
				if (rules.getErrorOccured()) {
					
					// generalResult is shared state and is written under locker. Dialog 18 reports
					// it.
					synchronized(locker){
						generalResult = rules;
					}
					showDialog(18);
					
				} else {
					/* case of jump to specific question no skipping the following questions execution*/
					if(jump){
						// A jump marks the questions between the current position and the target
						// and then moves straight to the target. Rules are not applied on this
						// path.
						updateIsUsedFlag(currentQuestionPosition, listQuestionToGo);
						currentQuestionPosition = listQuestionToGo;
						
					/* normal case */	
					}else{
						applyRules(rules, ldbm, tagsForRule);
					}
					
					/* get next question */
					GetNextQuestionAsyncTask asyncTask = new GetNextQuestionAsyncTask();
					// The next question is loaded by GetNextQuestionAsyncTask rather than on this
					// call path.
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
				
				gesture_unavailable = false;
			}
		}
	}
	

}
