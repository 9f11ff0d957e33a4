/*
 * Static helpers shared across screens: the dashboard gradient, starting the polling service,
 * media URLs built from stored sync credentials, Crashlytics setup, error-message formatting,
 * transition animations, loader error checks, fragment removal, preference migration and hiding
 * the keyboard. It keeps no state of its own; helpers read singletons such as
 * SharedPreferencesManager, Configuration and SessionParamsProvider each time they are called.
 */
package gr.mivilin.extras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;

import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.loaders.SQLiteCustomCursorLoaderWithErrorHandling;
import gr.mivilin.merchandize.BuildConfig;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.service.MerchandizeService;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import io.fabric.sdk.android.Fabric;

public class UtilitiesCore {

    /**
     * Colors and stops pair by index: the start color at 0, the middle at 0.4 and the end at 0.7.
     */
    public static void setPBDashboardBackground(View view) {
        Context context = view.getContext();
        ImageUtils.fillCustomLinearGradient(view, new int[]{context.getResources().getColor(R.color.DashBoardBackgroundStartColor),
                        context.getResources().getColor(R.color.DashBoardBackgroundMiddleColor),
                        context.getResources().getColor(R.color.DashBoardBackgroundEndColor)
                },
                new float[]{0.f, 0.4f, 0.7f});
    }

    public static void startService(Activity activity) {
        // The service starts only when the poll interval is above zero; zero or less means no
        // polling.
        if (Configuration.newInstance().getServerPollMinutes() > 0.0) {
            Intent intent = new Intent(activity, MerchandizeService.class);
            activity.startService(intent);
        }
    }

    public static String getMediaURL(String product_id) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        // Credentials are read from preferences on every call, so the latest saved values are
        // used.
        return Utils.getMediaURL(prefs.getURL(), prefs.getSyncUsername(), prefs.getSyncPassword(), prefs.getSyncCompanyID(), product_id);
    }

    public static void addCrashlytics(Context context) {
        //crashlytics
        Fabric.with(context, new Crashlytics());

        // Fabric is set up first so the setString calls below attach to the running Crashlytics
        // instance; the current slm id, or "no slm" when none is set, is one of the keys recorded.
        ISessionParams params = SessionParamsProvider.provide();
        String slmid = params.getCurrentSlm() != null ? params.getCurrentSlm().getSlmid() : "no slm";

        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        String url = prefs.getURL();
        Crashlytics.setString("Client", "CID:" + prefs.getSyncCompanyID() + " - URL:" + url);
        Crashlytics.setString("SlmID", slmid);
        Crashlytics.setString("OtherApps", Utils.getAllPackagesInfo(context.getApplicationContext()));
        Crashlytics.setString("BuildType", BuildConfig.BUILD_TYPE);
        Crashlytics.setString("Flavor", BuildConfig.FLAVOR);

    }

    public static String getErrorFormatedMessage(Context context, String clazzName, String delegateName, String message) {
        // A new factory is made per call, so technical info is always off in the result.
        return new ErrorMessageFactoryCore(context, clazzName, delegateName).createErrorMessage(message);
    }

    public static void startExitAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.mc_fade_scale_in, R.anim.mc_push_right_out);
    }

    public static void startEnterAnimationFromRight(Activity activity) {
        activity.overridePendingTransition(R.anim.mc_push_left_in, R.anim.mc_fade_scale_out);
    }


    /**
     * Returns true only when the loader reported an error. With a null activity the error is only
     * logged; otherwise it is shown through the activity's dialog. It throws IllegalStateException
     * for a wrong loader type even when no error occurred.
     */
    public static boolean checkLoaderForError(final Loader<?> thisLoader, final Activity activity) {
        if (!(thisLoader instanceof SQLiteCustomCursorLoaderWithErrorHandling<?>)) {
            throw new IllegalStateException("Loader must be an instance of SQLiteCustomCursorLoaderWithErrorHandling<?>");
        }

        SQLiteCustomCursorLoaderWithErrorHandling<?> loader = (SQLiteCustomCursorLoaderWithErrorHandling<?>) thisLoader;

        if (activity == null) {
            if (loader.getErrorOccured()) {
                Log.e("CheckLoaderForError", loader.getErrorMessage());
                return true;
            }
        } else {
            // This check comes before the error check, so an activity that is not a listener fails
            // even when the loader succeeded.
            if (!(activity instanceof ShowDialogListener)) {
                throw new IllegalStateException("Activity must implement 'ShowDialogListener' interface.");
            }

            ShowDialogListener dialogListenerActivity = (ShowDialogListener) activity;

            if (loader.getErrorOccured()) {
                dialogListenerActivity.showErrorWithDBMessage(UtilitiesCore.getErrorFormatedMessage(thisLoader.getContext(),
                        thisLoader.getClass().getSimpleName(),
                        "checkLoaderForError",
                        loader.getErrorMessage()));
                return true;
            }

        }
        return false;
    }

    public static boolean checkIfFragmentIsNull(FragmentManager manager, Fragment fragment, String fragmentTag) {
        // Returns true only when the given fragment is null and the tag lookup also finds nothing;
        // reassigning the parameter does not affect the caller.
        if (fragment == null) {
            fragment = manager.findFragmentByTag(fragmentTag);
            if (fragment == null)
                return true;
        }
        return false;
    }

    /**
     * Removes the given fragment (or the one found by tag) and commits the transaction.
     * If {@code false}, there was no fragment to remove; the transaction is still committed.
     */
    public static boolean checkToRemoveFragment(FragmentTransaction ft, FragmentManager fm, Fragment fragment, String tagName) {
        if (checkIfFragmentIsNull(fm, fragment, tagName)) {
            ft.commitAllowingStateLoss();
            return false;
        } else {
            // The tag lookup is repeated because checkIfFragmentIsNull does not hand back the
            // fragment it found. commitAllowingStateLoss lets the commit go ahead after state has
            // been saved, at the risk of losing the change on restore.
            ft.remove(fragment != null ? fragment : fm.findFragmentByTag(tagName)).commitAllowingStateLoss();
            return true;
        }
    }

    public static boolean isDebugModeEnabled() {
        return SharedPreferencesManager.getInstance().getDebugFileEnabled();
    }

    /**
     * If the key is missing, getLong returns the default and nothing is written. A stored int 5 is
     * rewritten as 5L.
     */
    public static void checkAndUpdateIntIntoLongInPrefs(String whichPreference, SharedPreferences prefs) {
        // migrates a preference stored as int into a long
        try {
            // throws ClassCastException if the value is stored as an int
            prefs.getLong(whichPreference, 0L);
        } catch (ClassCastException cce) {
            int int_value = prefs.getInt(whichPreference, 0);
            // remove old preference
            prefs.edit().remove(whichPreference).apply();

            // The int widens to a long; the remove and the put are applied as two separate edits.
            prefs.edit().putLong(whichPreference, int_value).apply();
        }
    }



    public static void hideKeyboard(Activity activity){
        InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // When no view has focus, a new View stands in so getWindowToken is not called on null.
        if ( v == null){
            v = new View(activity);
        }

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }
}
