/*
 * Lets the user pick and connect a Bluetooth serial (SPP) device, and shows its name, its
 * connection state and the last text it sent. onCreate builds one BluetoothSPP instance and
 * registers its listeners and the connect button. onStart then either asks the system to enable
 * Bluetooth or starts the service, and onActivityResult completes whichever of the two requests
 * (enable or device pick) came back. The name of each connected device is written to shared
 * preferences and read back on the next create, and the service is stopped in onDestroy.
 */
package gr.mivilin.merchandize;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import app.akexorcist.bluetotohspp.library.DeviceList;

import gr.mivilin.core.ActivityWithContext;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

public class BluetoothSppSettingsActivity extends ActivityWithContext {
    /**
     * Created in initScanner during onCreate; onStart, onDestroy and onActivityResult all call it,
     * so it must exist before any of them runs.
     */
    BluetoothSPP bt;

    /**
     * Gates logInfo; when false nothing is written to the log.
     */
    boolean useLog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_spp_settings);

        // Runs after the scanner setup, so a previously saved name shows before any connection; a
        // new connection overwrites it through the connection listener.
        initScanner();
        updateDeviceName();
    }

    private void initScanner() {
        bt = new BluetoothSPP(this);

        // With no adapter, a toast is shown and the activity is asked to finish.
        if(!bt.isBluetoothAvailable()) {
            showToast(getString(R.string.BluetoothIsUnavailable));
            logInfo("Bluetooth is not available");
            finish();
        }

        // Maps each service state code to a status string in txtConnectionState; a code outside 0
        // to 3 leaves the status unchanged.
        bt.setBluetoothStateListener(new BluetoothSPP.BluetoothStateListener() {
            @Override
            public void onServiceStateChanged(int state) {
                // 3 = connected, 2 = connecting, 1 = listen, 0 = none
                if(state == 3) {
                    logInfo("State : Connected");
                    updateStatus(R.string.connected);
                }
                else if(state == 2) {
                    logInfo("Connecting");
                    updateStatus(R.string.connecting);
                }
                else if(state == 1) {
                    logInfo("Listen");
                    updateStatus(R.string.listen);
                }
                else if(state == 0) {
                    logInfo("State : None");
                    updateStatus(R.string.none);
                }
            }
        });

        bt.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
                // Saved before display, so the next time this screen opens updateDeviceName()
                // shows this device.
                saveDeviceNameToPreferences(name);
                updateDeviceName(name);
                showToast(getString(R.string.ConnecteToBTDevice) + name + " - " + address);
            }

            @Override
            public void onDeviceDisconnected() {
                showToast(getString(R.string.DeviceDisconnected));
            }

            @Override
            public void onDeviceConnectionFailed() {
                showToast(getString(R.string.DeviceConnectionFailed));
            }
        });

        // One button toggles: it disconnects when connected, and otherwise opens the library's
        // DeviceList picker, whose result returns to onActivityResult with code 384.
        Button btnConnect = (Button)findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 3 = connected
                if(bt.getServiceState() == 3) {
                    bt.disconnect();
                } else {
                    Intent intent = new Intent(BluetoothSppSettingsActivity.this, DeviceList.class);
                    // 384 = connect device request
                    startActivityForResult(intent, 384);
                }
            }
        });

        // Each message replaces the text of txtBarcode, so only the latest one is visible.
        bt.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            @Override
            public void onDataReceived(byte[] data, String message) {
                TextView barcode = (TextView) findViewById(R.id.txtBarcode);
                barcode.setText(message);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // When Bluetooth is off, the service is set up only after the user accepts the enable
        // request (code 385 in onActivityResult); when it is on, the service starts here.
        if(!bt.isBluetoothEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // 385 = enable bluetooth request
            startActivityForResult(intent, 385);
        }
        else {
            bt.setupService();
            bt.startService(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the service started in onStart or in onActivityResult.
        bt.stopService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 384) {
            if(resultCode == Activity.RESULT_OK) {
                // data carries the device chosen in DeviceList; a cancelled pick connects nothing.
                bt.connect(data);
            }
        } else if(requestCode == 385) {
            if(resultCode == Activity.RESULT_OK) {
                bt.setupService();
                bt.startService(false);
            } else {
                // A declined request leaves the service unstarted and only shows a toast; the next
                // onStart asks again.
                showToast(getString(R.string.BluetoothIsNotEnabled));
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void logInfo(String text) {
        if(useLog)
            Log.i("BLUETOOTH_SPP_COMM", text);
    }

    /**
     * Update saved device name.
     */
    private void updateDeviceName() {
        // Null when no device has been saved yet, and the name view then keeps its layout text.
        String deviceName = getDeviceNameFromPreferences();

        if(deviceName != null) {
            updateDeviceName(deviceName);
        }
    }

    /**
     * Update device name in view.
     * @param name - device name.
     */
    private void updateDeviceName(String name) {
        TextView device = (TextView)findViewById(R.id.txtDeviceName);
        device.setText(name);
    }

    /**
     * Update status in view.
     * @param stringId - new status id.
     */
    private void updateStatus(int stringId) {
        TextView status = (TextView)findViewById(R.id.txtConnectionState);
        status.setText(getString(stringId));
    }

    /**
     * Save device name to shared preferences.
     * @param name - device name.
     */
    public void saveDeviceNameToPreferences(String name) {
        SharedPreferencesManager.getInstance().setBluetoothDeviceName(name);
    }

    /**
     * Get device name from preferences.
     */
    public String getDeviceNameFromPreferences() {
        return SharedPreferencesManager.getInstance().getBluetoothDeviceName();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always returns RESULT_OK to the caller, whatever the connection state.
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
