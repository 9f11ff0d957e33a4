package gr.mivilin.merchandize;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.dialogfragments.IntroMessageDialogFragment;
import stubserver.StubServer;

/** The intro's pending-work dialogs share one tag: a pending-day message may follow another message. */
@RunWith(RobolectricTestRunner.class)
public class IntroDialogsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        ShellTestSupport.storeSyncSettings();
        ShellTestSupport.logIn();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void thePendingDayMessageFollowsTheLaterEntriesMessage() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        intro.showCustomDialog(ShowDialogListener.ID.PENDING_LATER, null);
        shadowOf(Looper.getMainLooper()).idle();
        intro.showCustomDialog(ShowDialogListener.ID.PENDING_DAY, new Object[]{"Day 01/02 closed"});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(intro.getSupportFragmentManager().findFragmentByTag("dialog") instanceof IntroMessageDialogFragment);
    }

    /** The open-visit dialog: the lines of each button's words fit in the button. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOpenVisitDialogShowsEachButtonsWordsWhole() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        intro.showCustomDialog(ShowDialogListener.ID.PENDING_VISIT, null);
        shadowOf(Looper.getMainLooper()).idle();

        View dialog = intro.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        for (int id : new int[]{R.id.cancel, R.id.ok}) {
            Button button = dialog.findViewById(id);
            assertTrue(button.getText().toString(), button.getLayout().getHeight()
                    <= button.getHeight() - button.getTotalPaddingTop() - button.getTotalPaddingBottom());
        }
    }
}
