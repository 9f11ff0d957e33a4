/*
 * Retrofit GET to the relative path forecast, sending lat and lon query parameters and parsing the
 * body as ForecastResult.
 */
package gr.mivilin.openweather.connection;

import gr.mivilin.openweather.weatherdata.ForecastResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RestAPI {

    @GET("forecast")
    Call<ForecastResult> fetchForecastByCoordinates(@Query("lat") double latitude, @Query("lon") double longitude);
}
