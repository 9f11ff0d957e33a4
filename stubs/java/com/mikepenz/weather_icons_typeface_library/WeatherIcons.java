/*
 * Stand-in for com.mikepenz.weather_icons_typeface_library.WeatherIcons (the Weather Icons typeface of
 * Android-Iconics, not served by any registry): an Iconics typeface with prefix "wic" holding the weather
 * icons the app names. Its font, fonts/weather-icons-v2.0.10.ttf in the assets, is a copy of DejaVu Sans
 * Mono, so each icon is that font's Unicode weather symbol (sun, moon, cloud, umbrella, snowflake...).
 */
package com.mikepenz.weather_icons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class WeatherIcons implements ITypeface {
    private static final String TTF_FILE = "weather-icons-v2.0.10.ttf";
    private static Typeface typeface = null;
    private static HashMap<String, Character> mChars;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (mChars == null) {
            HashMap<String, Character> aChars = new HashMap<>();
            for (Icon v : Icon.values()) {
                aChars.put(v.name(), v.character);
            }
            mChars = aChars;
        }
        return mChars;
    }

    @Override
    public String getMappingPrefix() {
        return "wic";
    }

    @Override
    public String getFontName() {
        return "Weather Icons";
    }

    @Override
    public String getVersion() {
        return "2.0.10";
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> icons = new LinkedList<>();
        for (Icon value : Icon.values()) {
            icons.add(value.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "Erik Flowers";
    }

    @Override
    public String getUrl() {
        return "http://weathericons.io/";
    }

    @Override
    public String getDescription() {
        return "Weather Icons";
    }

    @Override
    public String getLicense() {
        return "SIL OFL 1.1";
    }

    @Override
    public String getLicenseUrl() {
        return "http://scripts.sil.org/OFL";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        wic_day_sunny('\u2600'),
        wic_night_clear('\u263e'),
        wic_day_cloudy('\u2601'),
        wic_night_alt_cloudy('\u2601'),
        wic_day_cloudy_high('\u2601'),
        wic_night_alt_cloudy_high('\u2601'),
        wic_night_alt_partly_cloudy('\u263d'),
        wic_day_showers('\u2602'),
        wic_night_showers('\u2602'),
        wic_day_rain('\u2614'),
        wic_night_rain('\u2614'),
        wic_day_thunderstorm('\u2608'),
        wic_night_thunderstorm('\u2608'),
        wic_day_snow('\u2744'),
        wic_night_snow('\u2744'),
        wic_fog('\u224b'),
        wic_night_fog('\u224b'),
        wic_na('\u2205');

        char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public String getName() {
            return name();
        }

        // remember the typeface so we can use it later
        private static ITypeface typeface;

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new WeatherIcons();
            }
            return typeface;
        }
    }
}
