/*
 * Models expressions as tree nodes that can report their own type: integer literals, unary minus,
 * binary arithmetic and comparisons, variable reads, and the variables themselves, which are
 * simple names or indexed arrays. Literal and binary types are fixed by the node kind, while unary
 * and variable-read types come from the operand or the Variable. A Variable's type is a mutable
 * field that starts null and is set through setType, so getType on any expression that reaches a
 * Variable answers null until that call has been made. Each node hands itself to a
 * SyntaxTreeAccumulator through accept, and equals compares structure while ignoring positions and
 * stored types.
 */
package splc.syntax;

import splc.table.SymbolTable;
import splc.type.Type;
import splc.util.SyntaxTreeAccumulator;
import splc.util.Utility;

/**
 * Represents an expression in the program.
 *
 * Each subclass corresponds to an individual production in the grammar.
 */
public abstract class Expression extends SyntaxTree {

    /**
     * Private, so only the nested classes below can extend Expression and the set of expression
     * kinds stays closed.
     */
    private Expression(int line, int column) {
        super(line, column);
    }

    /**
     * Each subclass decides how its type is found; for nodes that depend on a Variable the answer
     * can be null until that variable's type is set.
     */
    public abstract Type getType();

    public static final class IntegerLiteral extends Expression {
        /**
         * Held as a Java int, so a literal's range is exactly that of int.
         */
        public final int value;

        public IntegerLiteral(int value, int line, int column) {
            super(line, column);
            this.value = value;
        }

        @Override
        public String toString() {
            return String.format("IntegerLiteral(%d)", value);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof IntegerLiteral) {
                IntegerLiteral other = (IntegerLiteral) obj;
                return other.value == this.value;
            } else {
                return false;
            }
        }

        @Override
        public Type getType() {
            // The type is int for every literal, whatever its value.
            return Type.intType;
        }

