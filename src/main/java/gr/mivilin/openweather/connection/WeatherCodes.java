/*
 * Turns codes from weather data into display resources: getIcon maps an icon code string to a
 * glyph of the WeatherIcons typeface, and getMainDescription maps a numeric condition id to an
 * Android string resource id. Both methods are static, share no state and can be called in any
 * order. Each is a plain switch over exact values with a default branch, so unknown input yields a
 * fallback rather than an error. The only input that throws is a null icon code.
 */
package gr.mivilin.openweather.connection;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.weather_icons_typeface_library.WeatherIcons;

import gr.mivilin.siebenextrasutilities.R;

public class WeatherCodes {

    /**
     * Codes are two digits plus d or n, and each digit pair has a day branch and a night branch,
     * e.g. "10d" gives wic_day_rain and "10n" gives wic_night_rain. Matching is exact and case
     * sensitive, so "10D" or " 10d" falls to the default. A null code throws NullPointerException,
     * because a Java switch on a String dereferences it.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static IIcon getIcon(String iconCode) {
        IIcon icon;
        // Every branch assigns icon before its break, which keeps the local definitely assigned at
        // the return; a new case that skips the assignment will not compile.
        switch (iconCode) {
            case "01d":
                icon = WeatherIcons.Icon.wic_day_sunny;
                break;
            case "01n":
                icon = WeatherIcons.Icon.wic_night_clear;
                break;
            case "02d":
                icon = WeatherIcons.Icon.wic_day_cloudy;
                break;
            case "02n":
                icon = WeatherIcons.Icon.wic_night_alt_cloudy;
                break;
            case "03d":
                icon = WeatherIcons.Icon.wic_day_cloudy_high;
                break;
            case "03n":
                icon = WeatherIcons.Icon.wic_night_alt_cloudy_high;
                break;
            // 04d shares the wic_day_cloudy glyph with 02d, while 04n and 02n get different night
            // glyphs, so day and night pairs are not always parallel.
            case "04d":
                icon = WeatherIcons.Icon.wic_day_cloudy;
                break;
            case "04n":
                icon = WeatherIcons.Icon.wic_night_alt_partly_cloudy;
                break;
            case "09d":
                icon = WeatherIcons.Icon.wic_day_showers;
                break;
            case "09n":
                icon = WeatherIcons.Icon.wic_night_showers;
                break;
            case "10d":
                icon = WeatherIcons.Icon.wic_day_rain;
                break;
            case "10n":
                icon = WeatherIcons.Icon.wic_night_rain;
                break;
            case "11d":
                icon = WeatherIcons.Icon.wic_day_thunderstorm;
                break;
            case "11n":
                icon = WeatherIcons.Icon.wic_night_thunderstorm;
                break;
            case "13d":
                icon = WeatherIcons.Icon.wic_day_snow;
                break;
            case "13n":
                icon = WeatherIcons.Icon.wic_night_snow;
                break;
            // The day fog code uses the generic wic_fog glyph, and the night one uses a
            // night-specific glyph.
            case "50d":
                icon = WeatherIcons.Icon.wic_fog;
                break;
            case "50n":
                icon = WeatherIcons.Icon.wic_night_fog;
                break;
            // Any other non-null string yields wic_na, so the result is never null.
            default:
                icon = WeatherIcons.Icon.wic_na;
                break;
        }
        return icon;
    }

    /**
     * Returns a resource id from R.string, not text; to show it the caller resolves it against a
     * Context, e.g. with getString. The listed ids fall into groups by their hundreds digit: 2xx
     * give thunderstorm, 3xx drizzle, 5xx rain, 6xx snow, and 8xx clear sky or clouds, while the
     * 7xx ids are split further. Only listed values match, so a neighbour such as 203 or 505 falls
     * to the default.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static int getMainDescription(int weatherId) {
        int mainDescriptionId;
        // Cases are single values, not ranges; e.g. 501 matches its own case and returns
        // open_weather_main_rain.
        switch (weatherId) {
            // All ten listed 2xx ids return the same thunderstorm string, so the finer detail in
            // the id is not kept.
            case 200:
                mainDescriptionId = R.string.open_weather_main_thunderstorm;
                break;
            case 201:
                mainDescriptionId = R.string.open_weather_main_thunderstorm;
                break;
            case 202:
                mainDescriptionId = R.string.open_weather_main_thunderstorm;
                break;
            case 210:
                mainDescriptionId = R.string.open_weather_main_thunderstorm;
                break;
            case 211:
                mainDescriptionId = R.string.open_weather_main_thunderstorm;
                break;
            case 212:
                mainDescriptionId = R.string.open_weather_main_thunderstorm;
                break;
            case 221:
                mainDescriptionId = R.string.open_weather_main_thunderstorm;
                break;
            case 230:
                mainDescriptionId = R.string.open_weather_main_thunderstorm;
                break;
            case 231:
                mainDescriptionId = R.string.open_weather_main_thunderstorm;
                break;
            case 232:
                mainDescriptionId = R.string.open_weather_main_thunderstorm;
                break;
            // The nine listed 3xx ids all give the drizzle string.
            case 300:
                mainDescriptionId = R.string.open_weather_main_drizzle;
                break;
            case 301:
                mainDescriptionId = R.string.open_weather_main_drizzle;
                break;
            case 302:
                mainDescriptionId = R.string.open_weather_main_drizzle;
                break;
            case 310:
                mainDescriptionId = R.string.open_weather_main_drizzle;
                break;
            case 311:
                mainDescriptionId = R.string.open_weather_main_drizzle;
                break;
            case 312:
                mainDescriptionId = R.string.open_weather_main_drizzle;
                break;
            case 313:
                mainDescriptionId = R.string.open_weather_main_drizzle;
                break;
            case 314:
                mainDescriptionId = R.string.open_weather_main_drizzle;
                break;
            case 321:
                mainDescriptionId = R.string.open_weather_main_drizzle;
                break;
            // The ten listed 5xx ids, from 500 to 531, all return the same rain string.
            case 500:
                mainDescriptionId = R.string.open_weather_main_rain;
                break;
            case 501:
                mainDescriptionId = R.string.open_weather_main_rain;
                break;
            case 502:
                mainDescriptionId = R.string.open_weather_main_rain;
                break;
            case 503:
                mainDescriptionId = R.string.open_weather_main_rain;
                break;
            case 504:
                mainDescriptionId = R.string.open_weather_main_rain;
                break;
            case 511:
                mainDescriptionId = R.string.open_weather_main_rain;
                break;
            case 520:
                mainDescriptionId = R.string.open_weather_main_rain;
                break;
            case 521:
                mainDescriptionId = R.string.open_weather_main_rain;
                break;
            case 522:
                mainDescriptionId = R.string.open_weather_main_rain;
                break;
            case 531:
                mainDescriptionId = R.string.open_weather_main_rain;
                break;
            case 600:
                mainDescriptionId = R.string.open_weather_main_snow;
                break;
            case 601:
                mainDescriptionId = R.string.open_weather_main_snow;
                break;
            case 602:
                mainDescriptionId = R.string.open_weather_main_snow;
                break;
            case 611:
                mainDescriptionId = R.string.open_weather_main_snow;
                break;
            case 612:
                mainDescriptionId = R.string.open_weather_main_snow;
                break;
            case 613:
                mainDescriptionId = R.string.open_weather_main_snow;
                break;
            case 615:
                mainDescriptionId = R.string.open_weather_main_snow;
                break;
            case 616:
                mainDescriptionId = R.string.open_weather_main_snow;
                break;
            case 620:
                mainDescriptionId = R.string.open_weather_main_snow;
                break;
            case 621:
                mainDescriptionId = R.string.open_weather_main_snow;
                break;
            case 622:
                mainDescriptionId = R.string.open_weather_main_snow;
                break;
            // The 7xx block is mixed: 701, 711, 721, 741 and 771 give fog, 731 and 761 give dust,
            // 751 and 762 give sand, and 781 gives tornado.
            case 701:
                mainDescriptionId = R.string.open_weather_main_fog;
                break;
            case 711:
                mainDescriptionId = R.string.open_weather_main_fog;
                break;
            case 721:
                mainDescriptionId = R.string.open_weather_main_fog;
                break;
            case 731:
                mainDescriptionId = R.string.open_weather_main_dust;
                break;
            case 741:
                mainDescriptionId = R.string.open_weather_main_fog;
                break;
            case 751:
                mainDescriptionId = R.string.open_weather_main_sand;
                break;
            case 761:
                mainDescriptionId = R.string.open_weather_main_dust;
                break;
            case 762:
                mainDescriptionId = R.string.open_weather_main_sand;
                break;
            case 771:
                mainDescriptionId = R.string.open_weather_main_fog;
                break;
            case 781:
                mainDescriptionId = R.string.open_weather_main_tornado;
                break;
            // 800 alone gives clear sky; 801 through 804 all give clouds.
            case 800:
                mainDescriptionId = R.string.open_weather_main_clear_sky;
                break;
            case 801:
                mainDescriptionId = R.string.open_weather_main_clouds;
                break;
            case 802:
                mainDescriptionId = R.string.open_weather_main_clouds;
                break;
            case 803:
                mainDescriptionId = R.string.open_weather_main_clouds;
                break;
            case 804:
                mainDescriptionId = R.string.open_weather_main_clouds;
                break;
            // Any unlisted id, including 0 and negative values, gives open_weather_not_available,
            // so the method never throws and always returns one of the R.string constants named
            // here.
            default:
                mainDescriptionId = R.string.open_weather_not_available;
                break;
        }
        return mainDescriptionId;
    }
}
