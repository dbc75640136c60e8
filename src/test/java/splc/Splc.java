package splc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs splc.Compiler the way a user does: in a child JVM with the test's class path, since every
 * error ends in System.exit.
 */
final class Splc {
    record Result(int exitCode, String out, String err, String asm) {
    }

    private Splc() {
    }

    /** Runs the compiler with the given arguments in the given working directory. */
    static Result run(final Path directory, final String... arguments) throws IOException, InterruptedException {
        // This uses the same java binary and class path as the running tests, so splc.Compiler is
        // the class under test.
        final List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "splc.Compiler"));
        command.addAll(List.of(arguments));
        final Path out = directory.resolve("stdout.txt");
        final Path err = directory.resolve("stderr.txt");
        // Output goes to files, so the child never blocks on a full pipe while this thread waits.
        final Process process = new ProcessBuilder(command)
                .directory(directory.toFile())
                .redirectOutput(out.toFile())
                .redirectError(err.toFile())
                .start();
        // After 60 seconds the child is killed and the test fails instead of hanging.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException("The compiler did not finish: " + command);
        }
        // Only prog.asm is read, so a run that writes another name or no file yields "".
        final Path asm = directory.resolve("prog.asm");
        return new Result(process.exitValue(),
                Files.readString(out, StandardCharsets.UTF_8),
                Files.readString(err, StandardCharsets.UTF_8),
                Files.exists(asm) ? Files.readString(asm, StandardCharsets.UTF_8) : "");
    }

    /** Writes the source to prog.spl and compiles it to prog.asm with the given options. */
    static Result compile(final Path directory, final String source, final String... options)
            throws IOException, InterruptedException {
        // This overwrites any prog.spl left in the directory by an earlier call.
        Files.writeString(directory.resolve("prog.spl"), source, StandardCharsets.UTF_8);
        final List<String> arguments = new ArrayList<>(List.of("-i", "prog.spl", "-o", "prog.asm"));
        arguments.addAll(List.of(options));
        return run(directory, arguments.toArray(new String[0]));
    }

    /** The instruction lines of the asm whose operation is one of the given names, in order. */
    static List<String> operations(final String asm, final String... names) {
        // Each match contributes only its operation name, in asm order.
        final List<String> wanted = List.of(names);
        final List<String> result = new ArrayList<>();
        for (final String line : asm.split("\n")) {
            // The operation is the text before the first space; a line with leading blanks yields
            // "" and never matches.
            final String operation = line.split(" ")[0];
            if (wanted.contains(operation)) {
                result.add(operation);
            }
        }
        return result;
    }
}