        @Override
        public <T, U> T accept(SyntaxTreeAccumulator<T, U> visitor, SymbolTable table, U argument) {
            return visitor.accumulate(this, table, argument);
        }
    }

    public static final class UnaryExpression extends Expression {
        public final UnaryOperator operator;
        public final Expression expression;

        public UnaryExpression(UnaryOperator operator, Expression expression, int line, int column) {
            super(line, column);
            this.operator = operator;
            this.expression = expression;
        }

        public enum UnaryOperator {
            /**
             * Minus is the only unary operator; token keeps its source spelling.
             */
            Minus("-");

            public final String token;

            UnaryOperator(String token) {
                this.token = token;
            }
        }

        @Override
        public String toString() {
            return String.format("UnaryExpression(%s, %s)", operator, expression);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj instanceof UnaryExpression) {
                UnaryExpression other = (UnaryExpression) obj;
                return other.operator.equals(this.operator)
                        && other.expression.equals(this.expression);
            } else {
                return false;
            }
        }

        @Override
        public Type getType() {
            // The type is the operand's, passed through unchecked: for -x with x of type int it is
            // int, and if x has no type set yet it is null.
            return expression.getType();
        }

        @Override
        public <T, U> T accept(SyntaxTreeAccumulator<T, U> visitor, SymbolTable table, U argument) {
            return visitor.accumulate(this, table, argument);
        }
    }

    public static final class BinaryExpression extends Expression {
        /**
         * One of the ten BinaryOperator constants; it alone fixes the type this node reports.
         */
        public final BinaryOperator operator;
        public final Expression left;
        public final Expression right;

        public BinaryExpression(BinaryOperator operator, Expression left, Expression right, int line, int column) {
            super(line, column);
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        public enum BinaryOperator {
            /**
             * Each constant keeps its source token, and NotEqual is spelled # in the language.
             */
            Equal("="),
            NotEqual("#"),
            GreaterThan(">"),
            GreaterEqual(">="),
            LessThan("<"),
            LessEqual("<="),
            Addition("+"),
            Subtraction("-"),
            Multiplication("*"),
            Division("/");

            public final String token;

            BinaryOperator(String token) {
                this.token = token;
            }
        }

        @Override
        public String toString() {
            return String.format("BinaryExpression(%s, %s, %s)", operator, left, right);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj instanceof BinaryExpression) {
                BinaryExpression other = (BinaryExpression) obj;
                return other.operator.equals(this.operator)
                        && other.left.equals(this.left)
                        && other.right.equals(this.right);
            } else {
                return false;
            }
        }

        @Override
        public Type getType() {
            // The result depends only on the operator and never on the operands: a < b is bool and
            // a + b is int whatever the types of a and b.
            switch (operator) {
                case Equal:
                case NotEqual:
                case GreaterThan:
                case GreaterEqual:
                case LessThan:
                case LessEqual:
                    return Type.boolType;
                case Addition:
                case Subtraction:
                case Multiplication:
                case Division:
                    return Type.intType;
                default:
                    // Reached only if a constant is added to BinaryOperator without a matching
                    // case above; the error value is produced by Utility.error.
                    return Utility.error(this, "Unknown binary operator '%s'!", operator);
            }
        }

        @Override
        public <T, U> T accept(SyntaxTreeAccumulator<T, U> visitor, SymbolTable table, U argument) {
            return visitor.accumulate(this, table, argument);
        }
    }

    public static final class VariableExpression extends Expression {
        /**
         * The Variable being read; it carries the type this expression reports.
         */
        public final Variable variable;

        public VariableExpression(Variable variable, int line, int column) {
            super(line, column);
            this.variable = variable;
        }

        @Override
        public String toString() {
            return String.format("VariableExpression(%s)", variable);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj instanceof VariableExpression) {
                VariableExpression other = (VariableExpression) obj;
                return other.variable.equals(this.variable);
            } else {
                return false;
            }
        }

        @Override
        public Type getType() {
            // Delegates to the Variable, so the result is null until setType has been called on
            // that variable.
            return variable.getType();
        }

        @Override
        public <T, U> T accept(SyntaxTreeAccumulator<T, U> visitor, SymbolTable table, U argument) {
            return visitor.accumulate(this, table, argument);
        }
    }

    /**
     * <pre>
     * Variable = name .
     *          | Variable [ Expression ] .
     * </pre>
     */
    public abstract static class Variable extends Expression {
        /**
         * Not set by any constructor; it stays null until setType is called and takes no part in
         * equality or hashing.
         */
        private Type type;

        private Variable(int line, int column) {
            super(line, column);
        }

        /**
         * The only mutable state on an expression node; calling it again replaces the earlier
         * type.
         */
        public void setType(Type type) {
            this.type = type;
        }

        @Override
        public Type getType() {
            return type;
        }

        /**
         * Names the variable at the root of any chain of indexing, whatever the depth.
         */
        public abstract String getBaseName();

        public static final class SimpleVariable extends Variable {
            public final String name;

            public SimpleVariable(String name, int line, int column) {
                super(line, column);
                // Interned so that variables with the same spelled name share one String instance.
                this.name = name.intern();
            }

            @Override
            public String toString() {
                return String.format("SimpleVariable(%s)", name);
            }

            @Override
            public int hashCode() {
                // The hash uses only name, matching equals, so two SimpleVariable nodes for the
                // same name get the same hash even when their types or positions differ.
                final int prime = 31;
                int result = 1;
                result = prime * result + ((name == null) ? 0 : name.hashCode());
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }

                if (obj instanceof SimpleVariable) {
                    SimpleVariable other = (SimpleVariable) obj;
                    return other.name.equals(this.name);
                } else {
                    return false;
                }
            }

            @Override
            public String getBaseName() {
                return name;
            }

            @Override
            public <T, U> T accept(SyntaxTreeAccumulator<T, U> visitor, SymbolTable table, U argument) {
                return visitor.accumulate(this, table, argument);
            }
        }

        public static final class ArrayVariable extends Variable {
            /**
             * The variable being indexed, itself simple or another ArrayVariable, so a[i][j] nests
             * as ArrayVariable(ArrayVariable(SimpleVariable(a), i), j).
             */
            public final Variable base;
            /**
             * The subscript expression inside the brackets.
             */
            public final Expression index;

            public ArrayVariable(Variable base, Expression index, int line, int column) {
                super(line, column);
                this.base = base;
                this.index = index;
            }

            @Override
            public String toString() {
                return String.format("ArrayVariable(%s, %s)", base, index);
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }

                if (obj instanceof ArrayVariable) {
                    ArrayVariable other = (ArrayVariable) obj;
                    // Both base and index must match, so a[i] and a[j] differ even though they
                    // share a base name.
                    return other.base.equals(this.base) && other.index.equals(this.index);
                } else {
                    return false;
                }
            }

            @Override
            public String getBaseName() {
                // Recurses through base until a SimpleVariable answers: for a[i][j] it goes down
                // two levels and returns a.
                return base.getBaseName();
            }

            @Override
            public <T, U> T accept(SyntaxTreeAccumulator<T, U> visitor, SymbolTable table, U argument) {
                return visitor.accumulate(this, table, argument);
            }
        }
    }
}
