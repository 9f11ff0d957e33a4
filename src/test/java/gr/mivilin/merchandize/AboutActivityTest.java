package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mikepenz.aboutlibraries.ui.LibsActivity;

/** About: the application's version, and the open-source libraries with their licences. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.newProcess();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheOpenSourceLicences() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        String version = ((TextView) about.findViewById(R.id.about_application_version_text)).getText().toString();
        assertEquals(about.getString(R.string.app_name) + " 9.4.6.240207(1248)-78e75c80", version);

        shadowOf(about).clickMenuItem(R.id.open_source);
        assertEquals(LibsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOlderAboutScreenListsTheLicencesAfterTheVersion() {
        AboutListActivity about = Robolectric.buildActivity(AboutListActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.versiontxt)).getText().toString().startsWith("version "));

        about.findViewById(R.id.liscencesbtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView licences = about.findViewById(android.R.id.list);
        assertTrue(licences.getAdapter().getCount() > 0);
    }
}
