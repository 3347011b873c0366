package androidx.lifecycle;

final class a0_2$a extends w2.j_2 implements v2.a_2<b0_2> {

    final j0_2 val$f;

    a0_2$a(j0_2 owner) {
        super(0);
        this.val$f = owner;
    }

    @Override
    public final b0_2 a() {
        // Uses the owner captured at construction; each call to a() repeats the lookup.
        return z_2.e(this.val$f);
    }
}
