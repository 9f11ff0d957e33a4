package gr.mivilin.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SynchronizationActivity;
import stubserver.StubServer;

/**
 * With "large files" ticked, the media files of tblMedia that have a URI are fetched from
 * the server into the Media folder after the synchronization and marked downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		SyncTestSupport.startServerAndLogIn(mFolder.newFolder("server"));
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void mediaFilesAreDownloadedAndMarked() throws Exception {
		SynchronizationActivity activity = Robolectric.buildActivity(SynchronizationActivity.class,
				SyncTestSupport.syncIntent()).setup().get();
		if (!((CheckBox) activity.findViewById(R.id.SyncLargeFilesCheckBox)).isChecked()) {
			activity.findViewById(R.id.SyncLargeFilesRelativeLayout).performClick();
		}
		SyncTestSupport.synchronize(activity);

		File media = new File(Utils.getWorkingFolderAbsolutePath(), "Media");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/logo.png").toPath()),
				Files.readAllBytes(new File(media, "1-logo.png").toPath()));
		// the file is marked downloaded, and the date of the download kept
		assertEquals(List.of("1"), SyncTestSupport.localColumn("SELECT Downloaded FROM tblMedia WHERE MediaID = 1"));
		assertTrue(new File(media, "LastDownloadDate.txt").exists());
	}
}
