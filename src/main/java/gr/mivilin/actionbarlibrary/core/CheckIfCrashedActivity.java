/*
 * Activity that switches to the dark theme when the configuration's theme value is 0, applying it
 * before super.onCreate so the views it creates use it.
 */
package gr.mivilin.actionbarlibrary.core;

import android.os.Bundle;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.R;

public class CheckIfCrashedActivity extends CustomFragmentActivity  {
    private final Configuration mConfiguration = Configuration.newInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (mConfiguration.getTheme() == 0)
            setTheme(R.style.PocketBizDarkTheme);
        super.onCreate(savedInstanceState);
    }
}
