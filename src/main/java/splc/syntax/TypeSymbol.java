/*
 * Models the type expressions written in declarations: a type name, or an array of a given size
 * over another type symbol, which may itself be an array. The private constructor limits
 * subclasses to these two forms. Each node hands itself to a SyntaxTreeAccumulator through accept,
 * and equals compares structure but not position.
 */
package splc.syntax;

import splc.table.SymbolTable;
import splc.util.SyntaxTreeAccumulator;

/**
 * Represents a symbol that encodes a type in the program.
 *
 * Each subclass corresponds to an individual production in the grammar.
 * The grammar is given at the top of each subclass definition.
 */
public abstract class TypeSymbol extends SyntaxTree {
    private TypeSymbol(int line, int column) {
        super(line, column);
    }

    /**
     * <pre>
     * ArrayTypeSymbol = array ( int_literal ) of TypeSymbol .
     * </pre>
     */
    public static final class ArrayTypeSymbol extends TypeSymbol {
        /**
         * Element type of the array; nesting arrays here gives multi-dimensional types.
         */
        public final TypeSymbol base;
        /**
         * Element count taken from the int_literal; for array (3) of array (4) of int the outer
         * node has size 3 and its base has size 4.
         */
        public final int size;

        public ArrayTypeSymbol(TypeSymbol base, int size, int line, int column) {
            super(line, column);
            this.base = base;
            this.size = size;
        }

        @Override
        public String toString() {
            // Prints base before size, so the example above becomes
            // ArrayTypeSymbol(ArrayTypeSymbol(NameTypeSymbol(int), 4), 3).
            return String.format("ArrayTypeSymbol(%s, %d)", base, size);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof ArrayTypeSymbol) {
                ArrayTypeSymbol other = (ArrayTypeSymbol) obj;
                // Size is compared first, so arrays of different lengths are rejected without
                // walking their base types.
                return other.size == this.size && other.base.equals(this.base);
            } else {
                return false;
            }
        }

        @Override
        public <T, U> T accept(SyntaxTreeAccumulator<T, U> visitor, SymbolTable table, U argument) {
            return visitor.accumulate(this, table, argument);
        }
    }

    /**
     * <pre>
     * NameTypeSymbol = name .
     * </pre>
     */
    public static final class NameTypeSymbol extends TypeSymbol {
        public final String name;

        public NameTypeSymbol(String name, int line, int column) {
            super(line, column);
            // Interned so that equal type names share one String instance; a null name throws
            // here.
            this.name = name.intern();
        }

        @Override
        public String toString() {
            return String.format("NameTypeSymbol(%s)", name);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof NameTypeSymbol) {
                NameTypeSymbol other = (NameTypeSymbol) obj;
                // Only the name is compared, so the same type name written at two places in the
                // source yields equal symbols.
                return other.name.equals(this.name);
            } else {
                return false;
            }
        }

        @Override
        public <T, U> T accept(SyntaxTreeAccumulator<T, U> visitor, SymbolTable table, U argument) {
            return visitor.accumulate(this, table, argument);
        }
    }
}
