package gr.mivilin.merchandize;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.merchandizeManagers.SupportedLanguages;

import java.util.Locale;

/**
 * Applies the language chosen in the preferences ("system" = the language of the device) to a context.
 */
public class LocaleHelper {

	/**
	 * @return a context of the base context whose resources use the chosen language.
	 */
	public static Context onAttach(Context context) {
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(getLocale());
		return context.createConfigurationContext(configuration);
	}

	/**
	 * @return the locale of the chosen language.
	 */
	public static Locale getLocale() {
		String language = SharedPreferencesManager.getInstance().getSelectedLanguage();
		if (SupportedLanguages.getLanguage(language) == SupportedLanguages.SYSTEM_LANGUAGE) {
			return Resources.getSystem().getConfiguration().getLocales().get(0);
		}
		return new Locale(language);
	}
}
