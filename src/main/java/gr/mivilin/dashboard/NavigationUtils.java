/*
 * Static helpers that turn a dashboard choice into an Intent and launch it from a given Activity.
 * startActivity dispatches on an OptionsCode value to a helper for each destination. Screens
 * inside this app are started by class, while other apps are addressed by an explicit package and
 * class ComponentName and receive session data such as the salesman id, name, type, visit id and
 * theme as extras. Some helpers finish the calling activity after launching and others leave it on
 * the back stack. The track-and-trace helpers first probe that package through getIntents, whose
 * result array follows the order of INTENTS, and openIntent with prepareIntent turns configured
 * "name:value" strings into an intent's type, component and extras.
 */
package gr.mivilin.dashboard;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.dialogfragments.MissingApp;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.MapUtilities;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.mainmenu.LogOutCallback;
import gr.mivilin.managers.IntentManager;
import gr.mivilin.merchandize.AboutActivity;
import gr.mivilin.merchandize.CustomerIntroDetailsActivity;
import gr.mivilin.merchandize.DashboardActivity;
import gr.mivilin.merchandize.DemoModeDialog;
import gr.mivilin.merchandize.IntroActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.ReportListActivity;
import gr.mivilin.merchandize.SMMapFragmentActivity;
import gr.mivilin.merchandize.StartDayActivity;
import gr.mivilin.merchandize.SynchronizationActivity;
import gr.mivilin.merchandize.UserProfile;
import gr.mivilin.merchandize.communication.SupportAndCommunication;
import gr.mivilin.merchandizeClasses.RequestCodes;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.service.FirebaseMessagesActivity;
import gr.mivilin.service.MessagesActivity;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.Arrays;
import java.util.Locale;

public class NavigationUtils {

    /**
     * Holds 0 and is used only in prepareIntent, as the index of the parameter name in a token
     * split on ':'.
     */
    private final static int RESTART_NEEDED = 0;
    /**
     * Actions probed in the track-and-trace package. getIntents returns one boolean per entry in
     * this order, so index 0 is bulk receives, 1 is delivery and 2 is receipt, which are the
     * indexes read by goToTNTMassPickup, goToTNTDeliveries and goToTNTReceipt.
     */
    public final static String[] INTENTS = new String[]{"gr.mivilin.tracktrace.BULKRECEIVESACTIVITY",
            "gr.mivilin.tracktrace.DELIVERYACTIVITY",
            "gr.mivilin.tracktrace.RECEIPTACTIVITY"};

