package gr.mivilin.merchandize;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obsara.android.baracodamanager.IObsaraReaderService;
import com.obsara.android.baracodamanager.IObsaraReaderServiceCallback;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.ActivityWithContext;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import java.util.ArrayList;

public class ObsaraSettingsActivity extends ActivityWithContext {

    private static final String TAG = "ObsaraSDKExample";

    private static final int ACTION_REQUEST_SEARCH_DEVICES_RESULT = 1;
    private static final int ACTION_REQUEST_ENABLE_BT_RESULT = 2;
    public static final String RECEIVE_SCANNING_MESSAGES = "gr.mivilin.action.RECEIVE_SCANNING_MESSAGE";
    
    public static String EXTRA_DEVICE = "device";
    private BluetoothDevice device;
	private String address = "";
    
    private BluetoothAdapter bluetoothAdapter = null;
    private boolean btStackAtStartup = false;
    
    private IObsaraReaderService obsaraService = null;
    private boolean serviceBound = false;
    
    ArrayList<String> scannedBarcodes;
    
    private final Configuration mConfiguration = Configuration.newInstance();
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.obsara_settings);
        
        // Reuses the service reference kept by the application, as handed back in onKeyDown;
        // binding completes asynchronously, so this is the only reference available during
        // onCreate.
        obsaraService = ((MerchandiseApp) getApplication()).getObsaraService();
        
        Log.d(TAG, "onCreate");
        
        //Create an empty ArrayList of scanned Barcodes
        scannedBarcodes  = new ArrayList<String>();
        
        // Get the default bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_LONG).show();
            super.finish();
            return;
        }
        
        // Keep track off bluetooth stack state
        btStackAtStartup = bluetoothAdapter.isEnabled();
        
        // Make sure bluetooth is turned on
        if (!btStackAtStartup) {
            Intent turnOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The outcome is checked in onActivityResult, which finishes this screen if Bluetooth
            // is still off.
            super.startActivityForResult(turnOnIntent, ACTION_REQUEST_ENABLE_BT_RESULT);
        }

        // Make sure Obsara background application is started,
        // even if UI not bound on service.
        Intent obsaraIntent = new Intent(IObsaraReaderService.class.getName());
        // An explicit package makes the intent explicit; recent Android versions reject binding
        // with an implicit service intent.
        obsaraIntent.setPackage("com.obsara.android.baracodamanager");
        super.startService(obsaraIntent);
        
        // Bind to the Obsara Manager service
        serviceBound = super.bindService(obsaraIntent, obsaraServiceConnection, Context.BIND_AUTO_CREATE);

        // Set buttons listeners
        Button searchButton = (Button) findViewById(R.id.button_search_id);
        searchButton.setOnClickListener(searchButton_Click);

        // Update current device information
        TextView tv = (TextView) findViewById(R.id.current_device);
        // Reads the address from the service and also stores it in preferences; shows "No device."
        // while no service reference exists yet.
        BluetoothDevice device = this.getCurrentDevice();
        if (device == null) {
            tv.setText("No device.");
        }
        else {
            tv.setText(device.getAddress());
        }
    }

	@Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

	@Override
    public void onStop() {
        super.onStop(); 
        Log.d(TAG, "onStop");
        
        // Persists the last address read from the service by getCurrentDevice or the back key, not
        // one queried here.
        try {
        	//Save the address on preferences
        	if (this.address != null && !this.address.isEmpty()) {
			SharedPreferencesManager.getInstance().setObsaraScannerAddress(this.address);
        	}
			Log.i("addressPref", "" + address);
        	
        	// Without the reader app there is no service to disconnect
        	if (obsaraService != null) {
        	// Disable auto connect when activity stops
			setAutoconnect(false);
        	
            // Disconnect device so that other activities or applications can use bluetooth
            obsaraService.disconnect();
        	}
            
		} catch (RemoteException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Disconnect error", Toast.LENGTH_SHORT).show();
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // Null when the application held no service and binding has not completed, or after the
        // service disconnected.
        if (this.obsaraService != null) {
            try {
                // Disable auto connect when activity stops
                if (obsaraService.getAutoConnect()) {
                    setAutoconnect(false);
                }
                
                // Disconnect device so that other activities or applications can use bluetooth
                if (this.obsaraService.getConnectionState() != BluetoothProfile.STATE_DISCONNECTED) {
                	this.obsaraService.disconnect();
                }
            }
            catch (RemoteException ex) {}

            // Stop the service and release the reference
            ((MerchandiseApp) getApplication()).setObsaraService(null);
            Intent intent = new Intent(IObsaraReaderService.class.getName());
            intent.setPackage("com.obsara.android.baracodamanager");
            super.stopService(intent);
            this.obsaraService = null;
        }

        // Unbind the service
        if (serviceBound) {
            super.unbindService(obsaraServiceConnection);
            serviceBound = false;
        }
    }

    /**
     * Manages what to do when other activity returns.
     */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        switch (requestCode) {
            case ACTION_REQUEST_SEARCH_DEVICES_RESULT:
                if (resultCode == RESULT_OK) {
                	try {
                        // Device picked in the Obsara manager's selection screen, returned under
                        // EXTRA_DEVICE.
                        device = data.getParcelableExtra(EXTRA_DEVICE);
                        
                        // Retrieve previous device (null when none)
                        BluetoothDevice previous = getCurrentDevice();
                        
                        // The selected device is different than the previous one
                        if (!device.equals(previous)) {
                            
	                        // Check the service is available for use
	                        if (this.obsaraService == null) {
	                            return;
	                        }
	                        
	                        // Disable auto connect for any current device
	                        if (this.obsaraService.getAutoConnect()) {
	                        	// Order matters: auto connect off, then disconnect the old reader,
	                        	// then connect the new address.
	                        	setAutoconnect(false);
	                        }
	                        
	                        // Ask service to disconnect if any previous device
	                        if (this.obsaraService.getConnectionState() != BluetoothProfile.STATE_DISCONNECTED) {
	                            this.obsaraService.disconnect();
	                        }
	
	                        // Connect the selected device
	                        this.obsaraService.connect(device.getAddress());
	                    }
                   		else { // Device is the same as current
	                        // Check current state is disconnected
	                        if (!this.obsaraService.getAutoConnect() &&
	                            this.obsaraService.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
	                            
	                            // Ask service to connect it
	                            this.obsaraService.connect(device.getAddress());
	                        }
	                    }
                	}
                	catch (RemoteException ex) {}
                }
                break;
                
            case ACTION_REQUEST_ENABLE_BT_RESULT:
                // Reads the adapter state instead of resultCode, so the check holds whichever way
                // the prompt returned.
                if (!bluetoothAdapter.isEnabled()) {
                    Toast.makeText(this, R.string.bluetooth_not_enabled, Toast.LENGTH_LONG).show();
                    super.finish();
                }
        }
    }

    /**
     * Gets the current device connected to the Obsara Reader.
     * <p>This function is going to query ObsaraService for the MAC Address of the current 
     * connected device through the Service Object.
     * </p>
     * @return The current connected BluetoothDevice, or null if not MAC address is returned from the Obsara Manager service,
      * or null if the service is not available.
     */
    private BluetoothDevice getCurrentDevice() {
        BluetoothDevice result = null;

        if (this.obsaraService == null) {
            return null;
        }

        try {
            address = obsaraService.getAddress();
            if (address != null) {
            	//Save the address on preferences
    			SharedPreferencesManager.getInstance().setObsaraScannerAddress(address);
    			Log.i("addressPref", "" + address);
                // getRemoteDevice throws IllegalArgumentException for a malformed MAC address,
                // which is not caught here.
                result = this.bluetoothAdapter.getRemoteDevice(address);
            }
        } catch (RemoteException ex) {}

        // Null for no service, no address, or a failed remote call.
        return result;
    }

    /**
     * Sets the auto-connect functionality to the Obsara Reader.
     * @param auto The desired auto-connect mode
     */
    private void setAutoconnect(boolean auto) {
        try {
            // Ignore tautology
            if (auto != this.obsaraService.getAutoConnect()) {
                // Writes only on a real change, so repeated calls make no remote write.
                this.obsaraService.setAutoConnect(auto);
            }
        }
        catch (RemoteException ex) {}
    }

    /**
     * ObsaraServiceCallback messages.
     * <p>A handler for the messages sent from the service to be notified of changes in the library state through the service object.
     * </p>
     */
    private final Handler messageHandler = new Handler() {
        // These codes must match the literal numbers sent by obsaraServiceCallback below (1, 2,
        // 3, 4).
        private static final int MESSAGE_ON_READER_CHANGED = 1;
        private static final int MESSAGE_ON_CONNECTION_STATE_CHANGED = 2;
        private static final int MESSAGE_ON_AUTOCONNECT_STATE_CHANGED = 3;
        private static final int MESSAGE_ON_DATA_READ = 4;

        // Service callbacks run on binder threads; this handler is created with the activity, on
        // the main thread, so view updates happen there.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_ON_READER_CHANGED:
                    TextView tv = (TextView)findViewById(R.id.current_device);
                    try {
                    	tv.setText(String.format("%s, %s", obsaraService.getName(), obsaraService.getAddress()));
                    } catch (RemoteException ex) {
                        tv.setText("Error while updating the current reader information.");
                    }
                    break;

                case MESSAGE_ON_CONNECTION_STATE_CHANGED:
                    TextView connection_state = (TextView)findViewById(R.id.connection_state); 
                    if (msg.arg1 == BluetoothProfile.STATE_CONNECTED) {
                        connection_state.setText(R.string.connected);
                        
                        // Disable auto connect once connected
                        try {
                            // Once connected, auto connect is switched off; failures are ignored
                            // because only the status text matters here.
                            obsaraService.setAutoConnect(false);
                        } catch (RemoteException | IllegalStateException ex) {}
                    }
                    else if (msg.arg1 == BluetoothProfile.STATE_CONNECTING) {
                        connection_state.setText(R.string.connecting);
                    }
                    else if (msg.arg1 == BluetoothProfile.STATE_DISCONNECTED) {
                        connection_state.setText(R.string.disconnected);
                    }
                    break;

                case MESSAGE_ON_DATA_READ:
                	// Type 0 keeps the data as read, type 1 prefixes it, others pass unchanged:
                	// "123" with type 1 becomes "RFID tag ID: 123".
                	String barcodePrefix="";
                	StringBuilder sb = new StringBuilder((String) msg.obj);
                    if(msg.arg1==0)
                    	sb.insert(0, barcodePrefix);
                    else if(msg.arg1==1)
                    	sb.insert(0, "RFID tag ID: ");
                    
                    // Broadcasts only when track and trace is set to 1 and the value was not seen
                    // before by this activity; repeats are dropped and the list is never cleared.
                    if (mConfiguration.getTrackTrace() == 1	&&	(!(scannedBarcodes.contains(sb.toString())) || scannedBarcodes.isEmpty())){
                    	
                    	//Make sure the barcode is Unique
						scannedBarcodes.add(sb.toString());
						                    	
                    	//Send barcode to the Activity
						Intent scanMessageIntent = new Intent(RECEIVE_SCANNING_MESSAGES);
		        		scanMessageIntent.putExtra("scanResult", sb.toString());
		        		scanMessageIntent.putExtra("obsaraScanner", true);
		   	    		// Receivers filter on RECEIVE_SCANNING_MESSAGES and read the "scanResult"
		   	    		// and "obsaraScanner" extras.
		   	    		sendBroadcast(scanMessageIntent);
					}
                    
                    break;

                // Auto connect changes (code 3) arrive here and are ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Obsara service connection callback.
     */
    public final ServiceConnection obsaraServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            obsaraService = IObsaraReaderService.Stub.asInterface(service);

            try {
                // Without this registration no scan or state events reach the handler.
                obsaraService.registerCallback(obsaraServiceCallback);
                
                // Disable APPLICATION ACK support.
                obsaraService.getApplicationAck();
                // The acknowledged and raw read callbacks below do nothing, so scans reach the
                // handler only through onDataRead.
                obsaraService.setApplicationAck(false);
               
                // Disable RAW MODE support.
                obsaraService.getRawMode();
                obsaraService.setRawMode(false);
            }
            catch (RemoteException rex) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later calls check for null and return early while the service is gone.
            obsaraService = null;
        }
    };

    /**
     * Obsara service callback, forwarding events to the message handler.
     */
    private final IObsaraReaderServiceCallback.Stub obsaraServiceCallback =
            new IObsaraReaderServiceCallback.Stub() {
        @Override
        public void onConnectionStateChanged(int state) throws RemoteException {
            // Code 2 is MESSAGE_ON_CONNECTION_STATE_CHANGED; arg1 carries the BluetoothProfile
            // state.
            messageHandler.obtainMessage(2, state, 0).sendToTarget();
        }

        @Override
        public void onDataRead(int barcode_type, String dataRead) throws RemoteException {
        	// Code 4 is MESSAGE_ON_DATA_READ; arg1 is the barcode type, obj the scanned text, arg2
        	// unused.
        	Message m = messageHandler.obtainMessage(4, barcode_type, -1, dataRead);
            m.sendToTarget();
        }

        @Override
        public void onReaderChanged() throws RemoteException {
            messageHandler.obtainMessage(1).sendToTarget();
        }

        @Override
        public void onAutoConnectChanged() throws RemoteException {
            // Code 3 has no case in the handler, so this event has no visible effect.
            messageHandler.obtainMessage(3, 0, 0).sendToTarget();
        }

        @Override
        public void onApplicationAckChanged() throws RemoteException {
            //nothing
        }

        @Override
        public void onDataReadWithApplicationAck(int isAcknowledge, int barcode_type, String dataRead) throws RemoteException {
        	// Barcode received with application acknowledgment
        }
        
        @Override
        public void onImageRead(byte[] imageData) throws RemoteException {
            //nothing
        }
        
        @Override
        public void onRawDataRead(byte[] dataRead) throws RemoteException {
            // Raw data received including Obsara header from lib
        }
        
        @Override
        public void onRawModeChanged() throws RemoteException {
        	// Raw mode enabled or disabled
        }
        
        @Override
        public void onPrefixChanged() throws RemoteException {
            // nothing
        }

        @Override
        public void onSeparatorChanged() throws RemoteException {
            // nothing
        }

        @Override
        public void onSuffixChanged() throws RemoteException {
            // nothing
        }
    };

    // Callbacks
    /**
     * Bluetooth device select prompt listener.
     */
    private View.OnClickListener searchButton_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the Obsara manager's device picker; the chosen device comes back through
            // onActivityResult.
            Intent intent = new Intent("com.obsara.android.baracodamanager.SelectDeviceActivity");
            startActivityForResult(intent, ACTION_REQUEST_SEARCH_DEVICES_RESULT);
        }
    };

    /**
     * Handles the back key: saves the reader address and hands the service back to the application.
     */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: store the reader address when none is saved or it differs ignoring case, then
        // close and hand the service to the application.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            
            SharedPreferencesManager manage = SharedPreferencesManager.getInstance();
        	try {
        		
        		//We search for saved address
				address = obsaraService != null ? obsaraService.getAddress() : null;
				
				//If no adress found
				if(address==null){
					Toast.makeText(this.myActivityContext, this.myActivityContext.getString(R.string.none_paired), Toast.LENGTH_LONG).show();
				}
				
				//Save the address on preferences
				if(manage.getObsaraScannerAddress()==null  ||  manage.getObsaraScannerAddress().equalsIgnoreCase("")){
					SharedPreferencesManager.getInstance().setObsaraScannerAddress(address);
				}
				else if(address != null && !manage.getObsaraScannerAddress().equalsIgnoreCase(address)){
					SharedPreferencesManager.getInstance().setObsaraScannerAddress(address);
				}
				
				Log.i("addressPref", "" + address);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        	
            super.setResult(RESULT_OK);
            // finish only schedules closing, so the service reference below is still set on the
            // application.
            super.finish();
            
            ((MerchandiseApp) getApplication()).setObsaraService(obsaraService);
            // Consumes the key so the default back handling does not finish the activity again.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
