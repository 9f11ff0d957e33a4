package gr.mivilin.merchandize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;
import gr.mivilin.core.Utils;
import gr.mivilin.merchandizeClasses.ActivityCallingWebServiceMerch;
import gr.mivilin.merchandizeClasses.SurveyQuestion;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.JSONArray;
import gr.mivilin.merchandizeManagers.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

public class SurveyActivity extends ActivityCallingWebServiceMerch {

	private boolean show_media;

	private class MakeUIAccordingToQuestion implements Runnable {

		private String questionTitle;
		private SurveyQuestion surveyQuestion;

		private String getImagePath(JSONObject possibleAnswer) {
			try {
				String isLocalFile = getString(possibleAnswer, "IsLocalFile");
				String media_id = getString(possibleAnswer, "MediaID");
				// The stored name is prefixed with the media id, e.g. MediaID 12 and FileName
				// "a.jpg" give "12-a.jpg". The other lookups and writes for this answer use that
				// same name.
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

				// A non-numeric value throws NumberFormatException, which is caught below and
				// yields null. The extension check runs first, so non-images never reach this
				// parse.
				int islocal = Integer.valueOf(isLocalFile);

				// Any URI sends the answer to download, whatever IsLocalFile says. Without a URI,
				// 0 means the bytes come from the local DB and 1 means an existing file. Any other
				// value falls through to null.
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
					if (!isInsideMediaFolder(media_file)) {
						return null;
					}
					File parent_file = media_file.getParentFile();

					if (!parent_file.exists()) {
						parent_file.mkdirs();
					}

					// The DB copy overwrites any existing file of the same name on every call.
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
						// The DB marks the media as downloaded and the file is present, so no
						// network access is needed.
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

			// With media display off, neither the media panel nor the question visibility is
			// touched.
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

						// The extension decides between image and video handling. Anything in
						// neither list is reported and the rest of the setup is skipped.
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

						// Unlike getImagePath, a URI with IsLocalFile 0 is streamed or fetched
						// directly rather than downloaded. Only 1 with a URI saves to the Media
						// folder.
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

					// An empty or missing IsLocalFile means the question has no media, so the
					// whole media panel is hidden.
					if (surveyQuestion.getIsLocalFile() == null
							|| surveyQuestion.getIsLocalFile()
									.equalsIgnoreCase("")) {

						hideMedia();
					}

					// A type 0 question with no title has nothing to show, so the question block
					// and its buttons are hidden.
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

		/**
		 * Returns null when the file is missing, which the show methods report with the file name.
		 */
		private String getMediaAbsoluteLocalPath(String fileName) {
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

		private void prepareImageView(String uri, boolean isLocal) {

			try {

				ImageView imageView = (ImageView) findViewById(R.id.SurveyMediaImageView);
				VideoView videoView = (VideoView) findViewById(R.id.SurveyMediaVideoView);
				videoView.setVisibility(View.GONE);

				imageView.setVisibility(View.VISIBLE);
				Bitmap bitmap = null;
				// A local decode that fails yields a null bitmap, which clears the view. The
				// remote branch fetches the URL on the calling thread.
				if (isLocal) {
					// Create Bitmap from file
					bitmap = BitmapFactory.decodeFile(uri);
					imageView.setImageBitmap(bitmap);
				} else {
					// Create Bitmap from InputStream
					bitmap = BitmapFactory
							.decodeStream((InputStream) new URL(uri)
									.getContent());
					imageView.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(myActivityContext,
						R.string.SurveyMediaFetchingError, Toast.LENGTH_LONG)
						.show();
			}
		}

		private void prepareVideoView(String uri) {
			Uri video;
			try {
				ImageView imageView = (ImageView) findViewById(R.id.SurveyMediaImageView);
				VideoView videoView = (VideoView) findViewById(R.id.SurveyMediaVideoView);

				// Only one of the two views is visible at a time. The image view is hidden here so
				// an earlier picture does not stay behind the video.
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
			// The bottom margin is cleared so the main layout fills the space left by the hidden
			// button bar. The cast requires the parent to be a RelativeLayout.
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
			String path = Utils.getWorkingFolderAbsolutePath() + "/Media/"
					+ surveyQuestion.getMediaFileName();
			return path;
		}
		
		private String getMediaPath(String filename) {
			String path = Utils.getWorkingFolderAbsolutePath() + "/Media/"
					+ filename;
			return path;
		}

		/**
		 * Compares canonical paths, so ".." segments and symlinks are resolved before the check.
		 * With a base of /w/Media, the name "../x" resolves to /w/x and is rejected. The separator
		 * is appended so a sibling such as /w/MediaOld does not match, and neither does the Media
		 * folder itself.
		 */
		private boolean isInsideMediaFolder(File f) {
			try {
				String base = new File(Utils.getWorkingFolderAbsolutePath()
						+ "/Media/").getCanonicalPath();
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
		 * Saves the current question's media under the Media folder and returns its path, or null
		 * on any failure. Pass updateLocalDB false when the DB already marks the media as
		 * downloaded but the file is gone.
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

				// If the DB update fails, the file stays written but null is returned. The caller
				// then sees a failed download and the flag stays unset.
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
				// The partial file is removed so a later existence check does not treat a
				// truncated download as present.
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
		 * Same as the question-based variant, but driven by an answer's fields, and it leaves
		 * surveyQuestion untouched.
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
		 * Stores the flag on surveyQuestion. On any failure the question's previous flag is left
		 * as it was.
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
		 * Reads only the first row of the first result. A missing row, a failed query or a JSON
		 * error all count as not downloaded.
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

	}
}
