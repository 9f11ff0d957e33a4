/*
 * Adapts ErrorMessageFactory for this app by forcing technical info off in every constructor.
 * Whether debug mode is on comes from the write-DB-communication-file flag in
 * CoreDatabaseProperties. Messages are built from string resources, and two helpers send text or
 * exceptions to Crashlytics.
 */
package gr.mivilin.extras;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;

public class ErrorMessageFactoryCore extends ErrorMessageFactory {
    public ErrorMessageFactoryCore(Context context)
    {
        super(context);
        this.enableTechnicalInfo(false);
    }

    public ErrorMessageFactoryCore(Context context,String clazzName,String delegateName)
    {
        super(context,clazzName,delegateName);
        this.enableTechnicalInfo(false);
    }
    public ErrorMessageFactoryCore(Context context, boolean enableTechnicalInfo)
    {
        super(context,enableTechnicalInfo);
        // The flag passed to super is overridden here, so technical info ends up disabled whatever
        // value was given.
        this.enableTechnicalInfo(false);
    }


    @Override
    public boolean isDebugEnabledInPrefs(){
        return new CoreDatabaseProperties(getContext()).getWriteDBCommunicationFile();
    }


    public void logToCrashlytics(String message){
        Crashlytics.log(message);
    }


    public void logToCrashlytics( Throwable e){
        Crashlytics.logException(e);
    }


    @Override
    public String getFormattedStringFromResource(Context context, String number, String clazz, String delegateName) {
        // The resource is formatted with number, clazz and delegateName, in that order.
        return (context.getString(R.string.ErrorHandlingGeneralMsg, number, clazz, delegateName));
    }

    public String getNonTechnicalFormattedStringFromResource(Context context,String number,String clazz,String delegateName)
    {
        // Only delegateName reaches the message; number and clazz are ignored.
        return (context.getString(R.string.ErrorHandlingNonTechnicalGeneralMsg,delegateName));
    }
}
