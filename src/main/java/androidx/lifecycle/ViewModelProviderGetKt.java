package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelProviderGetKt {

    public static final CreationExtras defaultCreationExtras(ViewModelStoreOwner owner) {
        CreationExtras creationExtras;
        Intrinsics.checkNotNullParameter(owner, "owner");
        // Owners of type HasDefaultViewModelProviderFactory provide their own creation extras; all
        // others get the shared default.
        if (owner instanceof HasDefaultViewModelProviderFactory) {
            creationExtras =
                    ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelCreationExtras();
            Intrinsics.checkNotNullExpressionValue(creationExtras, "{\n        owner.defaultV…ModelCreationExtras\n    }");
        } else {
            creationExtras = CreationExtras.Empty.INSTANCE;
        }
        return creationExtras;
    }
}
