package gr.mivilin.merchandize.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;

import com.github.gcacace.signaturepad.views.SignaturePad;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.signature.NewSignatureActivity;
import gr.mivilin.merchandize.signature.SignatureActivity;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The visit's signature tasks: "Signature" (SignatureActivity, a JPEG in tblDocImages) and
 * NEW_SIGNATURE (NewSignatureActivity, a PNG in tblSignature). A signature drawn with the finger is
 * saved with the visit, customer and task; clearing and refusing do what they say.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest {

	private static final int SLMTASKID = 16;

	/** The task list's intent (goToSignatureActivity / goToNewSignatureActivity). */
	private static Intent signatureIntent(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cusid", MediaData.CUSID).putExtra("slmtaskid",
				SLMTASKID);
	}

	/** A stroke with the finger across the middle of the view. */
	private static void sign(View view) {
		MediaData.waitFor(() -> view.getWidth() > 0);
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 20; x <= 200; x += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y + (x % 20), 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 200, y, 0));
	}

	private static boolean hasDarkPixels(Bitmap bitmap) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (Color.red(bitmap.getPixel(x, y)) < 100 && Color.alpha(bitmap.getPixel(x, y)) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void signatureIsSavedInPlaceOfTheTasksEarlierOne() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		MediaData.insert(db, "tblDocImages", "slmid", 1, "cusid", MediaData.CUSID, "visitid", MediaData.VISITID, "SLMTaskID", SLMTASKID,
				"DocImageFilename", "PocketBiz_1.jpg");
		Configuration.newInstance().setDbMaxMediaSize(1024);

		SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, signatureIntent(SignatureActivity.class)).setup().get();
		sign(activity.findViewById(R.id.SignatureActivityView));
		((EditText) activity.findViewById(R.id.SignatureActivityNameEditText)).setText("J. Papadopoulos");
		activity.findViewById(R.id.SignatureActivityOkButton).performClick();
		MediaData.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, MediaData.count(db, "SELECT * FROM tblDocImages"));
		String[] row = MediaData.row(db, "SELECT cusid, visitid, SLMTaskID, DocType, isManual, ImageComments, DocImageFilename, "
				+ "DocImage, DocImageThumbnail FROM tblDocImages");
		assertEquals(MediaData.CUSID, row[0]);
		assertEquals(MediaData.VISITID, row[1]);
		assertEquals(String.valueOf(SLMTASKID), row[2]);
		assertEquals("1", row[3]);
		assertEquals("0", row[4]);
		assertEquals("J. Papadopoulos", row[5]);
		assertTrue(row[6], row[6].matches("PocketBiz_\\d+\\.jpg"));
		byte[] jpeg = Base64.decode(row[7], Base64.DEFAULT);
		assertTrue("the stroke is in the picture", hasDarkPixels(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
		assertNotNull(row[8]);
		// its bytes are in the row: the file is not kept
		assertFalse(new File(Utils.getUploadDirectoryPath(), row[6]).exists());
		assertEquals(0, SharedPreferencesManager.getInstance().getSignatureRefusal());
		assertEquals(1, SharedPreferencesManager.getInstance().getNumberOfSignatures());
	}

	@Test
	public void clearingLeavesNothingToSave() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, signatureIntent(SignatureActivity.class)).setup().get();
		sign(activity.findViewById(R.id.SignatureActivityView));
		((EditText) activity.findViewById(R.id.SignatureActivityNameEditText)).setText("J. Papadopoulos");

		activity.findViewById(R.id.SignatureActivityClearButton).performClick();
		activity.findViewById(R.id.SignatureActivityOkButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(activity.getString(R.string.SignatureNoSignatureDrawn),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());
		assertEquals(0, MediaData.count(db, "SELECT * FROM tblDocImages"));
	}

	@Test
	public void refusingRemovesTheTasksSignature() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		MediaData.insert(db, "tblDocImages", "slmid", 1, "cusid", MediaData.CUSID, "visitid", MediaData.VISITID, "SLMTaskID", SLMTASKID,
				"DocImageFilename", "PocketBiz_1.jpg");
		MediaData.insert(db, "tblDocImages", "slmid", 1, "cusid", MediaData.CUSID, "visitid", MediaData.VISITID, "SLMTaskID", 12,
				"DocImageFilename", "PocketBiz_2.jpg");

		SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, signatureIntent(SignatureActivity.class)).setup().get();
		View refuse = activity.findViewById(R.id.SignatureActivityDenyButton);
		assertEquals(View.VISIBLE, refuse.getVisibility());
		refuse.performClick();
		MediaData.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("12", MediaData.row(db, "SELECT group_concat(SLMTaskID) FROM tblDocImages")[0]);
		assertEquals(1, SharedPreferencesManager.getInstance().getSignatureRefusal());
	}

	@Test
	public void newSignatureIsSavedAsPngInTblSignature() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		NewSignatureActivity activity = Robolectric.buildActivity(NewSignatureActivity.class, signatureIntent(NewSignatureActivity.class))
				.setup().get();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(activity.getString(R.string.SignatureSaveText), menu.findItem(Menu.FIRST + 1).getTitle().toString());
		assertEquals(activity.getString(R.string.SignatureClearText), menu.findItem(Menu.FIRST).getTitle().toString());

		sign(activity.findViewById(R.id.signature_pad));
		((EditText) activity.findViewById(R.id.SignatureActivityNameEditText)).setText("M. Georgiou");
		assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST + 1));
		MediaData.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(2, result.getIntExtra("ACCEPT_OR_DENY", 0));
		String[] row = MediaData.row(db, "SELECT signatureID, cusid, visitid, SLMTaskID, slmid, signatureComments, signatureFilename, "
				+ "SignatureImage FROM tblSignature");
		assertEquals(result.getStringExtra("SIGNATURE_ID"), row[0]);
		assertEquals(MediaData.CUSID, row[1]);
		assertEquals(MediaData.VISITID, row[2]);
		assertEquals(String.valueOf(SLMTASKID), row[3]);
		assertEquals("1", row[4]);
		assertEquals("M. Georgiou", row[5]);
		assertTrue(row[6], row[6].matches("PocketBiz_\\d+\\.png"));
		assertEquals(result.getStringExtra("SIGNATURE_FULL_NAME"), row[6]);
		byte[] png = Base64.decode(row[7], Base64.DEFAULT);
		assertTrue("the stroke is in the picture", hasDarkPixels(BitmapFactory.decodeByteArray(png, 0, png.length)));
		assertTrue(new File(result.getStringExtra("SIGNATURE_FILEPATH")).exists());
	}

	@Test
	public void newSignatureClearEmptiesThePadAndRefusalRemovesTheSignature() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		MediaData.insert(db, "tblSignature", "signatureID", "5b7e5d1e-0000-4000-8000-000000000001", "cusid", MediaData.CUSID, "visitid",
				MediaData.VISITID, "SLMTaskID", SLMTASKID, "slmid", 1, "signatureFilename", "PocketBiz_1.png");
		// a photo of the same visit and task is no signature: it stays
		MediaData.insert(db, "tblDocImages", "slmid", 1, "cusid", MediaData.CUSID, "visitid", MediaData.VISITID, "SLMTaskID", SLMTASKID,
				"DocImageFilename", "PocketBiz_2.jpg");
		NewSignatureActivity activity = Robolectric.buildActivity(NewSignatureActivity.class, signatureIntent(NewSignatureActivity.class))
				.setup().get();
		SignaturePad pad = activity.findViewById(R.id.signature_pad);
		sign(pad);
		assertFalse(pad.isEmpty());

		assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST));
		assertTrue(pad.isEmpty());

		assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST + 2));
		MediaData.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(0, MediaData.count(db, "SELECT * FROM tblSignature"));
		assertEquals(1, MediaData.count(db, "SELECT * FROM tblDocImages"));
		assertEquals(1, SharedPreferencesManager.getInstance().getSignatureRefusal());
		assertNull(shadowOf(activity).getResultIntent());
	}

	@Test
	public void newSignaturePadIsASurfaceThatTheInkReadsOn() throws Exception {
		MediaData.salesmanInVisit();
		NewSignatureActivity activity = Robolectric.buildActivity(NewSignatureActivity.class, signatureIntent(NewSignatureActivity.class))
				.setup().get();
		SignaturePad pad = activity.findViewById(R.id.signature_pad);
		sign(pad);

		// the screen as the customer sees it (dark theme, the default)
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		int[] origin = new int[2];
		pad.getLocationInWindow(origin);
		Bitmap ink = pad.getTransparentSignatureBitmap();
		int inkX = 0;
		int inkY = 0;
		for (int x = 0; x < ink.getWidth(); x++) {
			for (int y = 0; y < ink.getHeight(); y++) {
				if (Color.alpha(ink.getPixel(x, y)) > Color.alpha(ink.getPixel(inkX, inkY))) {
					inkX = x;
					inkY = y;
				}
			}
		}
		int stroke = screen.getPixel(origin[0] + inkX, origin[1] + inkY);
		int surface = screen.getPixel(origin[0] + pad.getWidth() * 3 / 4, origin[1] + pad.getHeight() / 4);
		int ground = screen.getPixel(origin[0] + pad.getWidth() / 2, origin[1] + pad.getHeight() + 2);
		assertTrue("the ink reads on the pad", ColorUtils.calculateContrast(stroke, surface) >= 4.5);
		assertTrue("the pad stands out from the window", ColorUtils.calculateContrast(surface, ground) >= 3);
	}
}
