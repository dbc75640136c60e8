/*
 * Parses a source file into a Program using the CUP parser fed by Scanner. The parse result's
 * value is taken as the declaration list.
 */
package splc.parsing;

import java.io.File;
import java.io.FileReader;

import java_cup.runtime.Symbol;

import splc.core.CompilationUnit;
import splc.core.Program;
import splc.util.List;

public final class ParserUnit implements CompilationUnit<File, Program> {
    @Override
    public Program run(File in) {
        try (FileReader reader = new FileReader(in)) {
            final parser cupParser = new parser(new Scanner(reader));
            final Symbol result = cupParser.parse();
            return new Program((List) result.value, in);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
