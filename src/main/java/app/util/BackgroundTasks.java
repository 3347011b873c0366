/*
 * Cancels an OkHttp call on an AsyncTask background thread, so the calling thread never runs
 * cancel itself.
 */
package app.util;

import android.os.AsyncTask;

import com.squareup.okhttp.Call;

public class BackgroundTasks {

    public static void cancelInBackground(final Call call) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                call.cancel();
            }
        });
    }
}
