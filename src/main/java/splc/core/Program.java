/*
 * Parsed program handed between compilation stages. It holds the top-level declarations, the
 * source file they came from, and a global symbol table that starts empty for every new instance.
 */
package splc.core;

import java.io.File;

import splc.syntax.Declaration;
import splc.table.SymbolTable;
import splc.util.List;

public final class Program {
    public final List<Declaration> declarations;
    public final File input;

    public final SymbolTable.GlobalSymbolTable globalSymbolTable;

    public Program(List<Declaration> declarations, File input) {
        this.declarations = declarations;
        this.input = input;
        this.globalSymbolTable = new SymbolTable.GlobalSymbolTable();
    }

    @Override
    public String toString() {
        return String.format("Program(%s, %s, %s)", this.declarations, this.globalSymbolTable, this.input.getAbsolutePath());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof Program) {
            Program other = (Program) obj;
            // Equality compares only the declarations and the input file. The symbol table is
            // ignored, so two programs that differ only in table contents are equal.
            return other.declarations.equals(this.declarations) && other.input.equals(this.input);
        } else {
            return false;
        }
    }
}
