package splc.util;

/**
 * Immutable pair. The fields are public, so callers read a and b directly.
 */
public final class Tuple<A, B> {
    public final A a;
    public final B b;

    private Tuple(final A a, final B b) {
        this.a = a;
        this.b = b;
    }

    /**
     * The only way to build one; either component may be null.
     */
    public static final <A, B> Tuple<A, B> of(final A a, final B b) {
        return new Tuple<>(a, b);
    }
}
