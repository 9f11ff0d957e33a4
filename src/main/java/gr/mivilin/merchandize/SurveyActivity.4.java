package gr.mivilin.merchandize;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.core.Utils;
import gr.mivilin.merchandizeAdapters.SurveyImageAdapter;
import gr.mivilin.merchandizeClasses.ActivityCallingWebServiceMerch;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeClasses.SurveyQuestion;
import gr.mivilin.merchandizeClasses.SurveyTagObject;
import gr.mivilin.merchandizeManagers.JSONArray;
import gr.mivilin.merchandizeManagers.JSONObject;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;

public class SurveyActivity extends ActivityCallingWebServiceMerch {

	private HashMap<Integer, SurveyQuestion> surveyQIDAndDetails;
	private Uri outputFileUri;
	private int SurveyID;
	private String cusidSelected;
	private HashMap<Integer, Boolean> questionsAnswered;
	private int currentAnswer;
	private boolean save_and_next;
	private boolean save_and_new;
	private Vector<Integer> questionsIDOrder;
	private HashMap<Integer, Integer> positionQidMapping;
	private boolean showProgressDialog;
	private MakeUIAccordingToQuestion makeUIAccordingToQuestionObject;
	private int currentQuestionIDForRules;
	private int maxQPosition;
	private int currentQuestionPosition;

	private JSONArray checkSelectResult(JSONArray result) {
		JSONArray resultData;
		if (result == null) {
			showFatalMessage(myActivityContext
					.getString(R.string.ErrorRetrievingDataFromDatabase));
			resultData = null;
		} else {
			JSONObject obj;
			try {
				// Only the first element is read. It must carry "success", and also "description"
				// on failure or "data" on success. Every failure path shows a fatal message and
				// returns null.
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
					// save_and_next is checked first, so it wins when both flags are set. Result 6
					// means save and next, 7 means save and new, and otherwise RESULT_OK. The
					// activity finishes only when the transaction succeeded.
					if (save_and_next) {
						myActivityContext.setResult(6);
					} else if (save_and_new) {
						myActivityContext.setResult(7);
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
		ArrayList<SurveyQuestion> survey_questions = new ArrayList<SurveyQuestion>();

		for (int i = 0; i < jArrayIn.length(); i++) {
			JSONObject obj;
			try {
				obj = jArrayIn.getJSONObject(i);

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
		// The text "null" is matched in any case, so "NULL" also returns null.
		if (obj.isNull(string) || obj.getString(string).equalsIgnoreCase("null")) {
			return null;
		} else {
			return obj.getString(string);
		}
	}

	/**
	 * Missing or null values become 0, so a stored 0 cannot be told apart from an absent one.
	 */
	private int getInt(JSONObject obj, String string) throws JSONException {
		if (obj.isNull(string) || obj.getString(string).equalsIgnoreCase("null")) {
			return 0;
		} else {
			return obj.getInt(string);
		}
	}

	// requestCode 1: picture picked from storage, 0: photo taken with the camera
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The manual flag is set on the photo tag before the picture is shown: 1 for a
				// picked picture, 0 for a camera capture.
				updateIsManual(1);
				operateForSelectPicture(data.getData());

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
		} else if (requestCode == 0) {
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
	 * outputFileUri is cleared only when the photo view has no tag or its stored value is empty. A
	 * cancelled pick or capture therefore keeps the URI of a photo already stored for the
	 * question.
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
		// Falls back to the raw URI path when no file path can be resolved from the URI.
		if (outputFileString != null) {
			chosenPath = outputFileString;
		} else {
			chosenPath = filemanagerstring;
		}

		outputFileUri = Uri.fromFile(new File(chosenPath));

		showPhoto(chosenPath);

	}

	private synchronized void operateForCaptureImage() {
		// With no output URI there is no file to read the captured photo from, so only an error is
		// shown.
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

		// The file is decoded scaled to the screen size. A null bitmap leaves the previous image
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

	
	private class makeImageGridViewAsyncTask extends
			AsyncTask<JSONArray, Void, SurveyImageAdapter> {

		@Override
		protected void onPreExecute() {
			// This task creates activitysProgressDialog. The other tasks only change its message
			// and call setCancelable on it, so they need it to exist already.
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

						SurveyImageAdapter adapter = (SurveyImageAdapter) parent
								.getAdapter();
						adapter.setPickedImage(position);
						adapter.updateSelectedImageView((ImageView) v, false);

					}
				});
			}

		}

	}

	private class GetVideoFromLocalDbAsyncTask extends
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
					// The media bytes from the local database are written to the question's media
					// path, and missing parent folders are created first. Any failure while
					// writing shows an error toast instead of the view.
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
			
			// Media not yet flagged as downloaded, or flagged but missing on disk, is downloaded
			// again. Otherwise the existing local path is used. The first argument is true only in
			// the video task.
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
			// A null path leaves the image view unprepared.
			if(result != null)
				makeUIAccordingToQuestionObject.prepareImageView(result, true);
		}
		
	}
	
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

			// The end time uses local time on a 24-hour clock.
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
			// A position past maxQPosition means the survey has run out of questions, and
			// onPostExecute then checks the required ones. Every position up to maxQPosition must
			// be a key in positionQidMapping, because the Integer it returns is unboxed into an
			// int.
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

	// tassika next kai prev Question
	private class GetPreviousQuestionAsyncTask extends
			AsyncTask<Integer, Void, Object> {

		@Override
		protected Object doInBackground(Integer... params) {

			// The question being left is marked unused and unanswered, keyed by its Q position,
			// before moving back.
			makeUIAccordingToQuestionObject.getSurveyQuestion().setIsUsed(false);
			questionsAnswered.put(makeUIAccordingToQuestionObject
					.getSurveyQuestion().getQPosition(), false);
			// The lookup below reads currentAnswer between decreaseCurrentAnswer(2) and
			// increaseCurrentAnswer(1), so reordering these calls changes which questionsIDOrder
			// entry is loaded.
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
			int s = params[0];
			increaseCurrentAnswer(1);

			int tempCurrentQuestionPosition = currentQuestionPosition;
			tempCurrentQuestionPosition += s;

			// The ID at the target position is recorded in questionsIDOrder only when that
			// position exists, so stepping past the last position adds nothing to the history.
			if (positionQidMapping.containsKey(tempCurrentQuestionPosition)) {
				questionsIDOrder
						.add(positionQidMapping.get(tempCurrentQuestionPosition));
			}

			// A negative currentQuestionIDForRules means no rule jump is pending. Otherwise the
			// next question is loaded by that ID instead of by position, and the value is reset to
			// -1 so the jump happens only once.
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

}
