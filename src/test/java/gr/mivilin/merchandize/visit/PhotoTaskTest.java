package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import gr.mivilin.merchandize.CameraActivity;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.toolbox.CustomToolbox;

import java.io.File;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * The visit's photo task: the camera screen, as the task list opens it, with a picture; its
 * "Save and exit" is brought into the window and a tap on it there saves the picture for the visit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void saveAndExitShowsInTheWindowAndSavesThePicture() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"));
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");
		VisitData.startVisit(details);
		VisitData.clickTask(details, "Photo of the shelf");
		Intent intent = VisitData.startedForResult(details, CameraActivity.class.getName());
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();

		// the camera app writes its picture into the row the screen hands it
		camera.findViewById(R.id.CameraActivityCameraButton).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		try (OutputStream out = camera.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Button saveAndExit = ((CustomToolbox) camera.findViewById(R.id.CameraActivityToolbar)).getButtons()[3];
		VisitData.waitFor("the picture", saveAndExit::isEnabled);

		// the toolbar brings the button into view as it would for its focus, then a tap on it
		saveAndExit.requestRectangleOnScreen(new Rect(0, 0, saveAndExit.getWidth(), saveAndExit.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		View window = camera.getWindow().getDecorView();
		int[] at = new int[2];
		saveAndExit.getLocationInWindow(at);
		assertTrue("Save and exit at " + at[0] + "," + at[1] + " in " + window.getWidth() + "x" + window.getHeight(), at[0] >= 0
				&& at[1] >= 0 && at[0] + saveAndExit.getWidth() <= window.getWidth() && at[1] + saveAndExit.getHeight() <= window.getHeight());
		long now = SystemClock.uptimeMillis();
		float x = at[0] + saveAndExit.getWidth() / 2f, y = at[1] + saveAndExit.getHeight() / 2f;
		camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		camera.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		VisitData.waitFor("the save", camera::isFinishing);

		// the visit, the customer and the task; the picture kept as a file in the upload folder
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals("1000000|1|2", VisitData.value(db, "SELECT visitid || '|' || cusid || '|' || SLMTaskID FROM tblDocImages"));
		assertTrue(new File(VisitData.value(db, "SELECT DocImageFilePath FROM tblDocImages")).isFile());
	}
}
