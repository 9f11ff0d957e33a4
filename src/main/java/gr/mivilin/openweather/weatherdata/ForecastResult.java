/*
 * Gson model of a forecast response: the JSON array named list fills weatherDataList, which stays
 * an empty ArrayList when that key is absent.
 */
package gr.mivilin.openweather.weatherdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ForecastResult {

    @SuppressWarnings("Unused")
    @Expose
    @SerializedName("list")
    private ArrayList<WeatherData> weatherDataList = new ArrayList<>();

    public ArrayList<WeatherData> getWeatherDataList() {
        return weatherDataList;
    }
}
