/*
 * Gson model exposing the JSON temp number; getTemp returns null when the key is absent.
 */
package gr.mivilin.openweather.weatherdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Main {

    @SuppressWarnings("Unused")
    @Expose
    @SerializedName("temp")
    private Double temp;

    public Double getTemp() {
        return temp;
    }
}
