package gr.mivilin.merchandize.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.CustomerDetailsViewModeActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.fragments.CustomerDetailsFilesFragment;
import gr.mivilin.merchandizeManagers.LocalDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The customer's "Files" tab: it lists the customer's media (the pictures taken at his
 * visits, and the company's files replicated for him), opens one in the viewer, and hands it to
 * another app through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerFilesTest {

	/** The configured query of the tab (CustomersMediaSQL): company media and the visits' pictures. */
	private static final String CUSTOMERS_MEDIA_SQL = "SELECT MediaID, IsLocalFile, FileName, URI, NULL AS DocImageID, "
			+ "'pdf' AS Filetype, DateModified, Description FROM tblMedia WHERE cusid = $CUSID$ UNION ALL "
			+ "SELECT NULL, NULL, DocImageFilename, DocImageFilePath, DocImageID, 'jpg', CreatedOn, ImageComments "
			+ "FROM tblDocImages WHERE cusid = $CUSID$ AND slmid = $SLMID$";

	@Test
	public void listsOpensAndSharesTheCustomersFiles() throws Exception {
		LocalDbManager db = MediaData.salesmanInVisit();
		byte[] priceList = "%PDF-1.4 price list".getBytes("UTF-8");
		MediaData.insert(db, "tblMedia", "MediaID", 3, "FileName", "price-list.pdf", "Description", "Price list", "cusid",
				MediaData.CUSID, "IsLocalFile", 0, "Downloaded", 1, "DateModified", "2024-04-01 10:00:00");
		MediaData.insert(db, "tblMediaFiles", "MediaID", 3, "MediaFile", priceList);
		// another customer's file is not listed
		MediaData.insert(db, "tblMedia", "MediaID", 4, "FileName", "other.pdf", "cusid", 8, "IsLocalFile", 0, "Downloaded", 1);
		File shelf = MediaData.photo(new File(Utils.getUploadDirectoryPath(), "PocketBiz_1714640000000.jpg"), 120, 90);
		MediaData.insert(db, "tblDocImages", "slmid", 1, "cusid", MediaData.CUSID, "visitid", MediaData.VISITID, "SLMTaskID", 12,
				"DocImageFilename", shelf.getName(), "DocImageFilePath", shelf.getAbsolutePath(), "ImageComments", "Shelf",
				"CreatedOn", "2024-05-02 09:10:00");
		Configuration configuration = Configuration.newInstance();
		configuration.setShowFilesMenu(true);
		configuration.setCustomersMediaSQL(CUSTOMERS_MEDIA_SQL);
		// a PDF viewer is installed
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.pdf",
				"com.example.pdf.ViewerActivity"));
		IntentFilter pdfFilter = new IntentFilter(Intent.ACTION_VIEW);
		pdfFilter.addCategory(Intent.CATEGORY_DEFAULT);
		pdfFilter.addDataType("application/pdf");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addIntentFilterForActivity(new ComponentName("com.example.pdf", "com.example.pdf.ViewerActivity"), pdfFilter);

		// the customer list opens a customer without a visit (view mode)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailsViewModeActivity.class).putExtra("cusid",
				MediaData.CUSID).putExtra("cusname", "Corner shop");
		CustomerDetailsViewModeActivity activity = Robolectric.buildActivity(CustomerDetailsViewModeActivity.class, intent).setup().get();
		ViewPager pager = activity.findViewById(R.id.myPager);
		assertEquals(activity.getString(R.string.CustomerDetailsFilesFragmentTitle), pager.getAdapter().getPageTitle(2).toString());
		pager.setCurrentItem(2);
		CustomerDetailsFilesFragment files = filesTab(activity);
		MediaData.waitFor(() -> files.getListAdapter() != null && files.getListAdapter().getCount() == 2);
		assertEquals(View.GONE, files.getView().findViewById(R.id.MediaFilesFragmentProgressBar).getVisibility());
		// the replicated file is written out of tblMediaFiles for viewing
		File written = new File(Utils.getWorkingFolderAbsolutePath() + "/Media/3-price-list.pdf");
		assertTrue(Arrays.equals(priceList, java.nio.file.Files.readAllBytes(written.toPath())));

		ListView list = files.getListView();
		MediaData.waitFor(() -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		DialogFragment viewer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MediaFileViewerFragment");
		assertNotNull(viewer);
		WebView page = firstWebView((ViewGroup) viewer.getView());
		Object openExternalApp = shadowOf(page).getJavascriptInterface("openExternalApp");
		Method performClick = openExternalApp.getClass().getMethod("performClick");
		performClick.setAccessible(true);
		performClick.invoke(openExternalApp);

		Intent shared = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shared.getAction());
		assertEquals("application/pdf", shared.getType());
		Uri uri = shared.getData();
		assertEquals("content", uri.getScheme());
		assertEquals("gr.mivilin.merchandize.provider", uri.getAuthority());
		assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
			byte[] read = new byte[priceList.length];
			assertEquals(priceList.length, in.read(read));
			assertTrue(Arrays.equals(priceList, read));
		}
	}

	private static CustomerDetailsFilesFragment filesTab(CustomerDetailsViewModeActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CustomerDetailsFilesFragment) {
				return (CustomerDetailsFilesFragment) fragment;
			}
		}
		throw new AssertionError("no Files tab");
	}

	private static WebView firstWebView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof WebView) {
				return (WebView) child;
			}
			if (child instanceof ViewGroup) {
				WebView found = firstWebView((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
