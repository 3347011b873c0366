/*
 * Provides one shared Otto event bus whose post hands every event to a main-looper Handler, so
 * subscribers receive events on the Android main thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class MainThreadBus extends Bus {

    private static final MainThreadBus instance = new MainThreadBus();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadBus() {
        // ANY turns off Otto's own thread check, because post moves delivery to the main thread
        // itself.
        super(ThreadEnforcer.ANY);
    }

    public static MainThreadBus getInstance() {
        return instance;
    }

    public void post(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Calls Bus.post directly, because calling this.post here would queue the same
                // event again and again.
                MainThreadBus.super.post(event);
            }
        });
    }
}
