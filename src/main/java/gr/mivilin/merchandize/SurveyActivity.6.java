package gr.mivilin.merchandize;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import gr.mivilin.core.IResult;
import gr.mivilin.core.XMLParser;
import gr.mivilin.merchandizeAdapters.SurveyImageAdapter;
import gr.mivilin.merchandizeClasses.ActivityCallingWebServiceMerch;
import gr.mivilin.merchandizeClasses.SurveyAnswerFromDB;
import gr.mivilin.merchandizeClasses.SurveyQuestion;
import gr.mivilin.merchandizeClasses.SurveyQuestionDefaultValueItem;
import gr.mivilin.merchandizeClasses.SurveyTagObject;
import gr.mivilin.merchandizeManagers.JSONArray;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;

public class SurveyActivity extends ActivityCallingWebServiceMerch  {


	private Uri outputFileUri;

	private SurveyTagObject selected_answer_for_qtype_2;

	private HashMap<String,Object> surveyDBAnswers;
	private HashMap<String,Object> surveysAnswers;

	private int maxQPosition;

	private boolean save_and_next;
	private boolean save_and_new;
	private boolean is_right_animation;
	private boolean show_media;
	private boolean gesture_unavailable;
	private boolean showProgressDialog;
	private boolean show_buttons;




	/**
	 * Steps back one question in the background. The order matters. The current question is
	 * released first, currentAnswer is moved back by two, and the last entry of questionsIDOrder
	 * is dropped. Only then is the question looked up at currentAnswer and loaded, and finally
	 * currentAnswer is moved forward by one.
	 */
	private class GetPreviousQuestionAsyncTask extends AsyncTask<Integer,Void,Object>
	{

		@Override
		protected Object doInBackground(Integer... params) {

			// Clearing the used flag and the answered entry for this position lets the question be
			// built again as new when the user later moves forward.
			makeUIAccordingToQuestionObject.getSurveyQuestion().setIsUsed(false);
			questionsAnswered.put(makeUIAccordingToQuestionObject.getSurveyQuestion().getQPosition(), false);
			decreaseCurrentAnswer(2);
			removeLastQuestionsIDOrder();
			getQuestionByID(questionsIDOrder.get(currentAnswer));
			increaseCurrentAnswer(1);
			return null;
		}

	}


	private class MakeUIAccordingToQuestion implements Runnable{

		private int questionNo;
		private String questionTitle; 
		private JSONArray possibleAnswers;
		private int questionType;
		private int filter;
		private String pickListCode;
		private boolean canIgnore;

		private JSONArray bufferedPossibleAnswers;

		private Vector<SurveyQuestionDefaultValueItem> defaultValueItems;

		private SurveyImageAdapter surveyImageAdapter;

		private Activity currentContext;

		private SurveyQuestion surveyQuestion;
		
		private int questionID;

		public MakeUIAccordingToQuestion(Activity _currentContext,JSONArray _possibleAnswers,int _questionID,int _questionNo,int _filter,SurveyQuestion question){

			questionID = _questionID;
			currentContext = _currentContext;
			possibleAnswers = _possibleAnswers;
			questionTitle = question.getQTitle();
			questionType = question.getQType();
			// Any non-zero value from getCanIgnore counts as true.
			canIgnore = question.getCanIgnore()!=0?true:false;
			questionNo = _questionNo;
			// bufferedPossibleAnswers starts as the same array reference as possibleAnswers.
			bufferedPossibleAnswers = _possibleAnswers;
			pickListCode = question.getPicklist_Code();
			filter = _filter;

			surveyQuestion = question;

		}

		public void setSqlDefaultValueItems(Vector<SurveyQuestionDefaultValueItem> _sqlDefaultValueResult)
		{
			defaultValueItems = _sqlDefaultValueResult;
		}

