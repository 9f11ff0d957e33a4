package gr.mivilin.yammer.ui.activities;

import static gr.mivilin.yammer.PreferencesIdentifiers.PREFS_YAMMER_SLMID;
import static gr.mivilin.yammer.PreferencesIdentifiers.PREFS_YAMMER_TOKEN;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gr.mivilin.session.SessionParamsProvider;

/**
 * Shows the page of the intent's data: the Yammer login (OAuth, response_type=token) or a
 * message's web page. When the login redirects with "access_token" in the fragment (or the query)
 * of the address, the token is kept for the current salesman and the activity returns RESULT_OK.
 */
public class YammerWebViewActivity extends Activity {

	private static final String ACCESS_TOKEN = "access_token";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				String token = getAccessToken(url);
				if (token != null) {
					view.stopLoading();
					saveToken(token);
					setResult(RESULT_OK);
					finish();
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		setContentView(webView);

		setResult(RESULT_CANCELED);
		webView.loadUrl(getIntent().getDataString());
	}

	private String getAccessToken(String url) {
		Uri uri = Uri.parse(url);
		String token = uri.getQueryParameter(ACCESS_TOKEN);
		if (token == null && uri.getFragment() != null) {
			// The fragment is read as a query string: access_token=...&token_type=...
			token = Uri.parse("?" + uri.getFragment()).getQueryParameter(ACCESS_TOKEN);
		}
		return token;
	}

	private void saveToken(String token) {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putString(PREFS_YAMMER_TOKEN, token)
				.putString(PREFS_YAMMER_SLMID, SessionParamsProvider.provide().getCurrentSlm().getSlmid())
				.commit();
	}
}
