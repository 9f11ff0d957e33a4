package gr.mivilin.actionbarlibrary.core;

import android.os.Bundle;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.ActivityCallingWebService;
import gr.mivilin.merchandize.R;

/**
 * Base of the screens built on ActivityCallingWebService (progress dialog, dialogs 1 to 3,
 * permissions) that also take the theme chosen in the configuration.
 */
public class ThemeActivity extends ActivityCallingWebService {
    private final Configuration mConfiguration = Configuration.newInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it applies; theme 0 selects the dark theme.
        if (mConfiguration.getTheme() == 0)
            setTheme(R.style.PocketBizDarkTheme);
        super.onCreate(savedInstanceState);
    }
}
