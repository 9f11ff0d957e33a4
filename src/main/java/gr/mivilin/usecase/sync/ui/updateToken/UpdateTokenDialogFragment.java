/*
 * A non-cancelable login dialog that collects a username and password and asks its presenter to
 * refresh the stored token. Views are bound in onViewCreated and unbound in onDestroyView, and the
 * username field is prefilled from the last logged username kept in shared preferences. The
 * presenter reports back through the UpdateTokenView methods, which toggle the progress bar and
 * error text and dismiss the dialog on success. fitToScreen keeps the dialog at 75% of the display
 * width on resume and on configuration changes.
 */
package gr.mivilin.usecase.sync.ui.updateToken;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlavio.mvp.BaseMvpDialogFragment;

import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

public class UpdateTokenDialogFragment extends BaseMvpDialogFragment<UpdateTokenView, UpdateTokenPresenter> implements UpdateTokenView {
    public static final String TAG = UpdateTokenDialogFragment.class.getCanonicalName();

    public static UpdateTokenDialogFragment newInstance() {
        Bundle args = new Bundle();

        UpdateTokenDialogFragment fragment = new UpdateTokenDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title and non-cancelable state are set on the dialog before the layout is inflated;
        // onResume sets the title again.
        getDialog().setTitle(R.string.LoginText);
        setCancelable(false);

        View root = inflater.inflate(R.layout.fragment_log_in, container, false);
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fitToScreen();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding fills the view fields and wires the login click, so it must run before mEmail is
        // used below; the returned unbinder is kept for onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);

        final SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();

        final String lastLoggedUsername = sharedPreferencesManager.getLastLoggedUsername();
        mEmail.setText(lastLoggedUsername);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields to null and removes the login button's listener.
        mUnbinder.unbind();
    }

    @Override
    public void onResume() {
        // The title and window width are reapplied each time the dialog returns to the foreground.
        getDialog().setTitle(R.string.LoginText);
        fitToScreen();
        super.onResume();
    }

    @OnClick(R.id.btnLogin)
    protected void login() {
        // The raw field text is passed on without checks; the presenter decides what happens next.
        String username = mEmail.getText().toString();
        String password = mPassword.getText().toString();

        mPresenter.updateToken(username, password);
    }

    private void fitToScreen() {
        Window window = getDialog().getWindow();
        Point size = new Point();

        //Set the width of the dialog to 75% of the screen width
        window.getWindowManager().getDefaultDisplay().getSize(size);
        // Width is 75% of the display width, for example 1080 px gives 810 px, while height wraps
        // the content.
        window.setLayout((int) (size.x * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void showProgressView() {
        mLoginProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressView() {
        mLoginProgress.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView(String errorMessage) {
        // The shown text depends only on network state: no active network gives the
        // connection-error string, otherwise the invalid-password string.
        boolean connected = checkForNetwork();

        String errorString;
        if (!connected) {
            errorString = getResources().getString(R.string.MainAlertDialogConnectionError);
        } else {
            errorString = getResources().getString(R.string.MainAlertDialogInvalidPassword);
        }

        mLoginError.setVisibility(View.VISIBLE);
        mLoginError.setText(errorString);
    }

    @Override
    public void hideErrorView() {
        mLoginError.setVisibility(View.GONE);
    }

    @Override
    public void onSuccessfulUpdate() {
        // Success closes the dialog directly.
        getDialog().dismiss();
    }

    @NonNull
    @Override
    public UpdateTokenPresenter createPresenter() {
        // Each call builds a new presenter, whose constructor registers its listener with the
        // login manager.
        return new UpdateTokenPresenter();
    }

    private boolean checkForNetwork() {
        // This only checks that an active network entry exists, not whether it is currently
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null);
    }

    /**
     * These fields are assigned by the generated binding class, so they cannot be private.
     */
    @BindView(R.id.etUsername) protected EditText mEmail;
    @BindView(R.id.etPassword) protected EditText mPassword;

    @BindView(R.id.pbLoginProgress) protected ProgressBar mLoginProgress;
    @BindView(R.id.tvLoginError) protected TextView mLoginError;

    private Unbinder mUnbinder;

}
