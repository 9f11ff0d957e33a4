/*
 * Links the app to an external barcode reader service through Android service binding and turns
 * its reads into app broadcasts. startService restarts and binds that service, and once the
 * binding connects, obsaraServiceConnection connects the reader to the stored address and
 * registers obsaraServiceCallback. Callback events arrive on binder threads and are posted as
 * messages to messageHandler, which broadcasts each read and switches auto-connect on once
 * connected. obsaraService is the shared state, null until the connection arrives and after it is
 * lost, and stopServicePermanent undoes the setup.
 */
package gr.mivilin.scanning;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.obsara.android.baracodamanager.IObsaraReaderService;
import com.obsara.android.baracodamanager.IObsaraReaderServiceCallback;

public class BarcodeScanningService {
    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected, so the stop and handler
     * code null-check it before use.
     */
    private IObsaraReaderService obsaraService;
    private String address;
    private Context con;
    //constantes
    public static final String RECEIVE_SCANNING_MESSAGES= "gr.mivilin.actions.scannedobj";
    public static final String RECEIVE_RESULT="scanResult";

    /**
     * Message codes used by the callback to hand each event to messageHandler.
     */
    private static final int MESSAGE_ON_READER_CHANGED = 1;
    private static final int MESSAGE_ON_CONNECTION_STATE_CHANGED = 2;
    private static final int MESSAGE_ON_AUTOCONNECT_STATE_CHANGED = 3;
    private static final int MESSAGE_ON_DATA_READ = 4;

    public BarcodeScanningService(Context aContext,String aAddress){
        this.address = aAddress;
        this.con = aContext;
    }

    public void startService()
    {
        // Bluetooth is prepared first, and if it was off only enabling is requested while the bind
        // below still goes ahead.
        BarcodeScanning bs= new BarcodeScanning();
        bs.initScanningAdapters(this.address);
        final Intent obsaraServiceIntent = new Intent(IObsaraReaderService.class.getName()).setPackage("com.obsara.android.baracodamanager");
        // The service is stopped, started and bound in that order, and onServiceConnected runs
        // later, not within this call.
        con.stopService(obsaraServiceIntent);
        con.startService(obsaraServiceIntent);
        con.bindService(obsaraServiceIntent, obsaraServiceConnection,Context.BIND_AUTO_CREATE);
    }

