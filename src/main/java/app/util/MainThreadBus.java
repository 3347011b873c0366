package app.util;

import android.os.Handler;
import android.os.Looper;

import j2.i_2;

public class MainThreadBus extends j2.b_2 {

    /**
     * One instance for the whole process; post may be called from any thread.
     */
    private static final MainThreadBus instance = new MainThreadBus();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadBus() {
        super(i_2.a);
    }

    public static MainThreadBus getInstance() {
        return instance;
    }

    public void post(final Object event) {
        // Delivery is queued on the main looper, so post returns before handlers run, even on the
        // main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadBus.this.i(event);
            }
        });
    }
}
