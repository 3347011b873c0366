package androidx.lifecycle;

public final class g0_2 {

    public static e0_2 a(f0_2.b_2 factory, Class modelClass) {
        w2.i_2.e(modelClass, "modelClass");
        // Always throws; the overload that takes extras must be used instead.
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    public static e0_2 b(f0_2.b_2 factory, Class modelClass, f0.a_2 extras) {
        w2.i_2.e(modelClass, "modelClass");
        w2.i_2.e(extras, "extras");
        // extras is only null-checked; creation passes just the class to factory.a.
        return factory.a(modelClass);
    }

    static {
        f0_2.b_2.a_2 companion = f0_2.b_2.a;
    }
}
