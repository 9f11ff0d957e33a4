/*
 * Wraps a BluetoothDevice, given directly or looked up by address on the default adapter, so that
 * toString shows the device name and address on two lines.
 */
package com.obsara.android.baracodamanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceUI {
	
	private BluetoothDevice device;
	
	//------------------------------------------------------------------------------------------------------
	public BluetoothDeviceUI(BluetoothDevice device) {
		this.device = device;
	}

	//------------------------------------------------------------------------------------------------------
	public BluetoothDeviceUI(String bluetoothAddress) {
		// getDefaultAdapter returns null on hardware without Bluetooth, and getRemoteDevice
		// rejects a malformed address with IllegalArgumentException.
		this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothAddress);
	}

	//------------------------------------------------------------------------------------------------------
	@Override
	public String toString() {
		return BluetoothDeviceUI.toString(device);
	}

	//------------------------------------------------------------------------------------------------------
	public BluetoothDevice getDevice() {
		return device;
	}

	//------------------------------------------------------------------------------------------------------
	public static String toString(BluetoothDevice device) {
		// A null device gives null, and a device with no name prints as "null" above its address.
		return (device == null)? null : String.format("%s\n%s", device.getName(), device.getAddress());
	}
}
