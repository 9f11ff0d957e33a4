package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.akexorcist.bluetotohspp.library.DeviceList;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

/**
 * The Bluetooth SPP scanner settings: the serial link listens, the known scanner's name is shown, the
 * device list picks a scanner, and back returns to the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSppSettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.newProcess();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void theSerialLinkListensAndTheScannerIsPickedFromTheDeviceList() {
        SharedPreferencesManager.getInstance().setBluetoothDeviceName("Scanner 7");

        ActivityController<BluetoothSppSettingsActivity> controller =
                Robolectric.buildActivity(BluetoothSppSettingsActivity.class).setup();
        BluetoothSppSettingsActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scanner 7", ((TextView) settings.findViewById(R.id.txtDeviceName)).getText().toString());
        assertEquals(settings.getString(R.string.listen),
                ((TextView) settings.findViewById(R.id.txtConnectionState)).getText().toString());

        settings.findViewById(R.id.btnConnect).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DeviceList.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(384, pick.requestCode);

        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        controller.pause().stop().destroy();
    }
}
