package gr.mivilin.openweather.weatherdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of the forecast "list": its time text (yyyy-MM-dd HH:mm:ss), temperature and weather.
 */
public class WeatherData {

    @Expose
    @SerializedName("dt_txt")
    private String dateTimeText;

    @Expose
    @SerializedName("main")
    private Main main;

    @Expose
    @SerializedName("weather")
    private List<Weather> weather;

    public String getDateTimeText() {
        return dateTimeText;
    }

    public Main getMain() {
        return main;
    }

    public List<Weather> getWeather() {
        return weather;
    }
}
