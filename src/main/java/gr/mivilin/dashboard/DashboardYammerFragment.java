package gr.mivilin.dashboard;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import androidx.fragment.app.Fragment;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.yammer.events.BusProvider;
import gr.mivilin.yammer.events.ChangeFragmentEvent;
import gr.mivilin.yammer.ui.fragments.FeedListFragment;
import gr.mivilin.yammer.ui.fragments.YammerLoginFragment;

/**
 * Entry fragment for the Yammer tab: it never shows its own content and always posts a fragment
 * change, to the login web view or to the feed.
 */
public class DashboardYammerFragment extends Fragment {

    private ISessionParams mSessionParams;
    private String urlToSend = null;

    String mToken = "";

    String mCurrentSlmId;
    String mSavedSlmId;

    public static DashboardYammerFragment newInstance() {
        return new DashboardYammerFragment();
    }

    /**
     * The session is read here, at construction, so the salesman it compares against is whoever is
     * current when the fragment is created.
     */
    public DashboardYammerFragment() {
        // Required empty public constructor
        mSessionParams = SessionParamsProvider.provide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View result =  inflater.inflate(R.layout.dashboard_fragment_yammer, container, false);
        // Runs while the view is still being created, so the fragment change is posted before this
        // view is returned. The activity must already be attached, because showLayout reads
        // preferences through it.
        showLayout();
        return result;
    }

    public void showLayout(){

        mCurrentSlmId = mSessionParams.getCurrentSlm().getSlmid();
        mSavedSlmId =  PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("PREFS_YAMMER_SLMID", "");

        // A stored token belongs only to the salesman whose id was saved with it. When the ids
        // differ, the token is wiped and mToken is reset to an empty value, so the login branch
        // below runs.
        if(!mCurrentSlmId.equals(mSavedSlmId)){
            //clear yammer token and open login webview
            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("PREFS_YAMMER_TOKEN", "").commit();
            mToken = "";
        } else {
            mToken = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("PREFS_YAMMER_TOKEN", "");
        }

        if (mToken.equals("")) {

            urlToSend = MerchandiseApp.getYammerUrl();

            //clear all cookies
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookies are dropped so the login page does not reuse a previous user's web session.
            cookieManager.removeAllCookies( new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue( Boolean value ) {

                }
            });

            //opens the webview for authorization
            BusProvider.defaultBus().post(new ChangeFragmentEvent(YammerLoginFragment.newInstance(urlToSend,this),true));

        } else {
            //token exists - opens the feed
            urlToSend = MerchandiseApp.getYammerUrlWithToken() + mToken;
            BusProvider.defaultBus().post(new ChangeFragmentEvent(FeedListFragment.newInstance()));
        }

    }

}
