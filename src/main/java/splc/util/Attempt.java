/*
 * Runs a computation that may throw anything, giving its result or an empty Optional on any
 * Throwable, a null result included.
 */
package splc.util;

import java.util.Optional;

@FunctionalInterface
public interface Attempt<T> {

    T get() throws Throwable;

    static <T> Optional<T> attempt(Attempt<T> function) {
        try {
            return Optional.of(function.get());
        }
        catch (Throwable exception) {
            return Optional.empty();
        }
    }
}
