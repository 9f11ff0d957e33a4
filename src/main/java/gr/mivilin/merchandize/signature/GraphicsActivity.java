package gr.mivilin.merchandize.signature;

import android.app.Activity;
import android.content.Context;

import gr.mivilin.merchandize.LocaleHelper;

/**
 * Plain platform activity under the signature screens, which draw into their own views and keep
 * their own progress dialog and message dialogs. Only the saved locale is applied here; the
 * screens set the theme themselves.
 */
public class GraphicsActivity extends Activity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}
}
