package helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tasks on the main thread after a delay, one pending task per key.
 */
public class DelayedTask {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> pending = new HashMap<>();

    /**
     * Runs the task once after delayMillis. A call with the same key while a task is still
     * pending replaces that task and starts the delay again.
     */
    public static void throttle(final String key, float delayMillis, final Runnable task) {
        Runnable previous = pending.remove(key);
        if (previous != null) {
            handler.removeCallbacks(previous);
        }

        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                pending.remove(key);
                task.run();
            }
        };
        pending.put(key, wrapper);
        handler.postDelayed(wrapper, (long) delayMillis);
    }
}