		private CompoundButton.OnCheckedChangeListener checkBox_Checked = new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Assumes the checkbox sits in a TableRow whose second child is the quantity
				// EditText. Any other layout fails the cast. Checking an empty quantity fills in
				// "1" and selects it so typing replaces it. Unchecking clears it. Both happen only
				// if the field takes focus.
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
				surveyQuestion.setIsDefaultSqlValueUsed(true);
				is_right_animation = false;
				save_and_next = true;
				save_and_new = false;
				nextSurveyQuestion(false);
			}

		};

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
				// A counter of 0 is what makes setTagForCapturePhoto and prepareImageGridView
				// apply the stored or default answer. Stepping 1 back to 0 on the way back lets
				// that answer load again the next time this question is shown. Higher counts are
				// left unchanged.
				if (surveyQuestion.getHasTakenDefaultValueOnce()==1)
				{
					surveyQuestion.decreaseHasTakenDefaultValueOnce();
				}
				new GetPreviousQuestionAsyncTask().execute();
			}

		};

		@Override
		public void run() {


			//defining the layout to use
			switch(questionType)
			{
			case 0:
				setContentView(R.layout.surveyqtype0);
				makeTitle();
				break;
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


				// Clears any selection left over from a previous type-2 question before the new
				// options are shown.
				selected_answer_for_qtype_2 = null;


				makeSearchEditTextForQtype3(possibleAnswersLength);

				break;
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
			
			// A progress dialog is flagged when the question is not downloaded, or when its local
			// file flag is anything but "1".
			if (!surveyQuestion.getIsDownloaded() || !surveyQuestion.getIsLocalFile().equalsIgnoreCase("1"))
				showProgressDialog = true;
			else
				showProgressDialog = false;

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
							// Predictions with a score of 1.0 or lower are ignored, so a weak
							// match neither moves forward nor back.
							if (prediction.score > 1.0) {
								if (prediction.name.equals("swipe_left")) // Swipe Left = NEXT 
								{
									if (!gesture_unavailable)
									{
										surveyQuestion.setIsDefaultSqlValueUsed(true);
										// gesture_unavailable blocks further swipes until run()
										// finishes rebuilding the screen and clears it at the end.
										// Without it, repeated swipes could start several
										// navigations at once.
										gesture_unavailable = true;
										is_right_animation = false;
										nextSurveyQuestion(false);
									}
								} else if (prediction.name.equals("swipe_right")) // Swipe Right = BACK
								{
									// Swiping back is allowed only from question 2 onwards, the
									// same rule that hides the back button on question 1.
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

			// Only the last question turns Next into Finish and shows the save-and-exit button. On
			// every other question that button stays invisible.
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
			if (questionNo>1)
			{
				backBtn.setText(R.string.SurveyPreviousBtnMsg);
				backBtn.setOnClickListener(buttonPrevious_Click);
			}else
			{
				backBtn.setVisibility(Button.INVISIBLE);
			}


			if (!show_buttons)
			{
				LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.SurveyButtonLinearLayout);
				buttonLayout.setVisibility(View.GONE);

				// The cast assumes SurveyMainLinearLayout sits inside a RelativeLayout. The bottom
				// margin is removed only when the buttons are hidden and media is shown.
				if (show_media)
				{
					RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)((LinearLayout)findViewById(R.id.SurveyMainLinearLayout)).getLayoutParams();
					params.bottomMargin = 0;
				}

			}


			// Releases the swipe lock only after the new layout and its listeners are in place.
			gesture_unavailable = false;

		}

		
		private void makeCapturePhotoButtons()
		{
			
			final Button getPhotoButton = (Button)findViewById(R.id.SurveyPhotoFromCamera);
			getPhotoButton.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					
					String imgName = "PocketBiz_"+ System.currentTimeMillis() +".jpg";
					
    				ContentValues values = new ContentValues();
    				values.put(Media.TITLE, imgName);
    				
    				// The MediaStore entry is created before the camera starts, so the camera
    				// writes into it through EXTRA_OUTPUT. outputFileUri is kept in a field so it
    				// is still available when the result arrives.
    				outputFileUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    				
    				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
    				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri); 
    				// Request code 0 marks a camera capture and 1 marks a gallery pick, so the two
    				// results can be told apart.
    				startActivityForResult(intent, 0);
				}
				
			});
			
			final Button addMediaFileButton = (Button)findViewById(R.id.SurveyPhotoFromSD);
			// Importing from the device is offered only when the config value is exactly 1.
			// Otherwise the button is removed from the layout.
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
						startActivityForResult(intent, 1);
						
					}


				});

			}

		}
		
		private void setTagForCapturePhoto()
		{
			
			final ImageView imageView = (ImageView)findViewById(R.id.SurveyPhotoImageView);


			// An answer already given this session, stored under "questionNo" plus the number,
			// wins over the database answer. Only its first element is used.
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
						// The Uri is rebuilt from the stored file path so the photo can be handled
						// again without a new capture.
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

			// Raising the counter after the first build means the database answer is applied only
			// on the first display. Later displays start empty unless a session answer exists.
			surveyQuestion.increaseHasTakenDefaultValueOnce();
			
		}
		
		private void makeImageGroup(JSONArray possibleAnswers)
		{
			new makeImageGridViewAsyncTask().execute(possibleAnswers);

		}

		//reads the image width and height from the question layout XML
		private void updateImagesUIFromXML(String xml)
		{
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

		/**
		 * Returns null if anything outside the per-item loop throws. A JSON error in one item
		 * shows a fatal message and skips only that item. The local variable shadows the field and
		 * is set only after the thumbnails are created.
		 */
		private SurveyImageAdapter prepareImageGridView(JSONArray possibleAnswers)
		{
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

						// A previous answer is matched to an option by Display_Value, ignoring
						// case.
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
								if(surveyQuestion.getHasTakenDefaultValueOnce()==0) 
								{
									//there is an item that is checked -take it's value
									if (Integer.parseInt(((SurveyAnswerFromDB)surveyDBAnswers.get("questionNo"+questionNo)).getStoreValue())==possibleAnswers.getJSONObject(i).getInt("store_value"))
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
											// A default picks the option whose SPicklistID equals
											// the item's first value. A non-numeric first value is
											// caught and leaves the option unpicked.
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

						// The picked position is the option's index i in possibleAnswers.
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

	} //end - class MakeUIAccordingToQuestion implements Runnable
	
	
}