    /**
     * Starts requested activity
     *
     * @param navChoice
     * @param activity
     * @param args
     */
    public static void startActivity(OptionsCode navChoice, Activity activity, String... args) {
        // The configuration is read here only for the MESSAGES branch, to choose between the
        // push-based and the plain messages screen.
        final Configuration config = Configuration.newInstance();

        // Options are compared by identity in this chain. FIREBASE_MESSAGES, DASHBOARD and null
        // match no branch, so for them the method returns without starting anything.
        if (navChoice == OptionsCode.CUSTOMERS) {
            goToCustomerList(activity);
        } else if (navChoice == OptionsCode.END_DAY) {
            goToEndDay(activity);
        } else if (navChoice == OptionsCode.MESSAGES) {
            if (config.isPushNotifications()) {
                goToFirebaseMessages(activity);
            } else {
                goToMessages(activity);
            }
        } else if (navChoice == OptionsCode.REPORTS) {
            goToStatistics(activity);
        } else if (navChoice == OptionsCode.START_DAY) {
            goToStartDay(activity);
        } else if (navChoice == OptionsCode.SYNC) {
            goToSynchronization(activity);
        } else if (navChoice == OptionsCode.TNT_DELIVERIES) {
            goToTNTDeliveries(activity);
        } else if (navChoice == OptionsCode.TNT_MASSPICKUP) {
            goToTNTMassPickup(activity);
        } else if (navChoice == OptionsCode.XVAN) {
            goToXVanExtraOptions(activity);
        } else if (navChoice == OptionsCode.TNT_RECEIPT) {
            goToTNTReceipt(activity);
        } else if (navChoice == OptionsCode.AGENDA) {
            goToAgenda(activity);
        } else if (navChoice == OptionsCode.CUSTOMERDETAILS) {
            // args are passed through unchanged as "name:value" tokens for prepareIntent.
            goToCustomerDetails(activity, args);
        } else if (navChoice == OptionsCode.INTENT) {
            // args[0] must hold the intent action, optionally prefixed with "intent:", and any
            // later elements are parameters. If args is empty, openIntent throws when it reads
            // value[0].
            openIntent(activity, args);
        } else if (navChoice == OptionsCode.DOCUMENTS_LIST_SALES) {
            // The caller tag is "DASHBOARD" and no customer is given, so the customerid extra is
            // sent as null.
            startSalesDocumentsList(activity, "DASHBOARD", null);
        } else if (navChoice == OptionsCode.DOCUMENTS_LIST_WRH) {
            startWrhDocumentsList(activity);
        } else if (navChoice == OptionsCode.DOCUMENTS_LIST_SDA_SDE) {
            start_SDA_SDE_DocumentsList(activity);
        } else if (navChoice == OptionsCode.DOCUMENTS_LIST_COLLECTIONS) {
            startSCollectionDocumentsList(activity);
        } else if (navChoice == OptionsCode.LOG_OUT) {
            // The calling activity must implement LogOutCallback, otherwise this cast throws
            // ClassCastException.
            LogOutCallback callback = (LogOutCallback) activity;
            callback.logOut();
        } else if (navChoice == OptionsCode.ABOUT) {
            goToAbout(activity);
        } else if (navChoice == OptionsCode.INTERCOM) {
            goToIntercomConversations();
        } else if (navChoice == OptionsCode.COLLECTIONS) {
            goToCollections(activity);
        } else if (navChoice == OptionsCode.PROFILE) {
            goToshowProfile(activity);
        }
    }

    /**
     * Sends only the current salesman's name to the profile screen and then finishes the caller.
     */
    private static void goToshowProfile(Activity activity) {

        Slm slm = SessionParamsProvider.provide().getCurrentSlm();
        Intent toProfile=new Intent (activity,UserProfile.class).putExtra("slmname",slm.getSlmname());

        activity.startActivity(toProfile);
        activity.finish();

    }

    /**
     * Starts the CustomerIntroDetailsActivity
     *
     * @param activity
     * @param args
     */
    private static void goToCustomerDetails(Activity activity, String... args) {
        // These fixed extras are set before prepareIntent runs, so a caller parameter with the
        // same name replaces them.
        Intent toCusDetails = new Intent(activity, CustomerIntroDetailsActivity.class);
        toCusDetails.putExtra("alreadyVisited", 0);
        toCusDetails.putExtra("fromDashboard", true);

        prepareIntent(toCusDetails, args);
        activity.startActivity(toCusDetails);
        activity.finish();
    }

    /**
     * Method to execute the external intent defined to be triggered from the dashboard options
     *
     * @param context Activity context from which the intent is called
     * @param value   => Array of strings containing the intent to start and the parameters to
     *                add. The first is the intent and then the parameters following the
     *                pattern: üParamName1:ParamValueü,üParamName2:ParamValue2ü,...
     */
    protected static void openIntent(final Context context, String... value) {
        // Removes the lowercased enum name plus ':' from the action. Locale.US keeps the lowercase
        // form independent of the device language. For example "intent:my.ACTION" becomes
        // "my.ACTION", and a value without the prefix is used as it is.
        String intentName = value[0].replace(OptionsCode.INTENT.toString().toLowerCase(Locale.US) + ":", "");
        // Everything after the action is treated as a parameter. With a single element this array
        // is empty and no extras are added.
        String[] params = Arrays.copyOfRange(value, 1, value.length);

        Intent extIntent = null;
        // The context must be an Activity, because the cast fails otherwise and
        // startActivityForResult needs an Activity.
        Activity act = (Activity) context;
        extIntent = new Intent(intentName);

        prepareIntent(extIntent, params);

        // The result comes back to the caller's onActivityResult under RequestCodes.START_INTENT.
        // Any exception from the launch, for example when no activity handles the action, is
        // caught and shown as a long toast that includes the exception message, posted through
        // runOnUiThread.
        try {
            act.startActivityForResult(extIntent, RequestCodes.START_INTENT);
        } catch (Exception e) {
            act.runOnUiThread(new DisplayToastMessage((act), (act).getString(R.string.VisitActionsStartIntentError, e.getMessage()), Toast.LENGTH_LONG));
        }
    }

