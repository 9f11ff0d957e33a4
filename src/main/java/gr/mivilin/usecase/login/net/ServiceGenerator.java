package gr.mivilin.usecase.login.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit services of the Login.
 */
public class ServiceGenerator
{
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        return createService(serviceClass, baseUrl, null);
    }

    /**
     * @param authorizationHeader when not null, it is sent as the Authorization header of every request of the service
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl, final String authorizationHeader) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        if (authorizationHeader != null) {
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .header("Authorization", authorizationHeader)
                            .build();
                    return chain.proceed(request);
                }
            });
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        return retrofit.create(serviceClass);
    }
}
