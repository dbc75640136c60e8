/*
 * Forwards each kind of syntax tree node from the accumulator's accumulate callbacks to a generate
 * method for the same node type, and lends registers to subclasses through allocate. Every
 * accumulate override is final and returns nothing(), so the Void result carries no information
 * and all output comes from the side effects of generate. Each generate defaults to an empty body,
 * so a subclass overrides only the node kinds that produce code and the rest are skipped. The
 * Register argument is the target an expression's result is written to; CodeGenerator passes null
 * when visiting declarations and statements.
 */
package splc.runtime;

import static splc.util.Utility.nothing;

import java.util.function.Consumer;

import splc.runtime.RegisterProvider.Register;
import splc.syntax.Declaration.ParameterDeclaration;
import splc.syntax.Declaration.ProcedureDeclaration;
import splc.syntax.Declaration.TypeDeclaration;
import splc.syntax.Declaration.VariableDeclaration;
import splc.syntax.Expression.BinaryExpression;
import splc.syntax.Expression.IntegerLiteral;
import splc.syntax.Expression.UnaryExpression;
import splc.syntax.Expression.Variable.ArrayVariable;
import splc.syntax.Expression.Variable.SimpleVariable;
import splc.syntax.Expression.VariableExpression;
import splc.syntax.Statement.AssignStatement;
import splc.syntax.Statement.CallStatement;
import splc.syntax.Statement.CompoundStatement;
import splc.syntax.Statement.EmptyStatement;
import splc.syntax.Statement.IfStatement;
import splc.syntax.Statement.WhileStatement;
import splc.syntax.TypeSymbol.ArrayTypeSymbol;
import splc.syntax.TypeSymbol.NameTypeSymbol;
import splc.table.SymbolTable;
import splc.util.SyntaxTreeAccumulator;

/**
 * A curried visitor generating the target machine assembler code.
 *
 */
