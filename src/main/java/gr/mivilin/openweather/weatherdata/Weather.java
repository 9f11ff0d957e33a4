/*
 * Gson model of one weather entry, reading its numeric id and icon string; both stay null when
 * their keys are absent.
 */
package gr.mivilin.openweather.weatherdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Weather {

    @SuppressWarnings("Unused")
    @Expose
    @SerializedName("id")
    private Integer id;

    @SuppressWarnings("Unused")
    @Expose
    @SerializedName("icon")
    private String icon;

    public Integer getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }
}
