package splc.core;

import java.util.function.Function;

/**
 * A compiler stage from T to U. Stages are chained with andThen into a pipeline whose types must
 * line up.
 */
@FunctionalInterface
public interface CompilationUnit<T, U> {
    /**
     * @param in the input data
     * @return the computed output
     */
    U run(T in);

    /***
     * Returns a composed compilation unit that first applies this unit to its input and then applies the passed in unit to the output of this unit.
     */
    default <R> CompilationUnit<T, R> andThen(CompilationUnit<U, R> unit) {
        // This unit runs first and its result is passed straight on. Nothing checks for null
        // between the two stages.
        return in -> unit.run(this.run(in));
    }

    /***
     * Returns a composed compilation unit that applies this unit to its input and then applies the passed in function to the output.
     */
    default <R> CompilationUnit<T, R> map(Function<U, R> f) {
        // Like andThen, but with a plain Function, for steps that are not stages.
        return (in) -> f.apply(this.run(in));
    }

    /**
     * This is an abbreviation for compilation units whose output has the same type as their input.
     */
    @FunctionalInterface
    public interface IdentityUnit<T> extends CompilationUnit<T, T> {

    }

    /**
     * This is an abbreviation for compilation units that require no input.
     * @see CompilationUnit#ExecutionUnit
     */
    @FunctionalInterface
    public interface SupplierUnit<U> extends CompilationUnit<Void, U> {
        U supply();

        /**
         * @param in Nothing.
         * @return the supplied value.
         */
        @Override
        default U run(Void in) {
            // Called with a null Void argument, which is ignored.
            return this.supply();
        }
    }

    /**
     * This is an abbreviation for compilation units that take an input, but return nothing.
     * @see CompilationUnit#SupplierUnit
     */
    @FunctionalInterface
    public interface ConsumerUnit<T> extends CompilationUnit<T, Void> {
        void consume(T in);

        /**
         * @param in the input data desired to be consumed in some capacity.
         * @return nothing.
         */
        @Override
        default Void run(T in) {
            this.consume(in);
            // Void has no instances, so null is the only value this can return.
            return null;
        }
    }

    /**
     * This is an abbreviation for compilation units that have no input or output.
     * @see CompilationUnit#ConsumerUnit
     */
    @FunctionalInterface
    public static interface ExecutionUnit extends CompilationUnit<Void, Void> {
        void execute();

        /**
         * @return nothing.
         */
        @Override
        default Void run(Void in) {
            this.execute();
            // Null is the only possible Void result.
            return null;
        }
    }
}
