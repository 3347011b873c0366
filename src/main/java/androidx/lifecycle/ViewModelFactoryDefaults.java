package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactoryDefaults {

    public static ViewModel create(ViewModelProvider.Factory factory, Class modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // Always throws; the overload that takes extras must be used instead.
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    public static ViewModel create(ViewModelProvider.Factory factory, Class modelClass,
                                   CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        // extras is only null-checked; creation passes just the class to factory.create.
        return factory.create(modelClass);
    }

    static {
        ViewModelProvider.Factory.Companion companion = ViewModelProvider.Factory.Companion;
    }
}
