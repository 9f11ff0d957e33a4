/*
 * Supplies the settings that the database communication layer asks for through
 * DatabaseCommunicationProperties. Messages come from string resources, and connection and mode
 * values are read from the SharedPreferencesManager singleton on every call. The version comes
 * from session parameters, and database access uses a package context created once in the
 * constructor. No preference value is cached, so each getter reflects the setting stored at the
 * time of the call.
 */
package gr.mivilin.merchandizeManagers;

import android.content.Context;
import android.util.Log;

import com.lanlavio.mvp.R;

import gr.mivilin.databasecommunication.DatabaseCommunicationProperties;
import gr.mivilin.merchandize.BuildConfig;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class CoreDatabaseProperties extends DatabaseCommunicationProperties {

    private Context context;
    private Context mainApplicationContext;
    private ISessionParams mSessionParams;

    public CoreDatabaseProperties(Context ctx){

        mSessionParams = SessionParamsProvider.provide();
        // Keeps the application context rather than the one passed in, so holding this object does
        // not keep an Activity alive.
        context = ctx.getApplicationContext();

        try {
            // If this fails, the error is only printed and mainApplicationContext stays null,
            // which getDBContext and getMainApplicationContext then return.
            mainApplicationContext = ctx.createPackageContext("gr.mivilin.merchandize", Context.CONTEXT_INCLUDE_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getApplicationName() {
        // app_name comes from the com.lanlavio.mvp resources. The messages below come from
        // gr.mivilin.merchandize, and both are resolved through the same context.
        return context.getString(R.string.app_name);
    }

    @Override
    public String getErrorMessageFromLocalDatabase() {
        // Messages are looked up each time they are requested, so they follow the context's
        // current resource configuration.
        return context.getString(gr.mivilin.merchandize.R.string.InteractingWithLocalDatabaseError);
    }

    @Override
    public String getErrorMessageFromOnlineDatabase() {
        return context.getString(gr.mivilin.merchandize.R.string.InteractingWithAzureDatabaseError);
    }

    @Override
    public String getErrorMessageFromWebService() {
        return context.getString(gr.mivilin.merchandize.R.string.NothingError);
    }

    @Override
    public String getGeneralErrorMessageInInteractingWithDatabase() {
        return context.getString(gr.mivilin.merchandize.R.string.InteractingWithDatabaseGeneralError);
    }

    @Override
    public String getMessageForConvertingJSONFromWebService() {
        return context.getString(gr.mivilin.merchandize.R.string.CustomerListProgressDialogMessageConvertingToJson);
    }

    @Override
    public String getMessageForConvertingXMLFromWebService() {
        return context.getString(gr.mivilin.merchandize.R.string.CustomerListProgressDialogMessageConvertingToXml);
    }

    @Override
    public String getSLMID() {
        return SharedPreferencesManager.getInstance().getPreviousLoggedInSLMID();
    }

    @Override
    public int getOfflineOnlineMode() {
        return SharedPreferencesManager.getInstance().getApplicationMode();
    }

    @Override
    public int getSyncCompanyID() {
        SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
        // The company ID is read twice, once for the log and once for the result.
        Log.w("Database Properties", String.valueOf(spm.getSyncCompanyID()));
        return spm.getSyncCompanyID();
    }

    @Override
    public String getSyncPassword() {
        SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
        return spm.getSyncPassword();
    }

    @Override
    public String getSyncURL() {
        SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
        // The URL goes to the warning log on every call.
        Log.w("Database Properties", spm.getURL());
        return spm.getURL();
    }

    @Override
    public String getSyncUsername() {
        SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
        Log.w("Database Properties", spm.getSyncUsername());
        return spm.getSyncUsername();
    }

    @Override
    public boolean getWriteDBCommunicationFile() {
        return SharedPreferencesManager.getInstance().getDebugFileEnabled();
    }

    @Override
    public Context getDBContext() {
        // Returns the package context from the constructor, not the application context used for
        // strings.
        return mainApplicationContext;
    }

    public String getDateFormat() {
        return SharedPreferencesManager.getInstance().getDateTimeFormat();
    }

    @Override
    public String getDatabasePath() {
        return SharedPreferencesManager.getInstance().getFullDatabasePath();
    }

    @Override
    public boolean getLockScreenOrientation() {
        return SharedPreferencesManager.getInstance().getLockScreenOrientation();
    }

    public SharedPreferencesManager getPreferencesManager() {
        return SharedPreferencesManager.getInstance();
    }

    public Context getMainApplicationContext() {
        return mainApplicationContext;
    }

    public boolean getSalesCrashes() {
        return SharedPreferencesManager.getInstance().isSalesCrashed();
    }

    @Override
    public String getApplicationVersion() {
        return mSessionParams.getApplicationVersion();
    }

    @Override
    public String getDatabaseName() {
        return SharedPreferencesManager.getInstance().getDatabaseName();
    }

    @Override
    public void setDatabaseName(String newDatabaseName) {
        // Writes through to preferences, so the next getDatabaseName returns the new name.
        SharedPreferencesManager.getInstance().setDatabaseName(newDatabaseName);
    }

    @Override
    public String getAppFlavor() {
        // Flavor of the gr.mivilin.merchandize build, fixed at compile time.
        return BuildConfig.FLAVOR;
    }

    @Override
    public String getApplicationID() {
        // The same package name the constructor uses to create the package context.
        return "gr.mivilin.merchandize";
    }
}