    public void stopServicePermanent(){
        try {
            // obsaraService is null before onServiceConnected runs and after the service
            // disconnects, so reader cleanup is skipped then.
            if (obsaraService != null) {
                IObsaraReaderService b = obsaraService;
                try {
                    // Auto-connect is switched off first, then the reader link is dropped and the
                    // callback removed, undoing what onServiceConnected and the handler set up.
                    b.setAutoConnect(false);
                    b.disconnect();
                    b.unregisterCallback(obsaraServiceCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            final Intent obsaraServiceIntent = new Intent(IObsaraReaderService.class.getName()).setPackage("com.obsara.android.baracodamanager");
            // unbindService throws IllegalArgumentException when this connection is not bound, and
            // the outer catch absorbs that.
            con.unbindService(obsaraServiceConnection);
            con.stopService(obsaraServiceIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even when the block above failed, so the service always gets a stop request.
        final Intent obsaraServiceIntent = new Intent(IObsaraReaderService.class.getName()).setPackage("com.obsara.android.baracodamanager");
        con.stopService(obsaraServiceIntent);
    }

    public void stopServiceTemporary(){
        // Only requests a stop, leaving the binding and obsaraService in place, and a service
        // still bound with BIND_AUTO_CREATE keeps running until it is unbound.
        final Intent obsaraServiceIntent = new Intent(IObsaraReaderService.class.getName()).setPackage("com.obsara.android.baracodamanager");
        con.stopService(obsaraServiceIntent);
    }

    public ServiceConnection getObsaraServiceConnection(){
        return obsaraServiceConnection;
    }


    public final ServiceConnection obsaraServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface turns the raw binder into a typed proxy for the reader service calls.
            obsaraService = IObsaraReaderService.Stub.asInterface(service);
            try{
                // a state other than 0 means the reader is not disconnected
                if (obsaraService.getConnectionState() != 0) {
                    obsaraService.disconnect();
                }

                // Connects to the address passed to the constructor, after any link left in
                // another state has been dropped.
                obsaraService.connect(address);
                obsaraService.registerCallback(obsaraServiceCallback);

                // The getter results are discarded, and only the two setters change anything:
                // application acknowledgement and raw mode are both switched off.
                obsaraService.getApplicationAck();
                obsaraService.setApplicationAck(false);
                obsaraService.getRawMode();
                obsaraService.setRawMode(false);

            }catch (RemoteException e){
                Log.e("scanningService", "reader service setup failed", e);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection to the service is lost; the binding itself remains, so
            // onServiceConnected may run again and repeat the setup.
            obsaraService=null;
        }
    };



    /**
     * Its methods run on binder threads, so handled events are posted to messageHandler rather
     * than processed here, and the empty methods drop their events.
     */
    public IObsaraReaderServiceCallback.Stub obsaraServiceCallback = new IObsaraReaderServiceCallback.Stub() {

        @Override
        public void onReaderChanged() throws RemoteException {
            BarcodeScanningService.this.messageHandler.obtainMessage(MESSAGE_ON_READER_CHANGED).sendToTarget();
        }

        @Override
        public void onSuffixChanged() throws RemoteException {

        }

        @Override
        public void onSeparatorChanged() throws RemoteException {

        }

        @Override
        public void onPrefixChanged() throws RemoteException {

        }

        @Override
        public void onImageRead(byte[] bytes) throws RemoteException {

        }

        @Override
        public void onDataRead(int type, String barcode) throws RemoteException {
            Log.i("scanningService", "onDataRead");
            // arg1 carries the code type, arg2 is unused and obj holds the read text.
            BarcodeScanningService.this.messageHandler.obtainMessage(MESSAGE_ON_DATA_READ,type,-1,barcode).sendToTarget();
        }

        @Override
        public void onConnectionStateChanged(int connectionState)
                throws RemoteException {
            // arg1 carries the new state, which the handler compares with 0, 1 and 2.
            BarcodeScanningService.this.messageHandler.obtainMessage(MESSAGE_ON_CONNECTION_STATE_CHANGED,connectionState, 0).sendToTarget();
        }

        @Override
        public void onAutoConnectChanged() throws RemoteException {
            BarcodeScanningService.this.messageHandler.obtainMessage(MESSAGE_ON_AUTOCONNECT_STATE_CHANGED,0,0).sendToTarget();
        }

        @Override
        public void onApplicationAckChanged() throws RemoteException {

        }

        @Override
        public void onRawDataRead(byte[] bytes) throws RemoteException {

        }

        @Override
        public void onRawModeChanged() throws RemoteException {

        }

        @Override
        public void onDataReadWithApplicationAck(int i, int i1, String s) throws RemoteException {

        }


    };





    /**
     * Built without a Looper, so it attaches to the Looper of the thread that constructs this
     * object, and that thread must have one, such as the main thread.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGE_ON_READER_CHANGED:


                    break;
                case MESSAGE_ON_AUTOCONNECT_STATE_CHANGED:

                    break;

                case MESSAGE_ON_DATA_READ:
                    StringBuilder result= new StringBuilder((String)msg.obj);
                    // Type 0 leaves the text unchanged, type 1 gets an RFID prefix, and any other
                    // type is also sent without a prefix.
                    if(msg.arg1==0){
                        result.insert(0, "");
                    }else if(msg.arg1==1){
                        result.insert(0, "RFID tag ID: ");
                    }
                    Intent intentBroadcastDataReceive = new Intent(RECEIVE_SCANNING_MESSAGES);
                    // The last character is dropped after any prefix is added, so a read "ABC1"
                    // with type 0 is broadcast as "ABC".
                    intentBroadcastDataReceive.putExtra(RECEIVE_RESULT , result.toString().substring(0,result.length()-1));
                    // Flag set to true on every broadcast from this class.
                    intentBroadcastDataReceive.putExtra("obsaraScanner", true);
                    con.sendBroadcast(intentBroadcastDataReceive);
                    Log.i("scanningService", "DataRead");
                    Log.i("dataRead",result.toString());
                    break;
                case MESSAGE_ON_CONNECTION_STATE_CHANGED:
                    // State 2 shows a "Connected" toast and turns auto-connect on, while states 0
                    // and 1 do nothing.
                    if(msg.arg1==2){
                        Toast.makeText(con.getApplicationContext(), "Connected", Toast.LENGTH_LONG).show();
                        try {
                            // The service may have disconnected between the post and this
                            // handling, hence the local copy and the null check.
                            IObsaraReaderService s = obsaraService;
                            if (s != null) {
                                s.setAutoConnect(true);
                            }
                        }catch (RemoteException | IllegalStateException e){
                        }
                    }
                    else if(msg.arg1==1)
                    {

                    }
                    else if(msg.arg1==0)
                    {

                    }

                    break;

            }

        }

    };

}
