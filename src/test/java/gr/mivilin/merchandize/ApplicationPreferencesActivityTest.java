package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.usecase.login.models.User;
import gr.mivilin.usecase.multiUsers.OfflineUserManager;
import stubserver.StubServer;

/**
 * The settings screen: the first start without settings goes splash → settings → login; the URL test
 * asks the stand-in server for its version; Save stores the fields, keeps the company's settings and
 * leads to the scanner's own settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationPreferencesActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.newProcess();
        StubServer.start(0, mFolder.newFolder("server"));
        ShellTestSupport.grantPermissions();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Fills the sync fields with the stand-in's company and tests the URL until the server answers. */
    private ApplicationPreferencesActivity testedSettings(Intent intent, String password) throws Exception {
        ActivityController<ApplicationPreferencesActivity> controller =
                Robolectric.buildActivity(ApplicationPreferencesActivity.class, intent).setup();
        ApplicationPreferencesActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.PreferencesCompanyNameEditText)).setText("Demo Company");
        ((EditText) activity.findViewById(R.id.PreferencesCompanyIDEditText)).setText("1");
        ((EditText) activity.findViewById(R.id.PreferencesUsernameEditText)).setText(StubServer.SYNC_USERNAME);
        ((EditText) activity.findViewById(R.id.PreferencesPasswordEditText)).setText(password);
        ((EditText) activity.findViewById(R.id.PreferencesWSUrlTxt)).setText(StubServer.getUrl());
        activity.findViewById(R.id.PreferencesApplicationModeOffline).performClick();
        activity.findViewById(R.id.PreferencesTestUrlBtn).performClick();
        ShellTestSupport.idleUntil(() -> !StubServer.query("SELECT * FROM srRequests WHERE Method = ?",
                "GetWebServiceVersion2").isEmpty() && ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void firstStartWithoutSettingsGoesThroughSettingsToLogin() throws Exception {
        ActivityController<SplashScreen> splashController = Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowActivity splash = shadowOf(splashController.get());
        ShellTestSupport.idleUntil(() -> splash.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult settingsIntent = splash.getNextStartedActivityForResult();
        assertEquals(ApplicationPreferencesActivity.class.getName(), settingsIntent.intent.getComponent().getClassName());

        ApplicationPreferencesActivity settings = testedSettings(settingsIntent.intent, StubServer.SYNC_PASSWORD);
        assertEquals("Ver: " + BuildConfig.VERSION_NAME, settings.getTitle().toString());
        assertTrue(((TextView) settings.findViewById(R.id.PreferencesWebServiceVersionTextView)).getText().toString()
                .startsWith("Version: "));
        ((Spinner) settings.findViewById(R.id.PreferencesDateFormatSpinner)).setSelection(4);
        settings.findViewById(R.id.PreferencesSaveBtn).performClick();
        ShellTestSupport.idleUntil(settings::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        SharedPreferencesManager stored = SharedPreferencesManager.getInstance();
        assertEquals(StubServer.getUrl(), stored.getURL());
        assertEquals(1, stored.getSyncCompanyID());
        assertEquals(StubServer.SYNC_USERNAME, stored.getSyncUsername());
        assertEquals(StubServer.SYNC_PASSWORD, stored.getSyncPassword());
        assertEquals(2, (int) stored.getApplicationMode());
        assertEquals("Demo Company", stored.getCompanyName());
        assertEquals("yyyy-MM-dd", stored.getDateTimeFormat());

        splash.receiveResult(settingsIntent.intent, Activity.RESULT_OK, null);
        Intent login = splash.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void saveIsRefusedWhenTheServerRefusedTheTest() throws Exception {
        ApplicationPreferencesActivity settings = testedSettings(new Intent(), "wrong");
        settings.findViewById(R.id.PreferencesSaveBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(settings.isFinishing());
        assertEquals(settings.getString(R.string.PreferencesTestUrlFirst), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPreferencesManager.getInstance().getURL().startsWith(StubServer.getUrl()));
    }

    @Test
    public void savedCompanySettingsAreAddedAndRemoved() throws Exception {
        ApplicationPreferencesActivity settings = testedSettings(new Intent(), StubServer.SYNC_PASSWORD);
        settings.findViewById(R.id.PreferencesSaveBtn).performClick();
        ShellTestSupport.idleUntil(settings::isFinishing);
        User company = new User.UserBuilder().setId("1").setName("Demo Company").build();
        assertTrue(new OfflineUserManager().get().containsKey(company));
        assertEquals(StubServer.getUrl(), new OfflineUserManager().get().get(company).getWebServiceURL());

        ApplicationPreferencesActivity again = Robolectric.buildActivity(ApplicationPreferencesActivity.class).setup().get();
        again.findViewById(R.id.PreferencesRemoveSettingsBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(new OfflineUserManager().get().containsKey(company));
        assertEquals(again.getString(R.string.PreferencesRemovedFromSettings), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theObsaraScannerOpensItsSettingsScreenAndItsResultEndsTheSettings() throws Exception {
        // the reader app of the scanner is installed
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "com.obsara.android.baracodamanager";
        reader.activityInfo.name = "com.obsara.android.baracodamanager.SelectDeviceActivity";
        shadowOf(MerchandiseApp.getInstance().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.obsara.android.baracodamanager.SelectDeviceActivity"), reader);

        ApplicationPreferencesActivity settings = testedSettings(new Intent(), StubServer.SYNC_PASSWORD);
        Spinner scanners = settings.findViewById(R.id.PreferencesScanningSpinner);
        assertEquals("Obsara", scanners.getItemAtPosition(1));
        scanners.setSelection(1);
        settings.findViewById(R.id.PreferencesSaveBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult obsara = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(new ComponentName(settings, ObsaraSettingsActivity.class), obsara.intent.getComponent());
        assertEquals(8, obsara.requestCode);
        assertEquals(2, SharedPreferencesManager.getInstance().getScannerMode());
        assertFalse(settings.isFinishing());

        shadowOf(settings).receiveResult(obsara.intent, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void theBluetoothScannerOpensTheSerialPortSettings() throws Exception {
        assertNotNull(BluetoothAdapter.getDefaultAdapter());
        ApplicationPreferencesActivity settings = testedSettings(new Intent(), StubServer.SYNC_PASSWORD);
        Spinner scanners = settings.findViewById(R.id.PreferencesScanningSpinner);
        int bluetooth = -1;
        for (int i = 0; i < scanners.getCount(); i++) {
            if ("Bluetooth SPP".equals(scanners.getItemAtPosition(i))) {
                bluetooth = i;
            }
        }
        scanners.setSelection(bluetooth);
        settings.findViewById(R.id.PreferencesSaveBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult spp = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(new ComponentName(settings, BluetoothSppSettingsActivity.class), spp.intent.getComponent());
        assertEquals(33, spp.requestCode);
        assertEquals(4, SharedPreferencesManager.getInstance().getScannerMode());
    }

    @Test
    public void settingsAreImportedFromThePropertyFile() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("webserviceurl", StubServer.getUrl());
        properties.setProperty("synccompanyid", "1");
        properties.setProperty("syncusername", StubServer.SYNC_USERNAME);
        properties.setProperty("companyname", "Imported Company");
        ApplicationPreferencesActivity settings = importedSettings(properties);

        assertEquals(StubServer.SYNC_USERNAME,
                ((EditText) settings.findViewById(R.id.PreferencesUsernameEditText)).getText().toString());
        assertEquals("1", ((EditText) settings.findViewById(R.id.PreferencesCompanyIDEditText)).getText().toString());
    }

    /** Writes the property file, opens the settings screen and imports the file through its menu. */
    private static ApplicationPreferencesActivity importedSettings(Properties properties) throws Exception {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "PocketbizSettings.properties");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }

        ApplicationPreferencesActivity settings = Robolectric.buildActivity(ApplicationPreferencesActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(settings);
        settings.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (settings.getString(R.string.ImportSettingsFromFile).equals(menu.getItem(i).getTitle().toString())) {
                ((RoboMenuItem) menu.getItem(i)).click();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void aBlankNumberInThePropertyFileLeavesTheOtherSettingsImported() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("syncusername", StubServer.SYNC_USERNAME);
        properties.setProperty("scanner", "");
        ApplicationPreferencesActivity settings = importedSettings(properties);

        assertEquals(StubServer.SYNC_USERNAME,
                ((EditText) settings.findViewById(R.id.PreferencesUsernameEditText)).getText().toString());
    }

    @Test
    public void aSaveRefusedForAnEmptyRequiredFieldKeepsNoCompanySettings() throws Exception {
        ApplicationPreferencesActivity settings = testedSettings(new Intent(), StubServer.SYNC_PASSWORD);
        ((EditText) settings.findViewById(R.id.PreferencesErrorLogFileEditText)).setText("");
        settings.findViewById(R.id.PreferencesSaveBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(settings.isFinishing());
        User company = new User.UserBuilder().setId("1").setName("Demo Company").build();
        assertFalse(new OfflineUserManager().get().containsKey(company));
    }
}
