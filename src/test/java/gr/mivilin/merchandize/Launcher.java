package gr.mivilin.merchandize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gr.mivilin.mapFragments.MapEngine;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import stubserver.StubServer;

/**
 * Starts the program (README): the stand-in server on -Dport (8089), then, under Robolectric, the
 * Application and the launcher activity of the manifest, following each screen that a screen starts.
 * Each screen's name and texts are printed and a PNG of its window goes to target/screens/.
 * -Dsettings=true stores the stand-in's sync settings first (a configured device); -Dlogin=user:password
 * types them into the login screen and presses its button, and on the first-sync screen that follows
 * presses Synchronize, OK on the dialog of its time and back. -Dposition=latitude,longitude is the
 * device's position (GPS), by default in the centre of Athens, near the stand-in's customers; -Dposition=
 * (empty) leaves the device without one. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MapEngine.install(); // the device's Google Play services (stubs/playservices)
        String[] position = System.getProperty("position", "37.9755,23.7348").split(",");
        if (position.length == 2) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(position[0]));
            fix.setLongitude(Double.parseDouble(position[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) MerchandiseApp.getAppContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        StubServer.start(Integer.getInteger("port", 8089), new File("target/launch-server"));
        System.out.println("stand-in server: " + StubServer.getUrl());
        if (Boolean.getBoolean("settings")) {
            SharedPreferencesManager settings = SharedPreferencesManager.getInstance();
            settings.setURL(StubServer.getUrl());
            settings.setSyncCompanyID(StubServer.COMPANY_ID);
            settings.setSyncUsername(StubServer.SYNC_USERNAME);
            settings.setSyncPassword(StubServer.SYNC_PASSWORD);
            settings.setDateTimeFormat("dd/MM/yyyy");
            settings.setFullDatabasePath(MerchandiseApp.getAppContext().getDatabasePath("x").getParent() + "/");
        }

        // the user allows what the app asks for
        shadowOf(MerchandiseApp.getInstance()).grantPermissions(MerchandiseApp.getAppContext().getPackageManager()
                .getPackageInfo(MerchandiseApp.getAppContext().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(MerchandiseApp.getAppContext().getPackageName());
        List<ResolveInfo> launchers = MerchandiseApp.getAppContext().getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);

        String login = System.getProperty("login");
        boolean user = login != null;
        Activity caller = null; // the screen that waits for the result of the one shown
        Intent request = null;
        for (int screen = 1; intent != null && screen <= 8; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = null;
            boolean shown = false;
            boolean syncPressed = false;
            for (long end = System.currentTimeMillis() + 15000; intent == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("  another app: " + intent);
                    intent = null;
                }
                if (login != null && activity instanceof MainActivity) {
                    ((EditText) activity.findViewById(R.id.editTextUsername)).setText(login.split(":")[0]);
                    ((EditText) activity.findViewById(R.id.editTextPassword)).setText(login.split(":")[1]);
                    activity.findViewById(R.id.btnLogin).performClick();
                    login = null;
                }
                // the user on a first-sync screen: Synchronize, OK on the dialog of its time, back
                if (user && activity instanceof SynchronizationActivity && !activity.isFinishing()) {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    if (!syncPressed) {
                        activity.findViewById(R.id.SyncStartSyncBtn).performClick();
                        syncPressed = true;
                        end += 120000;
                    } else if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                        System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getMessage());
                        show(screen, activity);
                        shown = true;
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
                        activity.onBackPressed();
                    }
                }
                // Android hands a finished screen's result to the screen that asked for it
                if (intent == null && activity.isFinishing() && caller != null) {
                    shadowOf(caller).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    activity = caller;
                    caller = null;
                }
                Thread.sleep(50);
            }
            if (activity instanceof DashboardActivity) { // the user opens the main menu
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (!shown)
                show(screen, activity);
            if (intent != null && !activity.isFinishing()) {
                caller = activity;
                request = intent;
            }
        }
        StubServer.stop();
    }

    private static void show(int screen, Activity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(window, texts);
        File png = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screen + ": " + activity.getClass().getName() + "  " + png);
        System.out.println("  texts:" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
