/*
 * Fragment that shows a time-of-day greeting with the session user's name, plus today's date in
 * full style. Session parameters are fetched from SessionParamsProvider when the fragment is
 * constructed and read when its view is created.
 */
package gr.mivilin.dashboard;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.mivilin.merchandize.R;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DashboardWelcomeFragment extends Fragment {

	private ISessionParams mSessionParams;

	public DashboardWelcomeFragment() {
		mSessionParams = SessionParamsProvider.provide();
	}

	public static DashboardWelcomeFragment newInstance(String src, String target, String title) {

		DashboardWelcomeFragment pane = new DashboardWelcomeFragment();

		Bundle args = new Bundle();
		args.putString("source", src);
		args.putString("target", target);
		args.putString("title", title);

		pane.setArguments(args);

		return pane;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so the session lookup in the
		// constructor is not repeated then.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		return inflater.inflate(R.layout.dashboard_fragment_welcome, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String userName = mSessionParams.getCurrentSlm().getSlmname();

		TextView welcomeView = view.findViewById(R.id.welcome_msg);
		welcomeView.setText(getWelcomeMsg(userName));
		TextView dateView = view.findViewById(R.id.date);
		dateView.setText(getDate());
	}

	private String getWelcomeMsg(String userName) {

		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		int welMsgId;
		// Hours 0 to 12 inclusive give the morning text, 13 to 17 the afternoon text, and 18 to 23
		// the evening text. For example, 12:30 has hour 12 and gives morning, while 17:59 has hour
		// 17 and gives afternoon.
		if (currentHour <= 12) {
			welMsgId = R.string.DashboardWelcomeMorning;
		} else if (currentHour <= 17) {
			welMsgId = R.string.DashboardWelcomeAfternoon;
		} else {
			welMsgId = R.string.DashboardWelcomeEvening;
		}

		return getString(welMsgId, userName);
	}

	private String getDate() {
		Locale systemLocale = Resources.getSystem().getConfiguration().locale;
		// Only the system language is kept and the country part is dropped, so the date uses that
		// language's default conventions.
		Locale currentLocale = new Locale.Builder().setLanguageTag(systemLocale.getLanguage()).build();
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, currentLocale);
		return dateFormat.format(new Date());
	}
}
