/*
 * Performs a full shutdown. It writes a CLOSE APP row to the local PDA log when enhanced security
 * is on, clears configuration and the DB fields cache, stops the app's service and the external
 * reader service, and resets initialization state. When isUserLogOut is true, it also removes the
 * user's identity in the same steps as BeforeSyncLogOutProcess. Session parameters are cleared
 * last in every case.
 */
package gr.mivilin.usecase.logout;

import android.content.ContentValues;
import android.content.Intent;

import com.obsara.android.baracodamanager.IObsaraReaderService;
import com.google.firebase.messaging.FirebaseMessaging;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.communication.SupportAndCommunication;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.service.MerchandizeService;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usecase.login.authorization.AuthorizationManagerFactory;
import gr.mivilin.usecase.login.authorization.IAuthorizationManager;
import gr.mivilin.usecase.login.models.User;

import java.util.UUID;

public class LogoutProcess implements ILogoutProcess {
    private ISessionParams mSessionParams = SessionParamsProvider.provide();

    @Override
    public void exit(boolean isUserLogOut) {
        // This runs first because it reads getCurrentSlm from mSessionParams, which is cleared at
        // the end of exit. If it throws, none of the later steps run.
        updateTblPdaLog();

        Configuration.newInstance().clear();
        MerchandiseApp.getInstance().clearDBFieldsLRUCache();

        // Stop service
        Intent iService = new Intent(MerchandiseApp.getAppContext(), MerchandizeService.class);
        MerchandiseApp.getAppContext().stopService(iService);

        // Close Barcoda Manager service
        if (MerchandiseApp.getInstance().getObsaraService() != null) {
            // The reader service lives in another package, so the intent is made explicit by
            // setting its package, since Android requires explicit intents for services.
            Intent iReaderService = new Intent(IObsaraReaderService.class.getName());
            iReaderService.setPackage("com.obsara.android.baracodamanager");
            MerchandiseApp.getAppContext().stopService(iReaderService);
        }

        // reset Initialization State Manager
        MerchandiseApp.getInstance().getInitializationStateManager().reset();


        if (isUserLogOut) {
            IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getManager();
            User lastAuthorizedUser = authorizationManager.getLastAuthorizedUser();
            // UnSubscribe from demo notifications
            if (mSessionParams.isDemoMode()) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(mSessionParams.getFirebaseDemoTenantId());
            }
            new SupportAndCommunication().resetUser();

            authorizationManager.removeAuthorization(lastAuthorizedUser);
            SharedPreferencesManager.getInstance().setDatabaseName("");
        }

        // This comes after the branch above, which still reads isDemoMode and the tenant id from
        // these parameters.
        mSessionParams.clear();
    }

    /**
     * Does nothing unless enhanced security is enabled. Otherwise it opens the local database for
     * the current slmid, and only if tblPDALog exists does it insert one row with a new random
     * UUID, the slmid, the current time and type CLOSE APP.
     */
    private void updateTblPdaLog() {
        if (!SharedPreferencesManager.getInstance().getEnhancedSecurity()) {
            return;
        }
        String slmid = mSessionParams.getCurrentSlm().getSlmid();
        LocalDbManager localDbManager = new LocalDbManager(MerchandiseApp.getAppContext(), slmid);
        localDbManager.openDBWritable();
        DbResult pdaLogResult = localDbManager.tableExists("tblPDALog");
        // Each early return closes the database first, so the writable handle opened above is
        // released.
        if (pdaLogResult.getErrorOccured()) {
            localDbManager.closeDB();
            return;
        }
        // The result's text is parsed as an integer, and 0 means the table is absent, so nothing
        // is written. Non-numeric text throws NumberFormatException out of exit.
        if (Integer.parseInt(pdaLogResult.getResult().toString()) == 0) {
            localDbManager.closeDB();
            return;
        }
        DateFormatter dateFormatter = new DateFormatter();
        ContentValues contentValues = new ContentValues();
        contentValues.put("PDAlogid", UUID.randomUUID().toString());
        contentValues.put("slmid", slmid);
        contentValues.put("createdon", dateFormatter.formatCurrentDateTimeToDefaultTimeZone());
        contentValues.put("type", "CLOSE APP");
        localDbManager.makeInsert("tblPDALog", contentValues);
        localDbManager.closeDB();
    }
}
