package gr.mivilin.openweather.connection;

import java.io.IOException;

import gr.mivilin.configuration.Configuration;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The client of the OpenWeatherMap forecast service, at the address the configuration gives
 * beside the API key. Every request carries the key (appid) and asks for metric units, since the
 * temperatures are shown as they come.
 */
public class RestClientWeather {

    private static RestClientWeather instance;

    private final OkHttpClient mClient;
    private String mApiKey;

    private RestClientWeather() {
        mClient = new OkHttpClient.Builder()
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
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Configuration.newInstance().getWeatherApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(mClient)
                .build();
        return retrofit.create(RestAPI.class);
    }
}
