package gr.mivilin.merchandize.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.CameraActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.toolbox.CustomToolbox;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The visit's photo task (action PHOTO): a picture from the camera is stored in tblDocImages
 * with the visit, customer and task, or sent to the company at once in online mode; and the size
 * limits (KB) and the file naming the screen applies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

	private static final int SLMTASKID = 12;

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	/** The task list's intent (CustomerVisitActionsFragmentFinal, PHOTO): its own extras plus the task. */
	private static Intent photoTaskIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("cusid", MediaData.CUSID)
				.putExtra("slmtaskid", SLMTASKID);
	}

	/** Camera button, the camera app writes its picture into the MediaStore row, the preview is shown. */
	private File takePicture(CameraActivity activity) throws Exception {
		activity.findViewById(R.id.CameraActivityCameraButton).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File picture = MediaData.cameraWrites(output, 200, 150, new File(mFolder.getRoot(), "IMG_0001.jpg"));
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		MediaData.waitFor(() -> saveAndExit(activity).isEnabled());
		return picture;
	}

	private static Button saveAndExit(CameraActivity activity) {
		return ((CustomToolbox) activity.findViewById(R.id.CameraActivityToolbar)).getButtons()[3];
	}

	@Test
	public void storesThePictureWithTheVisitCustomerAndTask() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		MediaData.insert(db, "tblPhotoComments", "phcID", 4, "phcDescr", "Shelf");
		MediaData.insert(db, "tblPhotoComments", "phcID", 5, "phcDescr", "Promotion stand");
		Configuration.newInstance().setDbMaxMediaSize(1024);

		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, photoTaskIntent()).setup().get();
		Spinner comments = activity.findViewById(R.id.CameraActivityCommentsSpinner);
		MediaData.waitFor(() -> comments.getCount() == 3);
		File picture = takePicture(activity);
		byte[] taken = Files.readAllBytes(picture.toPath());

		((EditText) activity.findViewById(R.id.CameraActivityCommentsEditText)).setText("New stand at the entrance");
		comments.setSelection(2);
		saveAndExit(activity).performClick();
		MediaData.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String[] row = MediaData.row(db, "SELECT slmid, cusid, visitid, SLMTaskID, DocType, isManual, ImageComments, "
				+ "DocImageFilename, photoCommentID, DocImage, DocImageThumbnail FROM tblDocImages");
		assertEquals("1", row[0]);
		assertEquals(MediaData.CUSID, row[1]);
		assertEquals(MediaData.VISITID, row[2]);
		assertEquals(String.valueOf(SLMTASKID), row[3]);
		assertEquals("1", row[4]);
		assertEquals("0", row[5]);
		assertEquals("New stand at the entrance", row[6]);
		assertTrue(row[7], row[7].matches("PocketBiz_\\d+\\.jpg"));
		assertEquals("5", row[8]);
		assertEquals(Base64.encodeToString(taken, Base64.DEFAULT), row[9]);
		assertNotNull(row[10]);
		// the camera's own file goes once its bytes are in the row; the task counts as done
		assertFalse(picture.exists());
		assertEquals(String.valueOf(SLMTASKID), activity.getSharedPreferences("PREFERENCES", 0).getString("pendingvisittaskscompleted", ""));
	}

	@Test
	public void onlineModeSendsThePictureToTheCompany() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		MediaData.companyServer(mFolder.newFolder("server"));
		SharedPreferencesManager.getInstance().setApplicationMode(1);

		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, photoTaskIntent()).setup().get();
		File picture = takePicture(activity);
		long length = picture.length();
		saveAndExit(activity).performClick();
		MediaData.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<Map<String, Object>> rows = StubServer.query(
				"SELECT slmid, cusid, visitid, SLMTaskID, DocImageFilename, length(DocImage) AS size FROM tblDocImages");
		assertEquals(1, rows.size());
		Map<String, Object> row = rows.get(0);
		assertEquals("1", String.valueOf(row.get("slmid")));
		assertEquals(MediaData.CUSID, String.valueOf(row.get("cusid")));
		assertEquals(MediaData.VISITID, String.valueOf(row.get("visitid")));
		assertEquals(String.valueOf(SLMTASKID), String.valueOf(row.get("SLMTaskID")));
		assertTrue(String.valueOf(row.get("DocImageFilename")).matches("PocketBiz_\\d+\\.jpg"));
		assertEquals(row.toString(), length, ((Number) row.get("size")).longValue());
		assertEquals(1, StubServer.query("SELECT * FROM srRequests WHERE Method = ?", "SendBlobData2").size());
		assertEquals(0, MediaData.count(db, "SELECT * FROM tblDocImages"));
	}

	@Test
	public void aPictureOverTheDatabaseLimitStaysAFileInTheUploadFolder() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		// DBMaxMediaSize 0 KB (the default): every picture is kept as a file
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, photoTaskIntent()).setup().get();
		File picture = takePicture(activity);
		long length = picture.length();
		saveAndExit(activity).performClick();
		MediaData.waitFor(activity::isFinishing);

		String[] row = MediaData.row(db, "SELECT DocImage, DocImageFilename, DocImageFilePath FROM tblDocImages");
		assertNull(row[0]);
		File kept = new File(row[2]);
		assertEquals(new File(Utils.getUploadDirectoryPath(), row[1]), kept);
		assertEquals(length, kept.length());
		assertFalse(picture.exists());
	}

	@Test
	public void aVideoIsLimitedToTheConfiguredMegabytes() throws Exception {
		MediaData.salesmanInVisit();
		Configuration.newInstance().setMaxVideoSize(3000);

		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, photoTaskIntent()).setup().get();
		activity.findViewById(R.id.CameraActivityVideoButton).performClick();

		Intent video = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		assertEquals(3000L * 1024 * 1024, video.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
		assertEquals(20, video.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
	}

	@Test
	public void aPictureOverTheMaximumIsRefused() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		Configuration.newInstance().setMaxMediaSize(1);

		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, photoTaskIntent()).setup().get();
		takePicture(activity);
		saveAndExit(activity).performClick();
		MediaData.waitFor(() -> Integer.valueOf(62).equals(shadowOf(activity).getLastShownDialogId()));

		assertFalse(activity.isFinishing());
		assertFalse(saveAndExit(activity).isEnabled());
		assertEquals(0, MediaData.count(db, "SELECT * FROM tblDocImages"));
	}

	@Test
	public void aPictureWhoseSendFailedIsSentWhenSavedAgain() throws Exception {
		MediaData.salesmanInVisit();
		MediaData.companyServer(mFolder.newFolder("server"));
		SharedPreferencesManager.getInstance().setApplicationMode(1);
		Configuration.newInstance().setDbMaxMediaSize(1024);
		int port = StubServer.getPort();

		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, photoTaskIntent()).setup().get();
		long length = takePicture(activity).length();
		// the company cannot be reached while the picture is sent
		StubServer.stop();
		saveAndExit(activity).performClick();
		MediaData.waitFor(() -> saveAndExit(activity).isEnabled());
		StubServer.start(port, mFolder.newFolder("again"));
		saveAndExit(activity).performClick();
		MediaData.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<Map<String, Object>> rows = StubServer.query("SELECT length(DocImage) AS size FROM tblDocImages");
		assertEquals(1, rows.size());
		assertEquals(length, ((Number) rows.get(0).get("size")).longValue());
	}
}