    /**
     * Method to add the Intent parameters defined to be triggered from the dashboard. Used to
     * separate the Set type, the Set Component and other parameters.
     *
     * @param extIntent Intent prepared for triggering
     * @param params    => Parameters to add
     */
    public static void prepareIntent(Intent extIntent, String[] params) {
        // Each parameter is split on ':' and the first piece is compared without regard to case.
        // "setType:x" sets the MIME type, "setComponent:pkg:cls" sets an explicit target, and any
        // other "key:value" becomes a string extra. Only the first two pieces are used for extras,
        // so "a:b:c" adds extra a with value "b". A token without ':' throws
        // ArrayIndexOutOfBoundsException when parsedvalue[1] is read.
        String[] parsedvalue;

        for (int i = 0; i < params.length; i++) {
            parsedvalue = params[i].split(":");

            if (parsedvalue[RESTART_NEEDED].equalsIgnoreCase("setType")) {
                extIntent.setType(parsedvalue[1]);
            } else if (parsedvalue[RESTART_NEEDED].equalsIgnoreCase("setComponent")) {
                extIntent.setComponent(new ComponentName(parsedvalue[1], parsedvalue[2]));
            } else {
                extIntent.putExtra(parsedvalue[RESTART_NEEDED], parsedvalue[1]);
            }
        }

    }


    /**
     * Starts the customer list activity
     *
     * @param activity
     */
    public static void goToCustomerList(Activity activity) {
        // The caller is finished, so Back from the customer list does not return to it.
        activity.startActivity(new Intent(activity, CustomerListActivity.class));
        activity.finish();
    }

    /**
     * Starts the statistics activity
     *
     * @param activity
     */
    public static void goToStatistics(Activity activity) {
        activity.startActivity(new Intent(activity, ReportListActivity.class));
        activity.finish();
    }

    /**
     * Opens the report list with fromDraftInvoiceCheck set and the id of the report to open, then
     * finishes the caller.
     */
    public static void goToStatistics(Activity activity, int reportId) {
        Intent reportActivity = new Intent(activity, ReportListActivity.class);
        reportActivity.putExtra("fromDraftInvoiceCheck", true);
        reportActivity.putExtra("reportIdToOpen", reportId);
        activity.startActivity(reportActivity);
        activity.finish();
    }

    /**
     * Starts the sync activity
     *
     * @param activity
     */
    public static void goToSynchronization(Activity activity) {
        // In demo mode the demo dialog is shown instead and the caller stays open.
        final ISessionParams session = SessionParamsProvider.provide();

        if (session.isDemoMode()) {
            goToDemoModeActivity(activity);
        } else {
            Intent toSyncActivity = new Intent(activity, SynchronizationActivity.class);
            toSyncActivity.putExtra("fromDashBoard", true);
            activity.startActivity(toSyncActivity);
            activity.finish();
        }
    }

    /**
     * Unlike goToSynchronization, it adds no fromDashBoard extra and does not finish the caller,
     * so Back returns to the calling screen.
     */
    public static void goToSynchronizationFromCustomerList(Activity activity) {
        final ISessionParams session = SessionParamsProvider.provide();

        if (session.isDemoMode()) {
            goToDemoModeActivity(activity);
        } else {
            activity.startActivity(new Intent(activity, SynchronizationActivity.class));
        }
    }

