/*
 * Shows a login button that opens the stored URL in a web view activity, then reacts to the
 * result. The URL is also kept in the arguments bundle, so onCreate can restore it when the system
 * recreates the fragment; the dashboard reference lives only in a field. After a successful
 * result, it either tells the dashboard fragment to show its layout or posts an event on the
 * shared bus asking for a fresh FeedListFragment.
 */
package gr.mivilin.yammer.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import gr.mivilin.dashboard.DashboardYammerFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.yammer.events.BusProvider;
import gr.mivilin.yammer.events.ChangeFragmentEvent;
import gr.mivilin.yammer.ui.activities.YammerWebViewActivity;

public class YammerLoginFragment extends Fragment {
    private DashboardYammerFragment mDashBoardYammerFragment;
    private static final String ARG_URL_TO_SEND = "url_to_send";
    /**
     * Set directly by the factory so it is usable before onCreate; onCreate then overwrites it
     * from the arguments.
     */
    private String urlToSend = null;

    /**
     * Sets no arguments, so urlToSend stays null with this factory.
     */
    public static YammerLoginFragment newInstance() {
        return new YammerLoginFragment();
    }

    public static YammerLoginFragment newInstance(String url) {
        YammerLoginFragment fragment = new YammerLoginFragment();
        fragment.urlToSend = url;
        Bundle args = new Bundle();
        args.putString(ARG_URL_TO_SEND, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only this factory sets mDashBoardYammerFragment, which onActivityResult calls on a
     * successful login; without it, that login opens the feed itself.
     */
    public static Fragment newInstance(String yammerOauthUrl, DashboardYammerFragment dashBoardYammerFragment) {
        YammerLoginFragment fragment = newInstance(yammerOauthUrl);
        fragment.mDashBoardYammerFragment = dashBoardYammerFragment;
        return fragment;
    }

    public YammerLoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation, so this is where the URL comes back after the fragment is
        // rebuilt with the empty constructor.
        if (getArguments() != null) {
            urlToSend = getArguments().getString(ARG_URL_TO_SEND);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.yammer_login_view, container, false);

        Button loginButton = (Button) rootView.findViewById(R.id.yammer_login_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity().getApplicationContext(), YammerWebViewActivity.class);
                i.setData(Uri.parse(urlToSend));

                // Request code 90 ties this launch to the check in onActivityResult.
                startActivityForResult(i, 90);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 90) {
            // Registration runs for every result with code 90, before the result code is checked.
            BusProvider.defaultBus().register(getActivity());

            // Any result other than RESULT_OK changes nothing on screen; the bus registration
            // above still happens.
            if (resultCode == Activity.RESULT_OK && mDashBoardYammerFragment != null) {
                mDashBoardYammerFragment.showLayout();
            } else if (resultCode == Activity.RESULT_OK) {
                // The one-argument event constructor keeps the back stack, so the login screen
                // stays reachable behind the feed.
                BusProvider.defaultBus().post(new ChangeFragmentEvent(FeedListFragment.newInstance()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
