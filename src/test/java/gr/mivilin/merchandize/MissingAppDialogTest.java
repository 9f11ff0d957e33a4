package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.mainmenu.MainMenuListItem;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import stubserver.StubServer;

/**
 * Issue 33: the missing-app dialog of the drawer's Agenda, on a device without the agenda app, shows
 * its words on the ground its own window draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissingAppDialogTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** WCAG's relative luminance of an opaque colour. */
    private static double luminance(int color) {
        double[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = rgb[i] / 255;
            rgb[i] = c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
    }

    @Test
    public void theAgendaEntryTellsTheAppIsMissingInWordsThatRead() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        StubServer.execute("INSERT INTO Configuration (configid, configcode, configvalue) VALUES (93, 'AGENDA', '1')");
        ShellTestSupport.grantPermissions();
        ShellTestSupport.storeSyncSettings();
        SharedPreferencesManager.getInstance().setFullDatabasePath(MerchandiseApp.getAppContext().getDatabasePath("x").getParent() + "/");

        // the login, the first synchronization, the pending-work checks, the dashboard
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(StubServer.SALESMAN_USERNAME);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(StubServer.SALESMAN_PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] next = new Intent[1];
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        SynchronizationActivity sync = Robolectric.buildActivity(SynchronizationActivity.class, next[0]).setup().get();
        sync.findViewById(R.id.SyncStartSyncBtn).performClick();
        ShellTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        sync.onBackPressed();
        shadowOf(login).receiveResult(next[0], shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next[0]).setup().get();
        ShellTestSupport.idleUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next[0]).setup().get();

        // the drawer's Agenda: the agenda app is not installed
        shadowOf(MerchandiseApp.getInstance()).checkActivities(true);
        ListView drawer = dashboard.findViewById(R.id.left_drawer);
        int position = 0;
        while (((MainMenuListItem) drawer.getAdapter().getItem(position)).getCode() != OptionsCode.AGENDA)
            position++;
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment missing = (DialogFragment) dashboard.getFragmentManager().findFragmentByTag("MissingappDialog");
        TextView title = missing.getView().findViewById(R.id.missingTitle);
        assertEquals(dashboard.getString(R.string.agendaapp), title.getText().toString());

        // the dialog's window as it draws itself; the colour most drawn in the title's box is its ground
        View window = missing.getDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/screens/missing-app-dialog.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] at = new int[2];
        title.getLocationInWindow(at);
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = at[0]; x < at[0] + title.getWidth(); x++)
            for (int y = at[1]; y < at[1] + title.getHeight(); y++)
                counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
        int ground = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
        assertEquals("the ground is opaque", 255, Color.alpha(ground));
        // the text colour as it lies on that ground (the theme's text colours are translucent)
        int color = title.getCurrentTextColor();
        float alpha = Color.alpha(color) / 255f;
        double text = luminance(Color.rgb(Math.round(Color.red(color) * alpha + Color.red(ground) * (1 - alpha)),
                Math.round(Color.green(color) * alpha + Color.green(ground) * (1 - alpha)),
                Math.round(Color.blue(color) * alpha + Color.blue(ground) * (1 - alpha))));
        double contrast = (Math.max(text, luminance(ground)) + 0.05) / (Math.min(text, luminance(ground)) + 0.05);
        assertTrue("contrast " + contrast, contrast >= 4.5);
    }
}
