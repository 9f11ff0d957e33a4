/*
 * Base activity that picks the dark theme from the configuration, offers a full exit that logs out
 * and kills the process, and sets a tinted font icon on the action bar.
 */
package gr.mivilin.actionbarlibrary.core;

import android.os.Bundle;

import com.mikepenz.iconics.IconicsDrawable;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.logout.LogoutProcess;

public abstract class AbstractCheckIfCrashedActivity extends AbstractActivity {
    private Configuration mConfiguration = Configuration.newInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate so the views created afterwards use it; a theme
        // value of 0 selects the dark style.
        if (mConfiguration.getTheme() == 0)
            setTheme(R.style.PocketBizDarkTheme);

        super.onCreate(savedInstanceState);
    }

    public void exit(boolean isLogout) {
        new LogoutProcess().exit(isLogout);
        finishAffinity();
        // finishAffinity finishes this activity and those below it with the same affinity before
        // the process is killed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected void setActionBarIcon(String icon) {
        // Returns early when the current theme gives no action bar.
        if (getActionBar() == null)
            return;
        IconicsDrawable iconicsDrawable = new IconicsDrawable(this, icon)
                .sizeDp(34)
                .paddingDp(2)
                .color(getResources().getColor(R.color.DarkBlue));

        getActionBar().setIcon(iconicsDrawable);
    }

}
