package gr.mivilin.merchandize.net;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that separates the successful (HTTP 2xx) responses from every kind of failure.
 * A failure is reported with a message: the error body of the response, or the message of the throwable.
 *
 * @param <T> Type of the response body
 */
public abstract class SiebenRetrofitCallback<T> implements Callback<T> {

    public abstract void onSuccessfulResponse(Response<T> response);

    public abstract void onFailure(String msg);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccessfulResponse(response);
        } else {
            String message;
            try {
                message = response.errorBody() != null ? response.errorBody().string() : response.message();
            } catch (IOException e) {
                message = e.getMessage();
            }
            onFailure(message);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(t.getMessage());
    }
}