    /**
     * Starts the end day activity
     *
     * @param activity
     */
    public static void goToEndDay(Activity activity) {
        // End of day starts only when getTrackTrace() is 0, and otherwise the call does nothing.
        // The same StartDayActivity serves both modes: startorendday is 2 here and 1 in
        // goToStartDay. The caller is not finished.
        if (Configuration.newInstance().getTrackTrace() == 0) {
            Bundle bundleStartOrEndDay = new Bundle();
            bundleStartOrEndDay.putInt("startorendday", 2);
            Intent toEndDayActivity = new Intent(activity, StartDayActivity.class);
            toEndDayActivity.putExtras(bundleStartOrEndDay);
            activity.startActivity(toEndDayActivity);
        }
    }

    /**
     * Starts the start day activity
     *
     * @param activity
     */
    public static void goToStartDay(Activity activity) {
        // Same screen as end of day, selected by startorendday 1. The caller is not finished.
        Bundle bundleStartOrEndDay = new Bundle();
        bundleStartOrEndDay.putInt("startorendday", 1);
        Intent toStartDayActivity = new Intent(activity, StartDayActivity.class);
        toStartDayActivity.putExtras(bundleStartOrEndDay);
        activity.startActivity(toStartDayActivity);
    }

    /**
     * Starts the Xvan app
     *
     * @param activity
     */
    public static void goToXVanExtraOptions(Activity activity) {
        // The XVan menu receives the salesman id, theme and start-day check. If that package is
        // not installed, startActivity throws ActivityNotFoundException and a MissingApp dialog is
        // shown with mAppTitle 3.
        final ISessionParams session = SessionParamsProvider.provide();
        final Configuration config = Configuration.newInstance();

        Intent intentXvan = new Intent();
        intentXvan.setComponent(new ComponentName("gr.mivilin.xvan", "gr.mivilin.xvan.XVanMenuActivity"));
        intentXvan.putExtra("slmid", session.getCurrentSlm().getSlmid());
        intentXvan.putExtra("theme", config.getTheme());
        intentXvan.putExtra("startDay", session.getStartDayCheck());

        try {
            activity.startActivity(intentXvan);
        } catch (ActivityNotFoundException ac) {
            DialogFragment newDf = new MissingApp();
            Bundle args = new Bundle();
            args.putInt("mAppTitle", 3);
            newDf.setArguments(args);
            newDf.show((activity).getFragmentManager(), "MissingappDialog");
        }
    }

    /**
     * Starts the Agenda app
     *
     * @param activity
     */
    public static void goToAgenda(Activity activity) {
        final ISessionParams session = SessionParamsProvider.provide();
        final Configuration config = Configuration.newInstance();
        Intent toAgendaMainActivity = new Intent();
        // The configuration flag picks one of two activity classes in the same agenda package.
        if (config.isAlternativeAgendaLayout()) {
            toAgendaMainActivity.setComponent(new ComponentName("gr.mivilin.agenda", "gr.mivilin.agenda.activities.AgendaNewMainActivity"));
        } else {
            toAgendaMainActivity.setComponent(new ComponentName("gr.mivilin.agenda", "gr.mivilin.agenda.activities.AgendaMainActivity"));
        }
        toAgendaMainActivity.putExtra("slmid", session.getCurrentSlm().getSlmid());
        try {
            // finish runs only after a successful start. On ActivityNotFoundException the caller
            // stays open and shows the MissingApp dialog with mAppTitle 4.
            activity.startActivity(toAgendaMainActivity);
            activity.finish();
        } catch (ActivityNotFoundException ac) {
            DialogFragment newDf = new MissingApp();
            Bundle args = new Bundle();
            args.putInt("mAppTitle", 4);
            newDf.setArguments(args);
            newDf.show((activity).getFragmentManager(), "MissingappDialog");
        }
    }

