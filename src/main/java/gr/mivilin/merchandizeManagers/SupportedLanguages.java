/*
 * Maps between integer language ids and language code strings in both directions using switches,
 * falling back to the system setting for any value without a case. The Language annotation is kept
 * only in source and marks ints that hold one of these ids.
 */
package gr.mivilin.merchandizeManagers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SupportedLanguages {

	/**
	 * Ids 0 to 9, with 0 meaning follow the device language.
	 */
	public static final int SYSTEM_LANGUAGE = 0;
	public static final int ENGLISH = 1;
	public static final int GREEK = 2;
	public static final int POLISH = 3;
	public static final int ROMANIAN = 4;
	public static final int BULGARIAN = 5;
	public static final int HUNGARIAN = 6;
	public static final int RUSSIAN = 7;
	public static final int FRENCH = 8;
	public static final int GERMAN = 9;

	public static final String SYSTEM = "system";
	public static final String EN = "en";
	/**
	 * GREEK maps to the code "el", not to the constant's name.
	 */
	public static final String GR = "el";
	public static final String PL = "pl";
	public static final String HU = "hu";
	public static final String RO = "ro";
	public static final String BG = "bg";
	public static final String RU = "ru";
	public static final String FR = "fr";
	public static final String DE = "de";
	
    @Retention(RetentionPolicy.SOURCE)
    public @interface Language {}
    
    /**
     * Static; a null argument throws NullPointerException because Java's switch on a String
     * rejects null. Unknown codes such as "es", and "system" itself, return SYSTEM_LANGUAGE (0).
     */
    public static @Language int getLanguage(String language) {		
		@Language
		int lang = SYSTEM_LANGUAGE;
		switch (language) {
			case EN:
				lang = ENGLISH;
				break;
			case GR:
				lang = GREEK;
				break;
			case RO:
				lang = ROMANIAN;
				break;
			case PL:
				lang = POLISH;
				break;
			case BG:
				lang = BULGARIAN;
				break;
			case HU:
				lang = HUNGARIAN;
				break;
			case RU:
				lang = RUSSIAN;
				break;
			case FR:
				lang = FRENCH;
				break;
			case DE:
				lang = GERMAN;
				break;
		}
		
		return lang;
    }
    
	/**
	 * Instance method, so unlike the static overload it needs an object; 0 or an id without a
	 * case, such as 12, returns "system".
	 */
	public String getLanguage(int language) {		
		String lang = SYSTEM;
		switch (language) {
			case ENGLISH:
				lang = EN;
				break;
			case GREEK:
				lang = GR;
				break;
			case ROMANIAN:
				lang = RO;
				break;
			case POLISH:
				lang = PL;
				break;
			case BULGARIAN:
				lang = BG;
				break;
			case HUNGARIAN:
				lang = HU;
				break;
			case RUSSIAN:
				lang = RU;
				break;
			case FRENCH:
				lang = FR;
				break;
			case GERMAN:
				lang = DE;
				break;
		}
		
		return lang;
    }
}
