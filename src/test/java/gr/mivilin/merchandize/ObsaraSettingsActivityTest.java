package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.obsara.android.baracodamanager.IObsaraReaderService;
import com.obsara.android.baracodamanager.IObsaraReaderServiceCallback;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

/**
 * The Obsara scanner settings: the reader app's service connects the device picked in its device list,
 * the reader's address is kept, and scans are passed on in Track&Trace mode. Without the reader app the
 * screen closes without failing.
 */
@RunWith(RobolectricTestRunner.class)
public class ObsaraSettingsActivityTest {

    private static final String READER = "00:11:22:33:AA:BB";

    /** The reader app's service, as the device answers it. */
    private static class Reader extends IObsaraReaderService.Stub {
        IObsaraReaderServiceCallback mCallback;
        String mAddress;
        int mState;
        boolean mAutoConnect = true;

        @Override public int getConnectionState() { return mState; }
        @Override public int getModel() { return 0; }
        @Override public void connect(String address) throws RemoteException {
            mAddress = address;
            mState = 2;
            mCallback.onConnectionStateChanged(2);
        }
        @Override public void disconnect() { mState = 0; }
        @Override public void registerCallback(IObsaraReaderServiceCallback callback) { mCallback = callback; }
        @Override public void unregisterCallback(IObsaraReaderServiceCallback callback) { mCallback = null; }
        @Override public boolean getApplicationAck() { return false; }
        @Override public void setApplicationAck(boolean applicationAck) { }
        @Override public boolean getRawMode() { return false; }
        @Override public void setRawMode(boolean rawMode) { }
        @Override public boolean getAutoConnect() { return mAutoConnect; }
        @Override public void setAutoConnect(boolean autoConnect) { mAutoConnect = autoConnect; }
        @Override public int rawWrite(byte[] data, int offset, int count) { return count; }
        @Override public String getAddress() { return mAddress; }
        @Override public String getName() { return "Obsara reader"; }
    }

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.newProcess();
        ShellTestSupport.grantPermissions();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void thePickedReaderIsConnectedKeptAndItsScansPassedOn() throws Exception {
        Configuration.newInstance().setTrackTrace(1);
        Reader reader = new Reader();
        shadowOf(MerchandiseApp.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName("com.obsara.android.baracodamanager", "ReaderService"), reader);

        ActivityController<ObsaraSettingsActivity> controller = Robolectric.buildActivity(ObsaraSettingsActivity.class).setup();
        ObsaraSettingsActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(reader.mCallback);

        settings.findViewById(R.id.button_search_id).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.obsara.android.baracodamanager.SelectDeviceActivity", pick.intent.getAction());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(ObsaraSettingsActivity.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(READER, reader.mAddress);
        assertEquals(settings.getString(R.string.connected),
                ((TextView) settings.findViewById(R.id.connection_state)).getText().toString());

        reader.mCallback.onDataRead(0, "5201234567890");
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(MerchandiseApp.getInstance()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ObsaraSettingsActivity.RECEIVE_SCANNING_MESSAGES, scan.getAction());
        assertEquals("5201234567890", scan.getStringExtra("scanResult"));
        assertTrue(scan.getBooleanExtra("obsaraScanner", false));

        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(READER, SharedPreferencesManager.getInstance().getObsaraScannerAddress());
        assertSame(reader, MerchandiseApp.getInstance().getObsaraService());
    }

    @Test
    public void withoutTheReaderAppTheScreenClosesWithoutAReader() {
        shadowOf(MerchandiseApp.getInstance()).declareActionUnbindable(IObsaraReaderService.class.getName());

        ActivityController<ObsaraSettingsActivity> controller = Robolectric.buildActivity(ObsaraSettingsActivity.class).setup();
        ObsaraSettingsActivity settings = controller.get();
        assertEquals("No device.", ((TextView) settings.findViewById(R.id.current_device)).getText().toString());

        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(settings.getString(R.string.none_paired), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }
}