    /**
     * Starts the messages activity
     *
     * @param activity
     */
    public static void goToMessages(Activity activity) {
        Intent toMessagesActivity = new Intent(activity, MessagesActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MessagesActivity in the
        // task instead of stacking another copy on top of them.
        toMessagesActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toMessagesActivity.putExtra("mainMenu", true);
        activity.startActivity(toMessagesActivity);
    }

    /**
     * Used when push notifications are enabled. It adds no extras or flags and leaves the caller
     * open.
     */
    public static void goToFirebaseMessages(Activity activity) {
        Intent toMessagesActivity = new Intent(activity, FirebaseMessagesActivity.class);
        activity.startActivity(toMessagesActivity);
    }

    public static void goToAbout(Activity activity) {
        Intent toAboutActivity = new Intent(activity, AboutActivity.class);
        activity.startActivity(toAboutActivity);
    }

    /**
     * Starts the TNT Delivery app
     *
     * @param activity
     */
    public static void goToTNTDeliveries(Activity activity) {
        final ISessionParams session = SessionParamsProvider.provide();
        // The scanner address is read from the private "PREFERENCES" file and is sent as an empty
        // string when none is stored.
        SharedPreferences scannerPrefs = activity.getSharedPreferences("PREFERENCES", activity.MODE_PRIVATE);

        boolean tntExists = false;
        boolean[] intentsAvailable = new boolean[INTENTS.length];

        //Check if the application track&Trace is installed
        intentsAvailable = getIntents(activity);
        // Index 1 corresponds to DELIVERYACTIVITY. This method has no outer try, so a
        // NumberFormatException from parseInt or a launch exception reaches its caller.
        tntExists = intentsAvailable[1];

        if (tntExists) {
            Intent intentTNTMainActivity = new Intent();
            intentTNTMainActivity.setComponent(new ComponentName("gr.mivilin.tracktrace", "gr.mivilin.tracktrace.DeliveryActivity"));
            Slm slm = session.getCurrentSlm();

            // The salesman id is sent as an int parsed from its string form. A non-numeric id
            // throws NumberFormatException.
            intentTNTMainActivity.putExtra("slmid", Integer.parseInt(slm.getSlmid()));
            intentTNTMainActivity.putExtra("slmname", slm.getSlmname());
            intentTNTMainActivity.putExtra("slmtype", session.getCurrentSlm().getSlmType());

            try {
                intentTNTMainActivity.putExtra("address", scannerPrefs.getString("scannerAddress", ""));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            activity.startActivity(intentTNTMainActivity);
        } else {
            Toast.makeText(activity, "Track Trace application not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the TNT mass pickup app
     *
     * @param activity
     */
    public static void goToTNTMassPickup(Activity activity) {
        final ISessionParams session = SessionParamsProvider.provide();
        SharedPreferences scannerPrefs = activity.getSharedPreferences("PREFERENCES", activity.MODE_PRIVATE);

        boolean tntExists = false;
        boolean[] intentsAvailable = new boolean[INTENTS.length];

        try {
            //Check if the application track&Trace is installed
            intentsAvailable = getIntents(activity);
            // Index 0 matches BULKRECEIVESACTIVITY in INTENTS. Any exception in this method is
            // logged and shown as a toast.
            tntExists = intentsAvailable[0];

            if (tntExists) {
                Intent intentTNTMainActivity = new Intent();
                intentTNTMainActivity.setComponent(new ComponentName("gr.mivilin.tracktrace", "gr.mivilin.tracktrace.BulkReceivesActivity"));
                // Same extras as the delivery launch: the id as an int, plus type, name and
                // scanner address. Here a parse failure is caught by the outer catch.
                intentTNTMainActivity.putExtra("slmid", Integer.parseInt(session.getCurrentSlm().getSlmid()));
                intentTNTMainActivity.putExtra("slmtype", session.getCurrentSlm().getSlmType());
                intentTNTMainActivity.putExtra("slmname", session.getCurrentSlm().getSlmname());
                try {
                    intentTNTMainActivity.putExtra("address", scannerPrefs.getString("scannerAddress", ""));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                activity.startActivity(intentTNTMainActivity);
            } else {
                Toast.makeText(activity, "Track Trace application not installed", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is reported with the same string resource that openIntent uses for
            // launch errors.
            Toast.makeText(activity, activity.getString(R.string.VisitActionsStartIntentError, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Starts the TNT Receipt app
     *
     * @param activity
     */
    public static void goToTNTReceipt(Activity activity) {
        final ISessionParams session = SessionParamsProvider.provide();

        boolean tntExists = false;
        boolean[] intentsAvailable = new boolean[INTENTS.length];

        try {
            //Check if the application track&Trace is installed
            intentsAvailable = getIntents(activity);
            // Index 2 corresponds to RECEIPTACTIVITY. Unlike the other two track-and-trace
            // launches, no scanner address is added.
            tntExists = intentsAvailable[2];

            if (tntExists) {
                Intent intentTNTMainActivity = new Intent();
                intentTNTMainActivity.setComponent(new ComponentName("gr.mivilin.tracktrace", "gr.mivilin.tracktrace.ReceiptActivity"));
                Slm slm = session.getCurrentSlm();

                intentTNTMainActivity.putExtra("slmid", Integer.parseInt(slm.getSlmid()));
                intentTNTMainActivity.putExtra("slmname", slm.getSlmname());
                intentTNTMainActivity.putExtra("slmtype", session.getCurrentSlm().getSlmType());
                activity.startActivity(intentTNTMainActivity);
            } else {
                Toast.makeText(activity, "Track Trace application not installed", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.VisitActionsStartIntentError, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns which T&T intents are available
     *
     * @param context
     * @return boolean array with values if corresponding INTENTS are available
     */
    public static boolean[] getIntents(Context context) {
        // A package context for the track-and-trace app is created, and each INTENTS action is
        // checked against it through IntentManager. If the package is missing,
        // NameNotFoundException is caught and every entry keeps Java's default of false, so
        // callers show the "not installed" toast. If the check reports only the delivery action,
        // the result is {false, true, false}.
        IntentManager intentManager = new IntentManager();

        // Sized from INTENTS, so adding an action to INTENTS adds an entry here at the same index.
        boolean[] intentsAvailable = new boolean[INTENTS.length];

        try {
            Context mTnTContext = context.getApplicationContext().createPackageContext("gr.mivilin.tracktrace", Context.CONTEXT_INCLUDE_CODE);

            for (int i = 0; i < INTENTS.length; i++) {
                intentsAvailable[i] = intentManager.isIntentAvailable(mTnTContext, INTENTS[i]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return intentsAvailable;
    }

    /**
     * Starts the IntroActivity
     *
     * @param activity
     */
    public static void goToIntroActivity(Activity activity) {
        activity.startActivity(new Intent(activity, IntroActivity.class));
        // Called right after startActivity so that the fade animations replace the default
        // transition for this launch.
        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        activity.finish();
    }

    /**
     * Starts the DashboardActivity closing all its parent activities
     *
     * @param activity
     */
    public static void goToDashboard(Activity activity, boolean playAnimation) {
        Intent newActivityIntent = new Intent(activity, DashboardActivity.class);

        // With NEW_TASK and CLEAR_TOP, an existing DashboardActivity in the task is reused, the
        // activities above it are closed, and then the caller is finished.
        newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(newActivityIntent);

        if (playAnimation) {
            // The optional exit animation runs before finish.
            UtilitiesCore.startExitAnimation(activity);
        }

        activity.finish();
    }

    /**
     * Returns to the dashboard without the exit animation.
     */
    public static void goToDashboard(Activity activity) {
        goToDashboard(activity, false);
    }

    public static void goToDemoModeActivity(Activity activity) {


        // The demo dialog is shown through the framework fragment manager, and no activity is
        // started.
        DemoModeDialog demoModeDialog = new DemoModeDialog();
        demoModeDialog.show(activity.getFragmentManager(), "demoModeDialog");
    }

     /**
      * Needs no Activity. It builds a SupportAndCommunication object and asks it to display the
      * messenger.
      */
     public static void goToIntercomConversations(){
        SupportAndCommunication sc = new SupportAndCommunication();
        sc.displayMessenger();
    }
    
    public static void startMapActivity(final Activity activity){

        // The map screen starts only when the Play services check passes. Otherwise this method
        // starts nothing.
        boolean checkPlayServices = MapUtilities.checkGooglePlayServicesAvailability(activity);
        if (checkPlayServices) {
            activity.startActivity(new Intent(activity, SMMapFragmentActivity.class));
        }

    }

    /**
     * Opens the external documents list in SALES mode with the salesman id, visit id, a caller
     * tag, and the customer id as a string, or null when none is given. The caller is not
     * finished.
     */
    public static void startSalesDocumentsList(final Activity activity, String caller, Integer customerId){
        
        final ISessionParams session = SessionParamsProvider.provide();
        Intent i = new Intent();
        i.setComponent(new ComponentName("gr.mivilin.pocketbiz.sales","gr.mivilin.salesorder.invoicesList.InvoicesListActivity"));
        i.putExtra("slmid",session.getCurrentSlm().getSlmid());
        i.putExtra("visitid",session.getVisitID());
        i.putExtra("customerid", customerId == null ? null : Integer.toString(customerId));
        i.putExtra("mode", "SALES");
        i.putExtra("caller", caller);

        activity.startActivity(i);
    }

    /**
     * The three list helpers that follow target the same external activity and differ only in the
     * mode extra. They send no session data.
     */
    private static void startWrhDocumentsList(Activity activity) {
        Intent i = new Intent();
        i.setComponent(new ComponentName("gr.mivilin.pocketbiz.sales","gr.mivilin.salesorder.invoicesList.InvoicesListActivity"));
        i.putExtra("mode", "WRH");
        activity.startActivity(i);
    }

    private static void start_SDA_SDE_DocumentsList(Activity activity) {
        Intent i = new Intent();
        i.setComponent(new ComponentName("gr.mivilin.pocketbiz.sales","gr.mivilin.salesorder.invoicesList.InvoicesListActivity"));
        i.putExtra("mode", "SDA_SDE");
        activity.startActivity(i);
    }

    private static void startSCollectionDocumentsList(Activity activity) {
        Intent i = new Intent();
        i.setComponent(new ComponentName("gr.mivilin.pocketbiz.sales","gr.mivilin.salesorder.invoicesList.InvoicesListActivity"));
        i.putExtra("mode", "COLLECTIONS");
        activity.startActivity(i);
    }

    /**
     * Starts the external collections app with the salesman id, visit id, theme and a fixed xml
     * tag. There is no catch, so ActivityNotFoundException propagates when that app is missing,
     * unlike the XVan and agenda helpers.
     */
    private static void goToCollections(Activity activity) {
        final ISessionParams session = SessionParamsProvider.provide();
        final Configuration config = Configuration.newInstance();

       Intent intentCollections = new Intent();
        intentCollections.setComponent(new ComponentName("gr.mivilin.pocketbizcollection", "gr.mivilin.pocketbizcollection.FidPresentationActivity"));
        intentCollections.putExtra("slmid", session.getCurrentSlm().getSlmid());
        intentCollections.putExtra("visitid", session.getVisitID());
        intentCollections.putExtra("theme", config.getTheme());
        intentCollections.putExtra("xml", "XMLDASH");

            activity.startActivity(intentCollections);
    }



    /**
     * Dashboard choices dispatched by startActivity, which handles every value except
     * FIREBASE_MESSAGES and DASHBOARD. The lowercased name of INTENT is the prefix that openIntent
     * strips from the action.
     */
    public enum OptionsCode {

        START_DAY,
        CUSTOMERS,
        REPORTS,
        XVAN,
        MESSAGES,
        SYNC,
        END_DAY,
        TNT_MASSPICKUP,
        TNT_DELIVERIES,
        TNT_RECEIPT,
        LOG_OUT,
        FIREBASE_MESSAGES,
        ABOUT,
        INTERCOM,
        AGENDA,
        DASHBOARD,
        CUSTOMERDETAILS,
        INTENT,
        DOCUMENTS_LIST_SALES,
        DOCUMENTS_LIST_WRH,
        DOCUMENTS_LIST_SDA_SDE,
        DOCUMENTS_LIST_COLLECTIONS,
        COLLECTIONS,
        PROFILE


    }
}
