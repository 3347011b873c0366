package androidx.lifecycle;

import android.os.Bundle;

import java.util.Map;

/**
 * Saves the state of each handle as a separate bundle under its key and hands restored state back
 * by key.
 */
public final class a0_2 implements j0.c_2.c_3 {

    private final l2.d_2 d;
    private final j0.c_2 a;
    private Bundle c;
    private boolean b;

    public a0_2(j0.c_2 savedStateRegistry, j0_2 viewModelStoreOwner) {
        w2.i_2.e(savedStateRegistry, "savedStateRegistry");
        w2.i_2.e(viewModelStoreOwner, "viewModelStoreOwner");
        this.a = savedStateRegistry;
        this.d = l2.e_2.a(new a0_2$a(viewModelStoreOwner));
    }

    @Override
    public Bundle a() {
        Bundle result = new Bundle();
        Bundle bundle = this.c;
        if (bundle != null) {
            result.putAll(bundle);
        }
        // Current handle state overrides restored entries with the same key; empty bundles are
        // skipped.
        for (Map.Entry<String, y_2> entry : c().f().entrySet()) {
            String key = entry.getKey();
            Bundle state = entry.getValue().d().a();
            if (!w2.i_2.a(state, Bundle.EMPTY)) {
                result.putBundle(key, state);
            }
        }
        // Clearing the flag makes the next d() read from the registry again.
        this.b = false;
        return result;
    }

    // Returns the restored state stored under key and removes it
    public final Bundle b(String key) {
        w2.i_2.e(key, "key");
        // Restored state is loaded before the lookup.
        d();
        Bundle bundle = null;
        Bundle restored = this.c;
        if (restored != null) {
            bundle = restored.getBundle(key);
        }
        Bundle current = this.c;
        if (current != null) {
            current.remove(key);
        }
        Bundle remaining = this.c;
        boolean hasEntries = false;
        if (remaining != null && !remaining.isEmpty()) {
            hasEntries = true;
        }
        // Once every key has been taken, the bundle is dropped, so later lookups return null.
        if (!hasEntries) {
            this.c = null;
        }
        return bundle;
    }

    public final void d() {
        if (!this.b) {
            this.c = this.a.b("androidx.lifecycle.internal.SavedStateHandlesProvider");
            this.b = true;
            // Calling c() here creates the value before any restored state is handed out.
            c();
        }
    }

    private final b0_2 c() {
        return (b0_2) this.d.getValue();
    }
}
