/*
 * Gets the device's default Bluetooth adapter and either asks for it to be switched on or, when it
 * is already on, records the reader address given by the caller. That address is then read and
 * replaced through getAddress and setAddress.
 */
package gr.mivilin.scanning;

import android.bluetooth.BluetoothAdapter;

public class BarcodeScanning {
    private BluetoothAdapter bluetoothAdapter = null;
    private boolean btStackAtStartup = false;
    private  String address;

    public void initScanningAdapters(String aAddress){

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null){
            btStackAtStartup = bluetoothAdapter.isEnabled();
            // When Bluetooth is off, enabling is only requested and the address field is not
            // assigned, so getAddress keeps returning its earlier value, null on a new object.
            if (!btStackAtStartup) {
                bluetoothAdapter.enable();
            } else {
                getCurrentDevice(aAddress);
                address = aAddress;
            }
        }

    }

    private void getCurrentDevice(String aAddress){
        if(aAddress == null){
            address = "00:00:00:00:00";
        }else{
            bluetoothAdapter.getRemoteDevice(aAddress);
        }

    }

    public String getAddress(){
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
