/*
 * Entry point of the compiler. main reads the command-line options into static fields, checks that
 * the input file can be read, and checks that the output file exists or can be created, then calls
 * compile. compile chains the parser, name resolution, type checking, a main-procedure check,
 * runtime organisation and code generation into one composed unit, so each stage receives the
 * previous stage's result. The static getters expose the chosen files and the optimization flag,
 * which stay null or false until main has processed the arguments.
 */
package splc;

import java.io.File;
import java.io.IOException;

import splc.core.CompilationUnit;
import splc.core.Program;
import splc.parsing.ParserUnit;
import splc.runtime.CodeGenerator;
import splc.runtime.RuntimeOrganisation;
import splc.semantic.NameResolver;
import splc.semantic.TypeCheck;
import splc.syntax.Declaration;
import splc.util.Utility;

public final class Compiler {
    private static File outputFile = null;
    private static File inputFile = null;
    private static boolean optimize = false;

    private Compiler() {

    }

    public static void main(String[] args) {
        // Options are scanned left to right. An option that takes a value consumes the next
        // argument by advancing i, so '-i a.spl -o b.asm' sets both files and skips over the
        // values. If an option is repeated, the last value wins.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-o") || args[i].equals("--output")) {
                // A value option given as the last argument has nothing to consume, so it is
                // reported instead of reading past the array.
                if (i + 1 >= args.length) {
                    Utility.error("Missing argument for option '%s', see '-h' for more information!", args[i]);
                } else {
                    outputFile = new File(args[++i]);
                }
            } else if (args[i].equals("-i") || args[i].equals("--input")) {
                if (i + 1 >= args.length) {
                    Utility.error("Missing argument for option '%s', see '-h' for more information!", args[i]);
                } else {
                    inputFile = new File(args[++i]);

                    if (!inputFile.exists()) {
                        // When the given path does not exist, only its file name is retried in the
                        // current directory; for example 'src/x.spl' falls back to './x.spl'.
                        inputFile = new File(new File("./"), inputFile.getName());

                        if (!inputFile.exists()) {
                            Utility.error("Could not open input file '%s'!", args[i]);
                        }
                    }

                    if (!inputFile.canRead()) {
                        Utility.error("Permission denied for input file '%s'!", args[i]);
                    }
                }
            } else if (args[i].equals("-h") || args[i].equals("-?") || args[i].equals("--help")) {
                System.out.println(" Option     | Abbreviations     | Description             ");
                System.out.println("------------+-------------------+-------------------------");
                System.out.println(" --output   | -o                | Output file             ");
                System.out.println(" --input    | -i                | Input file              ");
                System.out.println(" --optimize | -opt              | Enable optimizations    ");
                System.out.println(" --help     | -h -?             | Show this help message  ");
                System.exit(0);
            } else if (args[i].equals("-opt") || args[i].equals("--optimize")) {
                optimize = true;
            } else {
                Utility.error("Unknown compiler option '%s', see '-?' for more information!", args[i]);
            }
        }

        if (inputFile != null) {
            if (outputFile == null) {
                // Without -o the output defaults to out.asm beside the input file. For a bare
                // input name getParentFile is null, so the file resolves against the working
                // directory.
                outputFile = new File(inputFile.getParentFile(), "out.asm");
            }

            if (outputFile.exists()) {
                if (!outputFile.canWrite()) {
                    Utility.error("Permission denied for output file '%s'!", outputFile.getAbsolutePath());
                }
            } else {
                try {
                    if (!outputFile.createNewFile()) {
                        // If creation fails at the requested path, the same file name is tried
                        // once more in the input file's directory.
                        outputFile = new File(inputFile.getParentFile(), outputFile.getName());

                        if (!outputFile.createNewFile()) {
                            Utility.error("Permission denied for output file '%s'!", outputFile.getAbsolutePath());
                        }
                    }
                } catch (IOException e) {
                    Utility.error("Permission denied for output file '%s'!", outputFile.getAbsolutePath());
                }
            }
        } else {
            Utility.error("No input file specified, see '-h' for more information!");
        }

        Compiler.compile();
    }

    public static File getInputFile() {
        return inputFile;
    }

    public static File getOutputFile() {
        return outputFile;
    }

    public static boolean shouldOptimize() {
        return optimize;
    }

    private static final void compile() {
        final ParserUnit parser = new ParserUnit();
        final NameResolver nameResolver = new NameResolver();
        final TypeCheck typeCheck = new TypeCheck();
        // Passes the program through unchanged but requires some declaration that is both named
        // main and a procedure declaration. A variable named main does not count, and the error is
        // reported at position 1, 1.
        final CompilationUnit.IdentityUnit<Program> mainCheck = p -> {
            if (!p.declarations.exists(d -> d.name.equals("main") && d instanceof Declaration.ProcedureDeclaration)) {
                Utility.error(1, 1, "Missing main procedure!", new Object[0]);
            }

            return p;
        };
        final RuntimeOrganisation runtime = new RuntimeOrganisation();
        final CodeGenerator generator = new CodeGenerator();

        // Each stage runs on the previous stage's output, so reordering them changes what every
        // later stage receives.
        parser.andThen(nameResolver).andThen(typeCheck).andThen(mainCheck).andThen(runtime).andThen(generator).run(Compiler.getInputFile());
    }
}
