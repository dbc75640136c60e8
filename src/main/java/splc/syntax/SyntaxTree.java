/*
 * Base of every syntax node: it stores the source line and column and declares accept, which each
 * node kind implements by passing itself to a SyntaxTreeAccumulator along with a SymbolTable and
 * an extra argument. The remaining methods wrap that call in curried functions so visitor, table
 * and argument can be supplied one at a time, with the visit running only once all are given.
 */
package splc.syntax;

import java.util.function.Consumer;
import java.util.function.Function;

import splc.table.SymbolTable;
import splc.util.SyntaxTreeAccumulator;

public abstract class SyntaxTree {
    public final int line;
    public final int column;

    public SyntaxTree(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public abstract <T, U> T accept(SyntaxTreeAccumulator<T, U> visitor, SymbolTable table, U argument);

    public final <T, U> Function<SymbolTable, Function<U, T>> accept(SyntaxTreeAccumulator<T, U> visitor) {
        return table -> argument -> accept(visitor, table, argument);
    }

    public final <T, U> Function<SyntaxTreeAccumulator<T, U>, Function<U, T>> accept(SymbolTable table) {
        return visitor -> argument -> accept(visitor, table, argument);
    }

    public final static <S extends SyntaxTree, T, U> Function<S, T> acceptCurried(
            SyntaxTreeAccumulator<T, U> visitor,
            SymbolTable table,
            U argument) {
        return syntaxTree -> syntaxTree.accept(visitor, table, argument);
    }

    /**
     * Fixes visitor and table, passes null as the argument and discards the result, giving a
     * Consumer for visits run only for their effects.
     */
    public final static <S extends SyntaxTree, U> Consumer<S> acceptCurried(
            SyntaxTreeAccumulator.SyntaxTreeVisitor visitor,
            SymbolTable table) {
        return syntaxTree -> {
            syntaxTree.accept(visitor, table, null);
        };
    }
}
