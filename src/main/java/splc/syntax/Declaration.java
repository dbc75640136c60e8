/*
 * Models the declarations of a parsed program as immutable tree nodes: parameters, procedures,
 * named types and variables. Each node holds an interned name and a source position inherited from
 * SyntaxTree. Because the base constructor is private, only the four nested classes can extend
 * Declaration, so the set of declaration forms is closed. A procedure node owns lists of parameter
 * nodes, local variable nodes and statements, while the other three forms point to a TypeSymbol.
 * Every node hands itself to a SyntaxTreeAccumulator through accept, and equals compares structure
 * while ignoring line and column.
 */
package splc.syntax;

import splc.table.SymbolTable;
import splc.util.List;
import splc.util.SyntaxTreeAccumulator;

/**
 * Represents a declaration in the program.
 *
 * Each subclass corresponds to an individual production in the grammar.
 * The grammar is given at the top of each subclass definition.
 */
public abstract class Declaration extends SyntaxTree {
    public final String name;

    private Declaration(String name, int line, int column) {
        super(line, column);
        // Interning makes every declaration with the same spelled name share one String instance;
        // a null name fails here with a NullPointerException before the node exists.
        this.name = name.intern();
    }

    /**
     * <pre>
     * ParameterDeclaration = [ref] name : TypeSymbol .
     * </pre>
     */
    public static final class ParameterDeclaration extends Declaration {
        /**
         * True when the parameter was written with ref; it takes part in equality, so ref x : T
         * and x : T are different declarations.
         */
        public final boolean reference;
        public final TypeSymbol typeSymbol;

        public ParameterDeclaration(boolean reference, String name, TypeSymbol typeSymbol, int line, int column) {
            super(name, line, column);
            this.reference = reference;
            this.typeSymbol = typeSymbol;
        }

        @Override
        public String toString() {
            return String.format("ParameterDeclaration(%s, %s, %s)", reference, name, typeSymbol);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof ParameterDeclaration) {
                ParameterDeclaration other = (ParameterDeclaration) obj;
                // Line and column are left out, so the same parameter parsed at two places in the
                // source compares equal.
                return other.reference == this.reference
                        && other.name.equals(this.name)
                        && other.typeSymbol.equals(this.typeSymbol);
            } else {
                return false;
            }
        }

        @Override
        public <T, U> T accept(SyntaxTreeAccumulator<T, U> visitor, SymbolTable table, U argument) {
            // Passing this, whose static type is ParameterDeclaration, lets Java choose the
            // visitor overload for this node kind; every subclass repeats this pattern so the
            // visitor sees the concrete node type.
            return visitor.accumulate(this, table, argument);
        }
    }

    /**
     * <pre>
     * ProcedureDeclaration = procedure name ( [ ParameterDeclaration { , ParameterDeclaration } ] ) :
     *      { VariableDeclaration }
     *      { Statement }
     *    end .
     * </pre>
     */
    public static final class ProcedureDeclaration extends Declaration {
        /**
         * Formal parameters in the order written; the grammar makes the parameter list optional,
         * so this may hold no entries.
         */
        public final List<ParameterDeclaration> parameters;
        /**
         * Local var declarations, which the grammar places before every statement of the body.
         */
        public final List<VariableDeclaration> declarations;
        public final List<Statement> body;

        public ProcedureDeclaration(String name, List<ParameterDeclaration> parameters, List<VariableDeclaration> declarations, List<Statement> body, int line, int column) {
            super(name, line, column);
            this.parameters = parameters;
            this.declarations = declarations;
            this.body = body;
        }

        @Override
        public String toString() {
            return String.format("ProcedureDeclaration(%s, %s, %s, %s)", name, parameters, declarations, body);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof ProcedureDeclaration) {
                ProcedureDeclaration other = (ProcedureDeclaration) obj;
                // All three lists are compared with splc.util.List equality, so two procedures
                // match only if their names, parameters, locals and statements all match.
                return other.name.equals(this.name)
                        && other.parameters.equals(this.parameters)
                        && other.declarations.equals(this.declarations)
                        && other.body.equals(this.body);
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
     * TypeDeclaration = type name is TypeSymbol .
     * </pre>
     */
    public static final class TypeDeclaration extends Declaration {
        /**
         * The type written after is; it may be a plain name or an array form nested as deep as the
         * source writes it.
         */
        public final TypeSymbol typeSymbol;

        public TypeDeclaration(String name, TypeSymbol typeSymbol, int line, int column) {
            super(name, line, column);
            this.typeSymbol = typeSymbol;
        }

        @Override
        public String toString() {
            return String.format("TypeDeclaration(%s, %s)", name, typeSymbol);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof TypeDeclaration) {
                TypeDeclaration other = (TypeDeclaration) obj;
                // Two type declarations match when both name and TypeSymbol match; position is not
                // compared.
                return other.name.equals(this.name) && other.typeSymbol.equals(this.typeSymbol);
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
     * VariableDeclaration = var name : TypeSymbol .
     * </pre>
     */
    public static final class VariableDeclaration extends Declaration {
        /**
         * The type written after the colon, either a name or an array form.
         */
        public final TypeSymbol typeSymbol;

        public VariableDeclaration(String name, TypeSymbol typeSymbol, int line, int column) {
            super(name, line, column);
            this.typeSymbol = typeSymbol;
        }

        @Override
        public String toString() {
            return String.format("VariableDeclaration(%s, %s)", name, typeSymbol);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof VariableDeclaration) {
                VariableDeclaration other = (VariableDeclaration) obj;
                // Same rule as for type declarations: name and type symbol decide equality,
                // position does not.
                return other.name.equals(this.name) && other.typeSymbol.equals(this.typeSymbol);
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
