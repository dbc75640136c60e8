/*
 * Models the compiler's resolved types, which are named types and fixed-size arrays, built from
 * syntax type symbols and sized for runtime layout. resolve turns a TypeSymbol into a Type. It
 * returns the shared int instance for the name int, looks up other names in the SymbolTable, and
 * recurses through array symbols. resolveAlong peels one array level per indexing step of a
 * variable, and getByteSize multiplies array lengths down to the int size. Equality on both kinds
 * is identity, so comparisons depend on callers sharing instances.
 */
package splc.type;

import java.util.Optional;

import splc.runtime.RuntimeOrganisation;
import splc.syntax.Expression;
import splc.syntax.TypeSymbol;
import splc.table.SymbolTable;
import splc.util.Utility;

public abstract class Type {

    /**
     * Shared singletons; because equals is identity, code must compare against these exact
     * objects.
     */
    public static final Type intType = new NameType("int");
    public static final Type boolType = new NameType("bool");

    /**
     * Private, so NameType and ArrayType are the only subclasses.
     */
    private Type() {
    }

    /**
     * Example: for array [3] of array [4] of int, a[i][j] yields int, while a[i][j][k] yields
     * empty because int has no base to step into.
     */
    public final Optional<Type> resolveAlong(Expression.Variable variable) {
        Type type = this;
        while (variable instanceof Expression.Variable.ArrayVariable) {
            if (type instanceof ArrayType)
                type = ((ArrayType) type).base;
            else
                return Optional.empty();
            variable = ((Expression.Variable.ArrayVariable) variable).base;
        }
        return Optional.of(type);
    }

    public static Type resolve(TypeSymbol resolver, SymbolTable table) {
        // todo: find a better method for encapsulating resolver logic instead of this terrible fact about casting
        if (resolver instanceof TypeSymbol.NameTypeSymbol) {
            final var resolving = (TypeSymbol.NameTypeSymbol) resolver;
            if (resolving.name.equals(intType.readable()))
                return intType;

            // Names other than int, bool included, must come from a type entry in the table; a
            // missing one is reported through Utility.error.
            final var entry = table.findType(resolving.name)
                    .orElseGet(() -> Utility.error(resolver, "Unknown type with name '%s'!", resolving.name));
            return entry.type;
        }
        else if (resolver instanceof TypeSymbol.ArrayTypeSymbol) {
            final var resolving = (TypeSymbol.ArrayTypeSymbol) resolver;
            final var base = resolve(resolving.base, table);
            // Each call builds a new ArrayType, so two resolutions of the same symbol are not
            // equal under identity equals.
            return new ArrayType(base, resolving.size);
        }
        return Utility.error(resolver, "Unknown type symbol class '%s'!", resolver.getClass().getSimpleName());
    }

    public abstract String readable();

    public abstract int getByteSize();

    public static final class NameType extends Type {
        public final String name;

        public NameType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return String.format("NameType(%s)", this.name);
        }

        @Override
        public boolean equals(Object obj) {
            return this == obj;
        }

        @Override
        public String readable() {
            return this.name;
        }

        public int getByteSize() {
            // Only int has a size; any other name, bool included, throws.
            if (name.equals(intType.readable()))
                return RuntimeOrganisation.intSize;
            else throw new IllegalArgumentException(String.format("The type '%s' is not resolved to a primitive!", readable()));
        }
    }

    public static final class ArrayType extends Type {
        public final Type base;
        public final int size;

        public ArrayType(Type base, int size) {
            this.base = base;
            this.size = size;
        }

        @Override
        public String toString() {
            return String.format("ArrayType(%s, %s)", this.base, this.size);
        }

        @Override
        public boolean equals(Object obj) {
            return this == obj;
        }

        @Override
        public String readable() {
            return String.format("array [%d] of %s", this.size, this.base.readable());
        }

        @Override
        public int getByteSize() {
            // Example: array [3] of array [4] of int occupies 3 * 4 * intSize bytes.
            return this.size * this.base.getByteSize();
        }
    }
}
