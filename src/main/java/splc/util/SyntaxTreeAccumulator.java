/*
 * Defines a visitor over the syntax tree that computes a T for each kind of node, given a
 * SymbolTable and an extra argument of type U. Each concrete node class has one abstract
 * accumulate overload: four declarations, six expression and variable forms, six statements and
 * two type symbols. Overloads are picked at compile time from the argument's static type, so a
 * caller must hold a node as its concrete class to reach the matching method. SyntaxTreeVisitor
 * fixes both type parameters to Void and forwards each accumulate to a void visit, for passes that
 * only act on nodes without producing values.
 */
package splc.util;

import splc.syntax.Declaration;
import splc.syntax.Expression;
import splc.syntax.Statement;
import splc.syntax.TypeSymbol;
import splc.table.SymbolTable;

@SuppressWarnings("unused")
public abstract class SyntaxTreeAccumulator<T, U> {

    /**
     * Each overload receives the node, a SymbolTable and a U; the base class does nothing with
     * them and leaves their meaning to subclasses.
     */
    public abstract T accumulate(Declaration.ProcedureDeclaration declaration, SymbolTable table, U unit);
    public abstract T accumulate(Declaration.VariableDeclaration declaration, SymbolTable table, U unit);
    public abstract T accumulate(Declaration.ParameterDeclaration declaration, SymbolTable table, U unit);
    public abstract T accumulate(Declaration.TypeDeclaration declaration, SymbolTable table, U unit);

    /**
     * The two variable shapes, ArrayVariable and SimpleVariable, have overloads separate from
     * VariableExpression, so an implementation handles a variable and the expression that uses it
     * as distinct steps.
     */
    public abstract T accumulate(Expression.IntegerLiteral expression, SymbolTable table, U unit);
    public abstract T accumulate(Expression.UnaryExpression expression, SymbolTable table, U unit);
    public abstract T accumulate(Expression.BinaryExpression expression, SymbolTable table, U unit);
    public abstract T accumulate(Expression.VariableExpression expression, SymbolTable table, U unit);
    public abstract T accumulate(Expression.Variable.ArrayVariable variable, SymbolTable table, U unit);
    public abstract T accumulate(Expression.Variable.SimpleVariable variable, SymbolTable table, U unit);

    /**
     * Statement overloads cover assignment, call, compound, empty, if and while.
     */
    public abstract T accumulate(Statement.AssignStatement statement, SymbolTable table, U unit);
    public abstract T accumulate(Statement.CallStatement statement, SymbolTable table, U unit);
    public abstract T accumulate(Statement.CompoundStatement statement, SymbolTable table, U unit);
    public abstract T accumulate(Statement.EmptyStatement statement, SymbolTable table, U unit);
    public abstract T accumulate(Statement.IfStatement statement, SymbolTable table, U unit);
    public abstract T accumulate(Statement.WhileStatement statement, SymbolTable table, U unit);

    /**
     * Array and named type symbols mirror the two cases that Type.resolve distinguishes.
     */
    public abstract T accumulate(TypeSymbol.ArrayTypeSymbol typeSymbol, SymbolTable table, U unit);
    public abstract T accumulate(TypeSymbol.NameTypeSymbol typeSymbol, SymbolTable table, U unit);

    /**
     * Subclasses implement only the visit methods. Each accumulate here is final, passes the node
     * and table to the matching visit, ignores unit and returns null, the only Void value.
     */
    public static abstract class SyntaxTreeVisitor extends SyntaxTreeAccumulator<Void, Void> {

        public abstract void visit(Declaration.ProcedureDeclaration declaration, SymbolTable table);
        /**
         * Being final, this forwarder cannot be overridden, so reaching a node through the
         * accumulator interface always ends in visit.
         */
        public final Void accumulate(Declaration.ProcedureDeclaration declaration, SymbolTable table, Void unit) {
            visit(declaration, table);
            return null;
        }

        public abstract void visit(Declaration.VariableDeclaration declaration, SymbolTable table);
        public final Void accumulate(Declaration.VariableDeclaration declaration, SymbolTable table, Void unit) {
            visit(declaration, table);
            return null;
        }

