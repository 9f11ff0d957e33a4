package gr.mivilin.actionbarlibrary.core;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.LocaleHelper;
import gr.mivilin.merchandize.R;

/**
 * Platform ListActivity that takes the saved locale and the theme chosen in the configuration,
 * like the other base activities.
 */
public class ThemeListActivity extends ListActivity {
	private final Configuration mConfiguration = Configuration.newInstance();

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it applies; theme 0 selects the dark theme.
		if (mConfiguration.getTheme() == 0)
			setTheme(R.style.PocketBizDarkTheme);
		super.onCreate(savedInstanceState);
	}
}
