/*
 * Drives the compiler's command line through Splc.run, with the temporary directory as the working
 * directory. The tests compile the bundled example and check chosen asm lines, the default output
 * path, the help table, and the message and exit code for each kind of bad option.
 */
package splc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompilerTest {
    @TempDir
    Path directory;

    @Test
    void compilesTheExample() throws Exception {
        // An absolute path is needed because the child process runs in the temporary directory,
        // not the project root.
        final Path example = Path.of("examples", "example.spl").toAbsolutePath();
        // Splc.run reads back only prog.asm, so this name must be passed with -o for result.asm()
        // to be filled.
        final Splc.Result result = Splc.run(directory, "-i", example.toString(), "-o", "prog.asm");

        assertEquals(0, result.exitCode(), result.err());
        // Each expected string must match a whole asm line, not just part of one.
        final List<String> lines = List.of(result.asm().split("\n"));
        for (final String expected : List.of(
                ".object example",
                ".import spllib indexError",
                ".executable main",
                "square:",
                "main:",
                // square has no locals: its frame pointer sits just above the saved one, and n,
                // its second parameter, at offset 4.
                "ADDC $29 $31 4",
                "ADDC $2 $29 4",
                // main: 40 bytes of squares and 4 of i, then 8 bytes of outgoing arguments, so
                // the frame is 44 + 4 + 4 + 8 = 60 and square's arguments lie 60 and 56 below
                // the frame pointer.
                "SUBC $31 $31 44",
                "ADDC $29 $31 48",
                "SUBC $31 $31 8",
                "SUBC $29 $29 60",
                "SUBC $29 $29 56",
                "BRF $3 indexError",
                "CALL $30 square",
                "CALL $30 printi")) {
            assertTrue(lines.contains(expected), expected + " in\n" + result.asm());
        }
    }

    @Test
    void writesOutAsmBesideTheInputByDefault() throws Exception {
        final Path folder = Files.createDirectory(directory.resolve("sources"));
        Files.writeString(folder.resolve("prog.spl"), "proc main() { }\n");

        // No -o is given, so the output lands beside the input.
        final Splc.Result result = Splc.run(directory, "-i", "sources/prog.spl");

        assertEquals(0, result.exitCode(), result.err());
        // The asm goes to out.asm in the input's own folder, and the object name is the input's
        // file name without .spl.
        assertTrue(Files.readString(folder.resolve("out.asm")).contains(".object prog"));
    }

    @Test
    void helpPrintsTheOptionTable() throws Exception {
        final Splc.Result result = Splc.run(directory, "-h");

        assertEquals(0, result.exitCode());
        // Column spacing is part of the expected text, so changing the table's padding breaks
        // these checks.
        assertTrue(result.out().contains(" --optimize | -opt              | Enable optimizations"), result.out());
        assertTrue(result.out().contains(" --help     | -h -?             | Show this help message"), result.out());
    }

    @Test
    void optionErrorsEndWithAMessage() throws Exception {
        Files.writeString(directory.resolve("prog.spl"), "proc main() { }\n");

        // The first element of each case is the expected stderr text; the rest are the options
        // passed.
        final List<List<String>> cases = List.of(
                List.of("[error] Unknown compiler option '-x'", "-i", "prog.spl", "-x"),
                List.of("[error] Missing argument for option '-o'", "-i", "prog.spl", "-o"),
                List.of("[error] No input file specified", "-o", "prog.asm"),
                List.of("[error] Could not open input file 'missing.spl'!", "-i", "missing.spl"));
        for (final List<String> options : cases) {
            final Splc.Result result = Splc.run(directory, options.subList(1, options.size()).toArray(new String[0]));

            // Every error case must exit with a nonzero code.
            assertNotEquals(0, result.exitCode(), options.toString());
            assertTrue(result.err().contains(options.get(0)), result.err());
        }
    }
}
