package gr.mivilin.merchandize.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.CreateMediaActivity;
import gr.mivilin.merchandize.NewCameraActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.MediaFileObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The visit's "photo plus" (PHOTOPLUS) and "upload media" (UPLOADMEDIA) tasks: the chosen
 * media is compressed when configured and stored in tblDocImages with the visit, customer and task;
 * and the upload size limit and the parcelling of the chosen media.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPlusAndUploadMediaTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void photoPlusCompressesAndStoresThePicture() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		Configuration.newInstance().setMaxImageSize(8000);

		// the task list's intent (preparePhotoPlusIntent): its own extras, the task and its title
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCameraActivity.class).putExtra("cusid", MediaData.CUSID)
				.putExtra("slmtaskid", 14).putExtra("title", "Shelf photo");
		NewCameraActivity activity = Robolectric.buildActivity(NewCameraActivity.class, intent).setup().get();
		activity.findViewById(R.id.ImageChooserCameraButton).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		File picture = MediaData.cameraWrites(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 200, 150,
				new File(mFolder.getRoot(), "IMG_0002.jpg"));
		long taken = picture.length();
		assertTrue(taken > 8000);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		((EditText) activity.findViewById(R.id.ImageChooserNotesEditText)).setText("Facing at the till");
		activity.findViewById(R.id.ImageChooserDoneButton).performClick();
		MediaData.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String[] row = MediaData.row(db, "SELECT cusid, visitid, SLMTaskID, isManual, ImageComments, DocImage, "
				+ "DocImageFilePath, DocImageFilename FROM tblDocImages");
		assertEquals(MediaData.CUSID, row[0]);
		assertEquals(MediaData.VISITID, row[1]);
		assertEquals("14", row[2]);
		assertEquals("0", row[3]);
		assertEquals("Facing at the till", row[4]);
		assertNull(row[5]);
		// re-encoded in place (BitmapUtils) before the copy into the upload folder that the row names
		File stored = new File(row[6]);
		assertEquals(picture.getName(), row[7]);
		assertTrue(row[7], row[7].startsWith("PocketBiz_"));
		assertEquals(new File(Utils.getUploadDirectoryPath(), row[7]), stored);
		assertTrue("compressed: " + picture.length(), picture.length() < taken);
		assertEquals(picture.length(), stored.length());
	}

	@Test
	public void leavingPhotoPlusAsksOnceAndDeletesTheUnsavedPicture() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCameraActivity.class).putExtra("cusid", MediaData.CUSID)
				.putExtra("slmtaskid", 14).putExtra("title", "Shelf photo");
		NewCameraActivity activity = Robolectric.buildActivity(NewCameraActivity.class, intent).setup().get();
		activity.findViewById(R.id.ImageChooserCameraButton).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File picture = MediaData.cameraWrites(output, 60, 40, new File(mFolder.getRoot(), "IMG_0004.jpg"));
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		activity.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		activity.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<DialogFragment> questions = new ArrayList<>();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if ("dialog".equals(fragment.getTag())) {
				questions.add((DialogFragment) fragment);
			}
		}
		assertEquals(1, questions.size());
		questions.get(0).getView().findViewById(R.id.ok).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertFalse(picture.exists());
		assertEquals(0, MediaData.count(db, "SELECT * FROM tblDocImages"));
	}

	@Test
	public void uploadMediaStoresThePickedFiles() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		byte[] offer = "%PDF-1.4 offer of the month".getBytes("UTF-8");
		Uri picked = downloadedFile("offer.pdf", offer);

		// the task list's intent (prepareUploadMedia)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateMediaActivity.class).putExtra("cusid", MediaData.CUSID)
				.putExtra(CreateMediaActivity.SLMTASKLISTID_KEY_ARGS, 15);
		CreateMediaActivity activity = Robolectric.buildActivity(CreateMediaActivity.class, intent).setup().get();
		pickFile(activity, picked);

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menuCreateMediaSaveAndExit));
		MediaData.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String[] row = MediaData.row(db, "SELECT cusid, visitid, SLMTaskID, isManual, DocType, DocImageFilename, "
				+ "DocImageFilePath, DocImage FROM tblDocImages");
		assertEquals(MediaData.CUSID, row[0]);
		assertEquals(MediaData.VISITID, row[1]);
		assertEquals("15", row[2]);
		assertEquals("1", row[3]);
		assertEquals("1", row[4]);
		assertEquals("offer.pdf", row[5]);
		assertNull(row[7]);
		assertTrue(Arrays.equals(offer, Files.readAllBytes(new File(row[6]).toPath())));
	}

	@Test
	public void uploadMediaRefusesAFileOverTheLimit() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		// the setting is given in KB and kept in bytes
		Configuration.newInstance().setUploadFilesMaxSize(1);
		Uri picked = downloadedFile("catalogue.pdf", new byte[1025]);

		CreateMediaActivity activity = Robolectric.buildActivity(CreateMediaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateMediaActivity.class).putExtra("cusid", MediaData.CUSID)).setup().get();
		pickFile(activity, picked);

		assertEquals(activity.getString(R.string.MaxImageFileSizeExceeded), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menuCreateMediaSaveAndExit));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertEquals(0, MediaData.count(db, "SELECT * FROM tblDocImages"));
	}

	@Test
	public void theChosenMediaKeepsItsManualMarkWhenParcelled() {
		MediaFileObject media = new MediaFileObject();
		media.setMediaFileData("/sdcard/DCIM/IMG_0003.jpg");
		media.setmMediaFileUri(Uri.parse("content://media/external/images/media/3"));
		media.setIsManual(1);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(media, 0);
		parcel.setDataPosition(0);

		MediaFileObject restored = parcel.readParcelable(MediaFileObject.class.getClassLoader());

		assertEquals(1, restored.getIsManual());
		assertEquals("/sdcard/DCIM/IMG_0003.jpg", restored.getMediaFileData());
		parcel.recycle();
	}

	/** A file in the device's downloads, as a file picker hands it over (a content Uri). */
	private static Uri downloadedFile(String name, byte[] content) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			out.write(content);
		}
		values = new ContentValues();
		values.put(MediaStore.MediaColumns.SIZE, content.length);
		resolver.update(uri, values, null, null);
		return uri;
	}

	/** "Add file", and the picker's answer. */
	private static void pickFile(CreateMediaActivity activity, Uri picked) {
		activity.findViewById(R.id.UploadFileFragmentAddFileButton).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
