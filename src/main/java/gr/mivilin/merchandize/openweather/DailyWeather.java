package gr.mivilin.merchandize.openweather;

import java.util.ArrayList;

import gr.mivilin.openweather.weatherdata.WeatherData;

/**
 * The forecast entries of one day, with the day as it is shown.
 */
public class DailyWeather {

    private String date;
    private ArrayList<WeatherData> weatherData;

    public DailyWeather(String date, ArrayList<WeatherData> weatherData) {
        this.date = date;
        this.weatherData = weatherData;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<WeatherData> getWeatherData() {
        return weatherData;
    }
}
