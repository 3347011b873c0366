package androidx.lifecycle;

public final class h0_2 {

    public static final f0.a_2 a(j0_2 owner) {
        f0.a_2 creationExtras;
        w2.i_2.e(owner, "owner");
        // Owners of type i_2 provide their own creation extras; all others get the shared default.
        if (owner instanceof i_2) {
            creationExtras = ((i_2) owner).getDefaultViewModelCreationExtras();
            w2.i_2.d(creationExtras, "{\n        owner.defaultV…ModelCreationExtras\n    }");
        } else {
            creationExtras = f0.a_2.a_3.b;
        }
        return creationExtras;
    }
}
