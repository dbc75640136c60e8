/*
 * Compiles small programs through Splc in a child compiler process and reads the asm it writes.
 * The tests check the imports of the predefined procedures and the stores of call arguments, then
 * compare plain and -opt builds of an over-deep expression.
 */
package splc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CallTest {
    @TempDir
    Path directory;

    @Test
    void predefinedProceduresAreImportedAndTakeEachArgumentInItsOwnSlot() throws Exception {
        final Splc.Result result = Splc.compile(directory,
                "proc main() { var t: int; time(t); setPixel(1, 2, 3); }\n");

        assertEquals(0, result.exitCode(), result.err());
        // All ten names must be imported, though the program calls only time and setPixel.
        for (final String procedure : List.of("printi", "printc", "readi", "readc", "exit",
                "time", "clearAll", "setPixel", "drawLine", "drawCircle")) {
            assertTrue(result.asm().contains(".import spllib " + procedure + "\n"), procedure);
        }
        // 4 bytes of locals, the saved frame pointer and return register, and 12 bytes for
        // setPixel's arguments: a frame of 24, with the arguments at offsets 0, 4 and 8.
        final String setPixel = result.asm().substring(result.asm().indexOf("argument #0 for procedure setPixel"));
        final List<String> stores = setPixel.lines().filter(line -> line.startsWith("SUBC $29 $29 ")).toList();
        // With a frame of 24, argument k is stored 24 - 4k below the frame pointer: 24, 20 and 16
        // for k = 0, 1 and 2. The exact list also shows no further such line follows in the asm.
        assertEquals(List.of("SUBC $29 $29 24", "SUBC $29 $29 20", "SUBC $29 $29 16"), stores);
    }

    @Test
    void optimizeSpillsRegistersThatADeepExpressionNeeds() throws Exception {
        String expression = "1";
        for (int i = 0; i < 30; i++) {
            // After two rounds the text is 1 + (1 + (1)); thirty rounds nest thirty parentheses.
            expression = "1 + (" + expression + ")";
        }
        final String source = "proc main() { var x: int; x := " + expression + "; }\n";

        final Splc.Result plain = Splc.compile(directory, source);
        assertEquals(1, plain.exitCode());
        // Without -opt the same source stops with exit code 1 and this message on stderr.
        assertTrue(plain.err().contains("Register overflow!"), plain.err());

        final Splc.Result optimized = Splc.compile(directory, source, "-opt");
        assertEquals(0, optimized.exitCode(), optimized.err());
        // Saves and loads of the general registers $1 to $28; the frame pointer's are left out.
        final String register = " \\$([1-9]|1\\d|2[0-8]) \\$31";
        final long saves = optimized.asm().lines().filter(line -> line.matches("STW" + register)).count();
        final long loads = optimized.asm().lines().filter(line -> line.matches("LDW" + register)).count();
        assertTrue(saves > 0, optimized.asm());
        // Equal counts pair every save with a load.
        assertEquals(saves, loads);
    }
}
