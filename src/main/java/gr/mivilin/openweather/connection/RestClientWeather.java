package gr.mivilin.openweather.connection;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The client of the OpenWeatherMap forecast service. Every request carries the API key of the
 * configuration (appid) and asks for metric units, since the temperatures are shown as they come.
 */
public class RestClientWeather {

    private static final String BASE_URL = "https://api.openweathermap.org/data/2.5/";

    private static RestClientWeather instance;

    private final RestAPI mApi;
    private String mApiKey;

    private RestClientWeather() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        HttpUrl url = request.url().newBuilder()
                                .addQueryParameter("appid", mApiKey)
                                .addQueryParameter("units", "metric")
                                .build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        mApi = retrofit.create(RestAPI.class);
    }

    public static synchronized RestClientWeather getInstance() {
        if (instance == null)
            instance = new RestClientWeather();
        return instance;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public RestAPI getApi() {
        return mApi;
    }
}
