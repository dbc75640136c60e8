/*
 * Feeds one faulty program per case to the compiler and checks that it exits with code 1 and
 * prints the expected message with its line and character on stderr. Cases are grouped by the
 * stage that catches them: name resolution, type checking and the check for main. Each position
 * shows which token the compiler blames, so moving where an error is reported changes these
 * strings.
 */
package splc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class SemanticErrorTest {
    @TempDir
    Path directory;

    /**
     * Each case pairs a one-line source with the text that follows "[error] In line " in the
     * expected message.
     */
    static Stream<Arguments> errors() {
        return Stream.of(
                // name resolution
                Arguments.of("type t = int; type t = int; proc main() { }",
                        "1 at character 15: Type with name 't' is already defined!"),
                Arguments.of("proc p() { } proc p() { } proc main() { }",
                        "1 at character 14: Procedure with name 'p' is already defined!"),
                Arguments.of("proc p(x: foo) { } proc main() { }",
                        "1 at character 11: Unknown type with name 'foo'!"),
                // type check
                Arguments.of("proc main() { y := 1; }",
                        "1 at character 15: Unknown variable with name 'y'!"),
                Arguments.of("proc main() { q(); }",
                        "1 at character 15: Unknown procedure with name 'q'!"),
                Arguments.of("proc main() { var x: int; var x: int; }",
                        "1 at character 27: Variable with name 'x' is already defined!"),
                Arguments.of("proc main(x: int) { }",
                        "1 at character 1: Procedure main may not take parameters!"),
                Arguments.of("proc main() { var x: int; x := (1 < 2) + 1; }",
                        "1 at character 40: Binary expression expects left operand of type 'int', but got 'bool'!"),
                Arguments.of("proc main() { var x: int; x := 1 + (1 < 2); }",
                        "1 at character 34: Binary expression expects right operand of type 'int', but got 'bool'!"),
                Arguments.of("proc main() { var x: int; x := -(1 < 2); }",
                        "1 at character 32: Unary expression expects base of type 'int', but got 'bool'!"),
                Arguments.of("proc main() { var x: int; x := 1 < 2; }",
                        "1 at character 29: Illegal assignment of type 'bool'!"),
                Arguments.of("proc main() { if (1) ; }",
                        "1 at character 19: If statement expects expression of type 'bool' as test!"),
                Arguments.of("proc main() { while (1) ; }",
                        "1 at character 22: While statement expects expression of type 'bool' as test!"),
                Arguments.of("proc main() { setPixel(1, 2); }",
                        "1 at character 15: Too few arguments given for procedure 'setPixel'!"),
                Arguments.of("proc main() { printi(1, 2); }",
                        "1 at character 15: Too many arguments given for procedure 'printi'!"),
                Arguments.of("proc main() { var a: array [2] of int; printi(a); }",
                        "1 at character 47: Procedure 'printi' expects type 'int' as argument type, but got 'array [2] of int'!"),
                Arguments.of("proc main() { readi(1); }",
                        "1 at character 21: Procedure 'readi' accepts argument as reference parameter, but got an expression!"),
                Arguments.of("type v = array [2] of int; proc p(a: v) { } proc main() { }",
                        "1 at character 35: Parameter with name 'a' of type 'array [2] of int' needs to be passed by reference!"),
                Arguments.of("proc main() { var x: int; x[1] := 1; }",
                        "1 at character 27: Illegal indexing of primitive type 'int' at variable 'x'!"),
                Arguments.of("proc main() { var a: array [2] of int; a[1 < 2] := 1; }",
                        "1 at character 44: Array index expects expression of type 'int', but got 'bool'!"),
                // main check
                Arguments.of("\n\nproc p() { }",
                        "1 at character 1: Missing main procedure!"));
    }

    @ParameterizedTest
    @MethodSource("errors")
    void reportsTheErrorWithItsPosition(final String source, final String message) throws Exception {
        // A newline is appended so each one-line source ends like a normal file.
        final Splc.Result result = Splc.compile(directory, source + "\n");

        assertEquals(1, result.exitCode(), result.err());
        // The shared prefix is added here, so each case gives only the line, character and
        // message.
        assertTrue(result.err().contains("[error] In line " + message), result.err());
    }
}
