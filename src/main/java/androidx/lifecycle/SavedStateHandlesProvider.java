package androidx.lifecycle;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Saves the state of each handle as a separate bundle under its key and hands restored state back
 * by key.
 */
public final class SavedStateHandlesProvider implements SavedStateRegistry.SavedStateProvider {

    private final Lazy viewModel;
    private final SavedStateRegistry savedStateRegistry;
    private Bundle restoredState;
    private boolean restored;

    public SavedStateHandlesProvider(SavedStateRegistry savedStateRegistry,
                                     ViewModelStoreOwner viewModelStoreOwner) {
        Intrinsics.checkNotNullParameter(savedStateRegistry, "savedStateRegistry");
        Intrinsics.checkNotNullParameter(viewModelStoreOwner, "viewModelStoreOwner");
        this.savedStateRegistry = savedStateRegistry;
        this.viewModel = LazyKt.lazy(new ViewModelLookup(viewModelStoreOwner));
    }

    @Override
    public Bundle saveState() {
        Bundle result = new Bundle();
        Bundle bundle = this.restoredState;
        if (bundle != null) {
            result.putAll(bundle);
        }
        // Current handle state overrides restored entries with the same key; empty bundles are
        // skipped.
        for (Map.Entry<String, SavedStateHandle> entry : getViewModel().getHandles().entrySet()) {
            String key = entry.getKey();
            Bundle state = entry.getValue().savedStateProvider().saveState();
            if (!Intrinsics.areEqual(state, Bundle.EMPTY)) {
                result.putBundle(key, state);
            }
        }
        // Clearing the flag makes the next performRestore() read from the registry again.
        this.restored = false;
        return result;
    }

    // Returns the restored state stored under key and removes it
    public final Bundle consumeRestoredStateForKey(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Restored state is loaded before the lookup.
        performRestore();
        Bundle bundle = null;
        Bundle restored = this.restoredState;
        if (restored != null) {
            bundle = restored.getBundle(key);
        }
        Bundle current = this.restoredState;
        if (current != null) {
            current.remove(key);
        }
        Bundle remaining = this.restoredState;
        boolean hasEntries = false;
        if (remaining != null && !remaining.isEmpty()) {
            hasEntries = true;
        }
        // Once every key has been taken, the bundle is dropped, so later lookups return null.
        if (!hasEntries) {
            this.restoredState = null;
        }
        return bundle;
    }

    public final void performRestore() {
        if (!this.restored) {
            this.restoredState = this.savedStateRegistry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider");
            this.restored = true;
            // Calling getViewModel() here creates the value before any restored state is handed
            // out.
            getViewModel();
        }
    }

    private final SavedStateHandlesVM getViewModel() {
        return (SavedStateHandlesVM) this.viewModel.getValue();
    }

    static final class ViewModelLookup extends Lambda<SavedStateHandlesVM>
            implements Function0<SavedStateHandlesVM> {

        final ViewModelStoreOwner viewModelStoreOwner;

        ViewModelLookup(ViewModelStoreOwner owner) {
            super(0);
            this.viewModelStoreOwner = owner;
        }

        @Override
        public final SavedStateHandlesVM invoke() {
            // Uses the owner captured at construction; each call to invoke() repeats the lookup.
            return SavedStateHandleSupport.getSavedStateHandlesVM(this.viewModelStoreOwner);
        }
    }
}