public abstract class CodeGeneratorVisitor
        extends SyntaxTreeAccumulator<Void, Register> {
    /**
     * Shared register stack: every allocate call takes one register from it and returns it, so its
     * state tracks how deeply allocations are nested at the current point of generation.
     */
    private final RegisterProvider provider;

    /**
     * Constructor.
     *
     * @param provider the register provider
     */
    public CodeGeneratorVisitor(final RegisterProvider provider) {
        // CodeGenerator builds this provider with spill and reload printers, so running out of
        // registers emits stack code instead of failing when optimization is enabled.
        this.provider = provider;
    }

    /* Allocate a new register and call the provided function
     * with the allocated register.
     */
    protected final void allocate(final Consumer<Register> f) {
        // Taking the next register may first print a spill of the value it currently holds, when
        // every register is already in use.
        final Register register = provider.getNextRegister();

        // Registers allocated inside f are released before f returns, so allocations nest strictly
        // like a stack.
        f.accept(register);

        // Release happens right after f, in reverse order of acquisition, which is the order
        // restorePreviousRegister requires to reload spilled values correctly.
        provider.restorePreviousRegister();
    }

    /* @see SyntaxTreeAccumulator#accumulate(ProcedureDeclaration, SymbolTable, Object) */
    @Override
    public final Void accumulate(final ProcedureDeclaration declaration,
                                 final SymbolTable table,
                                 final Register argument) {
        // Procedure declarations are the only declarations CodeGenerator turns into code; the
        // three other declaration kinds below reach empty generate methods.
        generate(declaration, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(VariableDeclaration, SymbolTable, Object) */
    @Override
    public final Void accumulate(final VariableDeclaration declaration,
                                 final SymbolTable table,
                                 final Register argument) {
        generate(declaration, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(ParameterDeclaration, SymbolTable, Object) */
    @Override
    public final Void accumulate(final ParameterDeclaration declaration,
                                 final SymbolTable table,
                                 final Register argument) {
        // Parameters print nothing; their slots are filled by the caller's argument stores and
        // reached through frame offsets in the symbol table.
        generate(declaration, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(TypeDeclaration, SymbolTable, Object) */
    @Override
    public final Void accumulate(final TypeDeclaration declaration,
                                 final SymbolTable table,
                                 final Register argument) {
        // Type declarations only shape the symbol table and sizes; nothing is printed for them.
        generate(declaration, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(IntegerLiteral, SymbolTable, Object) */
    @Override
    public final Void accumulate(final IntegerLiteral expression,
                                 final SymbolTable table,
                                 final Register argument) {
        // Expression accumulators pass the target register through unchanged, so the generated
        // value lands where the caller asked.
        generate(expression, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(UnaryExpression, SymbolTable, Object) */
    @Override
    public final Void accumulate(final UnaryExpression expression,
                                 final SymbolTable table,
                                 final Register argument) {
        generate(expression, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(BinaryExpression, SymbolTable, Object) */
    @Override
    public final Void accumulate(final BinaryExpression expression,
                                 final SymbolTable table,
                                 final Register argument) {
        generate(expression, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(VariableExpression, SymbolTable, Object) */
    @Override
    public final Void accumulate(final VariableExpression expression,
                                 final SymbolTable table,
                                 final Register argument) {
        // A variable expression's generate first visits its variable with the same register, then
        // loads through the resulting address.
        generate(expression, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(ArrayVariable, SymbolTable, Object) */
    @Override
    public final Void accumulate(final ArrayVariable variable,
                                 final SymbolTable table,
                                 final Register argument) {
        // Variable nodes are also visited directly, as assignment targets and reference arguments,
        // and then yield an address rather than a value.
        generate(variable, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(SimpleVariable, SymbolTable, Object) */
    @Override
    public final Void accumulate(final SimpleVariable variable,
                                 final SymbolTable table,
                                 final Register argument) {
        generate(variable, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(AssignStatement, SymbolTable, Object) */
    @Override
    public final Void accumulate(final AssignStatement statement,
                                 final SymbolTable table,
                                 final Register argument) {
        // Statement accumulators receive whatever register the caller passed, which is null from
        // CodeGenerator; the statement generators allocate their own.
        generate(statement, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(CallStatement, SymbolTable, Object) */
    @Override
    public final Void accumulate(final CallStatement statement,
                                 final SymbolTable table,
                                 final Register argument) {
        generate(statement, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(CompoundStatement, SymbolTable, Object) */
    @Override
    public final Void accumulate(final CompoundStatement statement,
                                 final SymbolTable table,
                                 final Register argument) {
        generate(statement, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(EmptyStatement, SymbolTable, Object) */
    @Override
    public final Void accumulate(final EmptyStatement statement,
                                 final SymbolTable table,
                                 final Register argument) {
        // Empty statements reach the empty default, and CodeGenerator does not override it, so
        // they compile to nothing.
        generate(statement, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(IfStatement, SymbolTable, Object) */
    @Override
    public final Void accumulate(final IfStatement statement,
                                 final SymbolTable table,
                                 final Register argument) {
        generate(statement, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(WhileStatement, SymbolTable, Object) */
    @Override
    public final Void accumulate(final WhileStatement statement,
                                 final SymbolTable table,
                                 final Register argument) {
        generate(statement, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(ArrayTypeSymbol, SymbolTable, Object) */
    @Override
    public final Void accumulate(final ArrayTypeSymbol typeSymbol,
                                 final SymbolTable table,
                                 final Register argument) {
        // Type symbols never produce code in CodeGenerator, which overrides neither type symbol
        // handler.
        generate(typeSymbol, table, argument);
        return nothing();
    }

    /* @see SyntaxTreeAccumulator#accumulate(NameTypeSymbol, SymbolTable, Object) */
    @Override
    public final Void accumulate(final NameTypeSymbol typeSymbol,
                                 final SymbolTable table,
                                 final Register argument) {
        generate(typeSymbol, table, argument);
        return nothing();
    }

    /* Specific generation methods and declaration
     */
    public void generate(final ProcedureDeclaration declaration,
                         final SymbolTable table,
                         final Register register) {
    }

    /**
     * CodeGenerator does not override the variable, parameter and type declaration handlers, so
     * local storage is reserved only through the local size in the procedure prologue.
     */
    public void generate(final VariableDeclaration declaration,
                         final SymbolTable table,
                         final Register register) {
    }

    public void generate(final ParameterDeclaration declaration,
                         final SymbolTable table,
                         final Register register) {
    }

    public void generate(final TypeDeclaration declaration,
                         final SymbolTable table,
                         final Register register) {
    }

    /* Specific generation methods and expressions
     */
    public void generate(final IntegerLiteral expression,
                         final SymbolTable table,
                         final Register register) {
    }

    /**
     * The expression handlers below are overridden by CodeGenerator, each writing its result into
     * the given register.
     */
    public void generate(final UnaryExpression expression,
                         final SymbolTable table,
                         final Register register) {
    }

    public void generate(final BinaryExpression expression,
                         final SymbolTable table,
                         final Register register) {
    }

    public void generate(final VariableExpression expression,
                         final SymbolTable table,
                         final Register register) {
    }

    /**
     * Overridden to compute an element's address into the register, including the bounds check.
     */
    public void generate(final ArrayVariable variable,
                         final SymbolTable table,
                         final Register register) {
    }

    /**
     * Overridden to compute a frame-relative address into the register.
     */
    public void generate(final SimpleVariable variable,
                         final SymbolTable table,
                         final Register register) {
    }

    /* Specific generation methods and statements
     */
    public void generate(final AssignStatement statement,
                         final SymbolTable table,
                         final Register register) {
    }

    /**
     * Overridden to store the arguments into the caller's outgoing area and then emit the call.
     */
    public void generate(final CallStatement statement,
                         final SymbolTable table,
                         final Register register) {
    }

    public void generate(final CompoundStatement statement,
                         final SymbolTable table,
                         final Register register) {
    }

    public void generate(final EmptyStatement statement,
                         final SymbolTable table,
                         final Register register) {
    }

    public void generate(final IfStatement statement,
                         final SymbolTable table,
                         final Register register) {
    }

    /**
     * Overridden to emit the body followed by the test and a backward branch.
     */
    public void generate(final WhileStatement statement,
                         final SymbolTable table,
                         final Register register) {
    }

    /* Specific generation methods and type-symbols
     */
    public void generate(final ArrayTypeSymbol typeSymbol,
                         final SymbolTable table,
                         final Register register) {
    }

    /**
     * Left empty: a named type symbol produces no code.
     */
    public void generate(final NameTypeSymbol typeSymbol,
                         final SymbolTable table,
                         final Register register) {
    }
}
