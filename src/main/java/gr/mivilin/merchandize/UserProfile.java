package gr.mivilin.merchandize;

import android.os.Bundle;
import android.widget.TextView;

import gr.mivilin.actionbarlibrary.core.AbstractCheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.session.SessionParamsProvider;

/**
 * The profile of the logged in salesman: name, code and type. The drawer closes the dashboard
 * when it opens this screen, so back returns to the dashboard.
 */
public class UserProfile extends AbstractCheckIfCrashedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);

		setTitle(R.string.MainMenuProfile);

		Slm slm = SessionParamsProvider.provide().getCurrentSlm();
		((TextView) findViewById(R.id.UserProfileNameText)).setText(getIntent().getStringExtra("slmname"));
		((TextView) findViewById(R.id.UserProfileCodeText)).setText(slm.getSlmCode());
		((TextView) findViewById(R.id.UserProfileTypeText)).setText(String.valueOf(slm.getSlmType()));
	}

	@Override
	public void onBackPressed() {
		NavigationUtils.goToDashboard(this);
	}

	@Override
	public void showCustomDialog(ShowDialogListener.ID dialogID, Object[] data) {
	}
}