        public abstract void visit(Declaration.ParameterDeclaration declaration, SymbolTable table);
        public final Void accumulate(Declaration.ParameterDeclaration declaration, SymbolTable table, Void unit) {
            visit(declaration, table);
            return null;
        }

        public abstract void visit(Declaration.TypeDeclaration declaration, SymbolTable table);
        public final Void accumulate(Declaration.TypeDeclaration declaration, SymbolTable table, Void unit) {
            visit(declaration, table);
            return null;
        }

        /**
         * Expression visits return nothing, so any result a pass builds has to be kept in the
         * subclass's own state or in side effects.
         */
        public abstract void visit(Expression.IntegerLiteral expression, SymbolTable table);
        public final Void accumulate(Expression.IntegerLiteral expression, SymbolTable table, Void unit) {
            visit(expression, table);
            return null;
        }

        public abstract void visit(Expression.UnaryExpression expression, SymbolTable table);
        public final Void accumulate(Expression.UnaryExpression expression, SymbolTable table, Void unit) {
            visit(expression, table);
            return null;
        }

        public abstract void visit(Expression.BinaryExpression expression, SymbolTable table);
        public final Void accumulate(Expression.BinaryExpression expression, SymbolTable table, Void unit) {
            visit(expression, table);
            return null;
        }

        public abstract void visit(Expression.VariableExpression expression, SymbolTable table);
        public final Void accumulate(Expression.VariableExpression expression, SymbolTable table, Void unit) {
            visit(expression, table);
            return null;
        }

        /**
         * This forwarder does not recurse; descending into an array variable's base or index is
         * left to the visit implementation.
         */
        public abstract void visit(Expression.Variable.ArrayVariable variable, SymbolTable table);
        public final Void accumulate(Expression.Variable.ArrayVariable variable, SymbolTable table, Void unit) {
            visit(variable, table);
            return null;
        }

        public abstract void visit(Expression.Variable.SimpleVariable variable, SymbolTable table);
        public final Void accumulate(Expression.Variable.SimpleVariable variable, SymbolTable table, Void unit) {
            visit(variable, table);
            return null;
        }

        public abstract void visit(Statement.AssignStatement statement, SymbolTable table);
        public final Void accumulate(Statement.AssignStatement statement, SymbolTable table, Void unit) {
            visit(statement, table);
            return null;
        }

        public abstract void visit(Statement.CallStatement statement, SymbolTable table);
        public final Void accumulate(Statement.CallStatement statement, SymbolTable table, Void unit) {
            visit(statement, table);
            return null;
        }

        /**
         * A compound statement is forwarded as a whole, and visiting its inner statements is up to
         * the implementation.
         */
        public abstract void visit(Statement.CompoundStatement statement, SymbolTable table);
        public final Void accumulate(Statement.CompoundStatement statement, SymbolTable table, Void unit) {
            visit(statement, table);
            return null;
        }

        public abstract void visit(Statement.EmptyStatement statement, SymbolTable table);
        public final Void accumulate(Statement.EmptyStatement statement, SymbolTable table, Void unit) {
            visit(statement, table);
            return null;
        }

        public abstract void visit(Statement.IfStatement statement, SymbolTable table);
        public final Void accumulate(Statement.IfStatement statement, SymbolTable table, Void unit) {
            visit(statement, table);
            return null;
        }

        public abstract void visit(Statement.WhileStatement statement, SymbolTable table);
        public final Void accumulate(Statement.WhileStatement statement, SymbolTable table, Void unit) {
            visit(statement, table);
            return null;
        }

        /**
         * Type symbols are forwarded the same way, with the table but without the unit.
         */
        public abstract void visit(TypeSymbol.ArrayTypeSymbol typeSymbol, SymbolTable table);
        public final Void accumulate(TypeSymbol.ArrayTypeSymbol typeSymbol, SymbolTable table, Void unit) {
            visit(typeSymbol, table);
            return null;
        }

        public abstract void visit(TypeSymbol.NameTypeSymbol typeSymbol, SymbolTable table);
        public final Void accumulate(TypeSymbol.NameTypeSymbol typeSymbol, SymbolTable table, Void unit) {
            visit(typeSymbol, table);
            return null;
        }
    }

}
