package app.util;

import android.os.AsyncTask;

import d2.e_2;

public class BackgroundTasks {

    public static void runInBackground(final e_2 call) {
        // Runs on AsyncTask's shared serial executor, so queued calls run one after another.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                call.d();
            }
        });
    }
}
