package gr.mivilin.errormanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import gr.mivilin.merchandize.AboutActivity;
import gr.mivilin.merchandize.R;

/**
 * The rules the screens rest on for messages and waits: ErrorManager keeps the messages that arrive while
 * the screen is paused and shows the most severe on the screen that resumes; the base activity's progress
 * dialog stays until every show has its hide.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorManagerRulesTest {

    @Test
    public void messagesOfAPausedScreenWaitAndTheMostSevereShowsOnResume() {
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        ErrorManager errors = ErrorManager.getInstance();
        errors.showInfoMessage("3 customers synchronized");
        errors.showFatalMessage("The database is locked");
        errors.showWarningMessage("The battery is low");
        screen.pause();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        screen.resume();
        idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        assertEquals(screen.get().getString(R.string.FatalErrorDialogTitle), shadowOf(shown).getTitle().toString());
        assertTrue(shadowOf(shown).getMessage().toString().contains("The database is locked"));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void theProgressDialogGoesWithTheLastHideOfItsShows() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        screen.showProgress("Saving");
        screen.showProgress("Saving");
        idle();
        screen.hideProgress();
        idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("progressDialog"));
        screen.hideProgress();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("progressDialog"));

        // a hide too many leaves no debt: the next show shows again
        screen.hideProgress();
        screen.showProgress("Sending");
        idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("progressDialog"));
        screen.hideProgress();
        // hidden before its show was committed
        screen.showProgress("Sending");
        screen.hideProgress();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("progressDialog"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMessageReportedWhilePausedShowsOnResume() {
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup().pause();
        ErrorManager.getInstance().showWarningMessage("The battery is low");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        screen.resume();
        idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no message on resume", shown);
        assertTrue(shadowOf(shown).getMessage().toString().contains("The battery is low"));
    }
}
