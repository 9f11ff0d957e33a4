/*
 * Stand-in for app.akexorcist.bluetotohspp.library.DeviceList (Android-BluetoothSPPLibrary, not served by
 * any registry): lists the paired Bluetooth devices; the one the user taps is returned with RESULT_OK and
 * its address in EXTRA_DEVICE_ADDRESS, which BluetoothSPP.connect(Intent) reads.
 */
package app.akexorcist.bluetotohspp.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class DeviceList extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final List<String> mAddresses = new ArrayList<>();

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);

        List<String> rows = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                rows.add(device.getName() + "\n" + device.getAddress());
                mAddresses.add(device.getAddress());
            }
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        setContentView(list);
    }
}
