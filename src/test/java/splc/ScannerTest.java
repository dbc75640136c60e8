/*
 * Checks that the scanner reports an illegal character with its line and column, and that each
 * literal form reaches the asm as its numeric value.
 */
package splc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScannerTest {
    @TempDir
    Path directory;

    @Test
    void reportsAnIllegalCharacterWithItsPosition() throws Exception {
        final Splc.Result result = Splc.compile(directory, "proc main() {\n  var x: int;\n  x := 1 $ 2;\n}\n");

        assertEquals(1, result.exitCode());
        assertTrue(result.err().contains("[error] In line 3 at character 10: Illegal character '$'!"), result.err());
    }

    @Test
    void literalsReachTheAsmAsTheirValues() throws Exception {
        // The Java text '\\n' puts a backslash and n in the source, and the leading comment line
        // must produce no SETW.
        final Splc.Result result = Splc.compile(directory,
                "// literals\nproc main() { var x: int; x := 42 + 0x1F + 'A' + '\\n'; }\n");

        assertEquals(0, result.exitCode(), result.err());
        final List<String> values = result.asm().lines()
                .filter(line -> line.startsWith("SETW "))
                .map(line -> line.substring(line.lastIndexOf(' ') + 1))
                .toList();
        // 0x1F gives 31, 'A' gives 65 and the escaped newline gives 10.
        assertEquals(List.of("42", "31", "65", "10"), values);
    }
}
