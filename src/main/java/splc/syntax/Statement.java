/*
 * Models the statements of a procedure body as tree nodes: assignment, procedure call, if with an
 * optional else, while, a compound block and the empty statement. Nodes nest, because if, while
 * and compound statements hold further statements, while assignment and call reach into the
 * expression tree. As with the other syntax nodes, the private constructor keeps the set of
 * statement kinds closed. Each node hands itself to a SyntaxTreeAccumulator through accept, and
 * equals compares structure but not line and column.
 */
package splc.syntax;

import java.util.Optional;

import splc.table.SymbolTable;
import splc.util.List;
import splc.util.SyntaxTreeAccumulator;

/**
 * Represents a statement in the program.
 *
 * Each subclass corresponds to an individual production in the grammar.
 */
public abstract class Statement extends SyntaxTree {
    private Statement(int line, int column) {
        super(line, column);
    }

    /**
     * <pre>
     * AssignStatement = Variable := Expression .
     * </pre>
     */
    public static final class AssignStatement extends Statement {
        /**
         * Typed as a Variable, so only a plain name or an indexed name can stand on the left of
         * :=.
         */
        public final Expression.Variable left;
        /**
         * Any expression may appear on the right, including a comparison whose type is bool.
         */
        public final Expression right;

        public AssignStatement(Expression.Variable left, Expression right, int line, int column) {
            super(line, column);
            this.left = left;
            this.right = right;
        }

        @Override
        public String toString() {
            return String.format("AssignStatement(%s, %s)", left, right);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof AssignStatement) {
                AssignStatement other = (AssignStatement) obj;
                // Target and value must both match; a[i] := 1 and a[j] := 1 are different
                // statements.
                return other.left.equals(this.left) && other.right.equals(this.right);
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
     * CallStatement = Call .
     * </pre>
     */
    public static final class CallStatement extends Statement {
        /**
         * Name of the called procedure, interned so equal names share one String instance.
         */
        public final String name;
        /**
         * Actual arguments in the order written at the call.
         */
        public final List<Expression> arguments;

        public CallStatement(String name, List<Expression> arguments, int line, int column) {
            super(line, column);
            // A null name fails here with a NullPointerException before the node is built.
            this.name = name.intern();
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return String.format("CallStatement(%s, %s)", name, arguments);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof CallStatement) {
                CallStatement other = (CallStatement) obj;
                return other.name.equals(this.name) && other.arguments.equals(this.arguments);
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
     * IfStatement = if Expression then Statement [ else Statement ] end .
     * </pre>
     */
    public static final class IfStatement extends Statement {
        public final Expression test;
        public final Statement then;
        /**
         * Empty when the if has no else part.
         */
        public final Optional<Statement> otherwise;

        public IfStatement(Expression test, Statement then, Optional<Statement> otherwise, int line, int column) {
            super(line, column);
            this.test = test;
            this.then = then;
            this.otherwise = otherwise;
        }

        @Override
        public String toString() {
            // The else branch is printed only when present, so the text has three fields with an
            // else and two without.
            if (otherwise.isPresent()) {
                return String.format("IfStatement(%s, %s, %s)", test, then, otherwise.get());
            } else {
                return String.format("IfStatement(%s, %s)", test, then);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof IfStatement) {
                IfStatement other = (IfStatement) obj;
                // Optional equality treats two absent else branches as equal and otherwise
                // compares the contents, so an if with an else never equals one without.
                return other.test.equals(this.test) && other.then.equals(this.then) && other.otherwise.equals(this.otherwise);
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
     * WhileStatement = while Expression do Statement end .
     * </pre>
     */
    public static final class WhileStatement extends Statement {
        public final Expression test;
        /**
         * The statement written between do and end.
         */
        public final Statement then;

        public WhileStatement(Expression test, Statement then, int line, int column) {
            super(line, column);
            this.test = test;
            this.then = then;
        }

        @Override
        public String toString() {
            return String.format("WhileStatement(%s, %s)", test, then);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof WhileStatement) {
                WhileStatement other = (WhileStatement) obj;
                // Condition and body both decide equality; position does not.
                return other.test.equals(this.test) && other.then.equals(this.then);
            } else {
                return false;

            }
        }

        @Override
        public <T, U> T accept(SyntaxTreeAccumulator<T, U> visitor, SymbolTable table, U argument) {
            return visitor.accumulate(this, table, argument);
        }
    }

    public static final class CompoundStatement extends Statement {
        /**
         * Statements of the block in source order, kept as one list node so a single Statement
         * slot can hold several statements.
         */
        public final List<Statement> body;

        public CompoundStatement(List<Statement> body, int line, int column) {
            super(line, column);
            this.body = body;
        }

        @Override
        public String toString() {
            return String.format("CompoundStatement(%s)", body);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof CompoundStatement) {
                CompoundStatement other = (CompoundStatement) obj;
                // Two blocks match when their statement lists match under splc.util.List equality.
                return other.body.equals(this.body);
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
     * EmptyStatement = ;.
     * </pre>
     */
    public static final class EmptyStatement extends Statement {
        public EmptyStatement(int line, int column) {
            super(line, column);
        }

        @Override
        public String toString() {
            return String.format("EmptyStatement()");
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Empty statements carry no data, so every EmptyStatement equals every other one
            // regardless of position.
            if (obj instanceof EmptyStatement) {
                return true;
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
