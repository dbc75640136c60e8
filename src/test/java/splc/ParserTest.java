/*
 * Compiles sources through Splc and checks that each statement and expression form yields its asm
 * operations in source order, and that a syntax error is reported on stdout at the offending
 * token's line and column.
 */
package splc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParserTest {
    @TempDir
    Path directory;

    @Test
    void parsesEveryStatementAndExpressionForm() throws Exception {
        final Splc.Result result = Splc.compile(directory, String.join("\n",
                "type matrix = array [2] of array [3] of int;",
                "proc p(ref r: int) { r := 1; }",
                "proc main() {",
                "  var m: matrix;",
                "  var i: int;",
                "  ;",
                "  { i := -i * 2 / 3 + 4 - 5; }",
                "  if (i = 1) p(i);",
                "  if (i # 2) ; else { }",
                "  while (i < 3) ;",
                "  if (i <= 4) ;",
                "  if (i > 5) ;",
                "  if (i >= (6)) ;",
                "  i := m[1][2];",
                "}",
                ""));

        assertEquals(0, result.exitCode(), result.err());
        // The arithmetic line gives SUB for the unary minus, then MULI, DIVI, ADD and SUB; the six
        // comparisons follow in source order, and the last two ADDs come from i := m[1][2], the
        // final statement.
        assertEquals(
                List.of("SUB", "MULI", "DIVI", "ADD", "SUB", "EQ", "NE", "LTI", "LEI", "GTI", "GEI", "ADD", "ADD"),
                Splc.operations(result.asm(), "MULI", "DIVI", "ADD", "SUB", "EQ", "NE", "LTI", "LEI", "GTI", "GEI"));
        // One bounds check for each index of m[1][2].
        assertEquals(2, Splc.operations(result.asm(), "LTU").size());
        assertTrue(result.asm().contains("CALL $30 p\n"), result.asm());
    }

    @Test
    void reportsASyntaxErrorAtTheOffendingToken() throws Exception {
        final Splc.Result result = Splc.compile(directory, "proc main() {\n  var x: int;\n  x := 1 2;\n}\n");

        // Unlike scanner and semantic errors, the syntax error is checked on stdout.
        assertEquals(1, result.exitCode(), result.out());
        assertTrue(result.out().contains("syntax error in line 3, column 10"), result.out());
    }
}
