/*
 * Shows the simple visit layout, titled from the optional "simple_visit_title" extra, and closes
 * with result code 2 on Back.
 */
package gr.mivilin.merchandize;

import android.os.Bundle;

import gr.mivilin.actionbarlibrary.core.CheckIfCrashedActivity;

public class SimpleVisitFragmentActivity extends CheckIfCrashedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_visit_fragment_activity);

        Bundle extras = activityContext.getIntent().getExtras();
        if (extras != null) {
            String title = extras.getString("simple_visit_title");
            // A missing extra or title keeps the current title.
            if (title != null)
                setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns result code 2 instead of running the default back handling.
        setResult(2);
        finish();
    }
}
