package app.api;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OkHttp callback that reads the reply as a JSON object. The reply is read on OkHttp's thread
 * and handed to the main thread: onSuccess for a 2xx reply, onFailure for a network error, a
 * non-2xx reply or a body that is not JSON. Both do nothing unless overridden.
 */
public abstract class JsonResponseCallback implements Callback
{
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The call this callback was enqueued with, set by WatchvilleApiClient.
     */
    Call call;

    /**
     * A 2xx reply; an empty body reads as an empty object. Runs on the main thread.
     */
    public void onSuccess(Response response, JSONObject json)
    {
    }

    /**
     * A network error or a failed reply. Runs on the main thread when the call was made through
     * WatchvilleApiClient.
     */
    @Override
    public void onFailure(Request request, IOException exception)
    {
    }

    @Override
    public void onResponse(Response response)
    {
        Request request = response.request();
        try
        {
            String body = response.body().string();
            if (!response.isSuccessful())
            {
                throw new IOException("HTTP " + response.code() + " from " + request.urlString());
            }

            deliver(request, response, body.trim().isEmpty() ? new JSONObject() : new JSONObject(body), null);
        }
        catch (IOException | JSONException e)
        {
            deliver(request, response, null, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    /**
     * Hands the outcome to the main thread, unless the call has been cancelled by then.
     */
    void deliver(final Request request, final Response response, final JSONObject json, final IOException error)
    {
        MAIN.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (call != null && call.isCanceled()) return;

                if (error != null)
                {
                    onFailure(request, error);
                }
                else
                {
                    onSuccess(response, json);
                }
            }
        });
    }
}
