/*
 * Walks a typed program tree and prints assembler text for a register machine to the compiler's
 * output file. run writes the object header and library imports, then visits each declaration.
 * Procedure declarations emit a prologue, their body statements and an epilogue, while expressions
 * are evaluated into registers lent by the inherited allocate. All generate methods share the
 * output stream and the label counter, and a label is renamed if it would clash with a procedure
 * name. When registers run out, the swap functions handed to RegisterProvider print pushes and
 * pops into the same stream.
 */
package splc.runtime;

import static splc.runtime.RegisterProvider.framePointer;
import static splc.runtime.RegisterProvider.returnRegister;
import static splc.runtime.RegisterProvider.stackPointer;
import static splc.runtime.RegisterProvider.zeroRegister;
import static splc.runtime.RuntimeOrganisation.refSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.function.Function;

import splc.Compiler;
import splc.core.CompilationUnit;
import splc.core.Program;
import splc.runtime.RegisterProvider.Register;
import splc.syntax.Declaration;
import splc.syntax.Declaration.ProcedureDeclaration;
import splc.syntax.Expression.BinaryExpression;
import splc.syntax.Expression.IntegerLiteral;
import splc.syntax.Expression.UnaryExpression;
import splc.syntax.Expression.Variable;
import splc.syntax.Expression.Variable.ArrayVariable;
import splc.syntax.Expression.Variable.SimpleVariable;
import splc.syntax.Expression.VariableExpression;
import splc.syntax.Statement;
import splc.syntax.Statement.AssignStatement;
import splc.syntax.Statement.CallStatement;
import splc.syntax.Statement.CompoundStatement;
import splc.syntax.Statement.IfStatement;
import splc.syntax.Statement.WhileStatement;
import splc.syntax.SyntaxTree;
import splc.table.SymbolTable;
import splc.table.TableEntry.FieldEntry;
import splc.table.TableEntry.ProcedureEntry;
import splc.type.Type;
import splc.type.Type.ArrayType;
import splc.util.Attempt;
import splc.util.List;
import splc.util.Utility;

/** Specialized runtime code generator.
 *
 * This visitor generates pseudo assembler code.
 *
 */
public final class CodeGenerator extends CodeGeneratorVisitor
        implements CompilationUnit<Program, File> {
    /* Output stream for the generated assembler code.
     */
    private final PrintStream stream;

    /* Synthetic labels and local procedures. */
    private int labelIndex = 0;

    /**
     * Procedure declarations of the program being compiled, filled in by run before any code is
     * generated; syntheticLabel compares each new label against their names.
     */
    private List<ProcedureDeclaration> procedures = List.nil();

    public CodeGenerator() {
        // Opens the compiler's output file for writing; if that fails, the fallback reports an
        // error naming the file's absolute path instead of yielding a stream.
        this(Attempt
                .attempt(() ->
                        new PrintStream(new FileOutputStream(Compiler.getOutputFile())))
                .orElseGet(() ->
                        Utility.error("Could not open output file '%s'!",
                                Compiler.getOutputFile().getAbsolutePath())));
    }

    /* The stream is opened before the super call, so that the swap functions can print to it.
     * A reused register is saved on the stack and loaded back in stack order.
     */
    private CodeGenerator(final PrintStream stream) {
        // The swap lambdas capture the stream parameter rather than the field, because the field
        // cannot be read before the super call completes and is assigned only afterwards.
        super(new RegisterProvider(
                register -> {
                    // Spill: moves the stack pointer down by 4 bytes and stores the register at
                    // the new top.
                    stream.println(String.format("SUBC %s %s %d", stackPointer, stackPointer, 4));
                    stream.println(String.format("STW %s %s", register, stackPointer));
                },
                register -> {
                    // Reload: loads the register from the top of the stack, then releases the 4
                    // bytes, the exact reverse of the spill.
                    stream.println(String.format("LDW %s %s", register, stackPointer));
                    stream.println(String.format("ADDC %s %s %d", stackPointer, stackPointer, 4));
                }));
        this.stream = stream;
    }

    /* @see CompilationUnit#run(Object) */
    @Override
    public File run(Program in) {
        /* For generating the synthetic labels. */
        procedures =
                in.declarations
                        .filter(Utility.isInstanceOf(ProcedureDeclaration.class))
                        .map(Utility.asInstanceOf(ProcedureDeclaration.class));

        /* Curried visitor with static arguments. */
        final Function<Declaration, Void> visitor =
                SyntaxTree.acceptCurried(this, in.globalSymbolTable, null);

        // The object name is the input file name with the first dot and the non-dot characters
        // after it removed, so prog.spl becomes prog and a.b.spl becomes a.spl.
        println(".object %s",
                in.input.getName()
                        .replaceFirst("[.][^.]+", ""));
        // Library routines the generated code may reference; indexError is the branch target of
        // the array bounds check.
        println(".import spllib printi");
        println(".import spllib printc");
        println(".import spllib readi");
        println(".import spllib readc");
        println(".import spllib exit");
        println(".import spllib time");
        println(".import spllib clearAll");
        println(".import spllib setPixel");
        println(".import spllib drawLine");
        println(".import spllib drawCircle");
        println(".import spllib indexError");

        // Declarations are visited in source order with the global table and no register; only
        // procedure declarations print anything, since the other declaration kinds reach inherited
        // empty handlers.
        in.declarations
                .forEach(visitor::apply);
        // The stream is closed once all declarations are done, so every line of output has to be
        // printed before this point.
        stream.close();

        return Compiler.getOutputFile();
    }

    /* Print formatted output and add newline.
     */
    private void println(final String code,
                         final Object... data) {
        stream.println(String.format(code, data));
    }

    /* Print formatted output without newline.
     */
    private void print(final String code,
                       final Object... data) {
        stream.print(String.format(code, data));
    }

    /**
     * Returns a fresh label l<n>, advancing the counter once per call; while the label equals a
     * procedure name it is prefixed with an underscore and checked again. With procedures named l0
     * and _l0, the first call tries l0, then _l0, and returns __l0.
     */
    private String syntheticLabel() {
        String label = "l" + labelIndex++;

        boolean labelFound;

        do {
            labelFound = false;

            for (ProcedureDeclaration procedure : procedures) {
                if (procedure.name.equals(label)) {
                    label = "_" + label;

                    labelFound = true;

                    break;
                }
            }
        } while (labelFound);

        return label;
    }

    /* Code generation */
    /* ----------------------------------------------------------------------- */

    @Override
    public void generate(final ProcedureDeclaration declaration,
                         final SymbolTable table,
                         final Register register) {
        // The entry supplies the local size, the outgoing argument size and whether the body calls
        // other procedures; an unknown name is reported through Utility.error.
        final ProcedureEntry entry =
                table.findProcedure(declaration.name)
                        .orElseGet(() ->
                                Utility.error("Unknown function with name '%s'!",
                                        declaration.name));

        /* For a better readable assembly code.
         */
        println("");
        // Only a procedure named main is marked as the program's entry point.
        if (declaration.name.equals("main")) {
            println(".executable main");
        }

        println("%s:", declaration.name);
        println("; procedure prologue");
        /* Allocate space for local variables.
         */
        if (entry.getLocalSize() > 0) {
            println("; allocate space for local variables (%d bytes)",
                    entry.getLocalSize());
            println("SUBC %s %s %d",
                    stackPointer,
                    stackPointer,
                    entry.getLocalSize());
        }

        /* Reserve space on the stack for the old frame pointer of the
         * calling procedure and set the new frame pointer.
         */
        println("; save old frame pointer (%d bytes)", refSize);
        println("SUBC %s %s %d", stackPointer, stackPointer, refSize);

        /* Store the caller's frame pointer.
         */
        println("STW %s %s",
                framePointer,
                stackPointer);

        /* Set the new frame pointer. We have to jump over the frame pointer
         * and possibly the local variables of our own frame.
         */
        println("; set new frame pointer");
        // The frame pointer ends up at the stack pointer's value on entry: with entry value S and
        // 8 bytes of locals, the stack pointer drops to S - 8 - refSize, the old frame pointer is
        // stored there, and the frame pointer becomes S, so the locals lie just below it.
        println("ADDC %s %s %d",
                framePointer,
                stackPointer,
                refSize + entry.getLocalSize());

        // Only procedures that call others save the return register, because each CALL they emit
        // writes into it; a procedure without calls leaves it in place until JMPR.
        if (entry.isCallingAnotherProcedure()) {
            /* Procedures, that call other procedures need to store their
             * return register and therefore, we need to allocate additional
             * space for it on the stack.
             */
            println("; save return register (%s calls at least one procedure in its body)",
                    declaration.name);
            println("SUBC %s %s %d", stackPointer, stackPointer, refSize);

            /* Store the return register of the caller.
             */
            println("STW %s %s",
                    returnRegister,
                    stackPointer);

            /* Allocate space for the arguments of the called procedures.
             */
            println("; allocate space for outgoing arguments (%d bytes)",
                    entry.getArgumentSize());
            // The outgoing argument area sits below the saved return register; CallStatement
            // stores each argument into it at an offset derived from this procedure's frame size.
            println("SUBC %s %s %d",
                    stackPointer,
                    stackPointer,
                    entry.getArgumentSize());
        }

        println("; procedure body");
        /* Curried visitor with static arguments. */
        final Function<Statement, Void> visitor =
                SyntaxTree.acceptCurried(this,
                        entry.localSymbolTable,
                        null);

        // Body statements are visited with the procedure's local table and no register; each
        // statement allocates whatever registers it needs.
        declaration.body
                .forEach(visitor::apply);

        println("; procedure epilogue");
        // The epilogue undoes the prologue in reverse order, which relies on the body leaving the
        // stack pointer where the prologue put it; spills printed during register allocation are
        // always matched by reloads.
        if (entry.isCallingAnotherProcedure()) {
            println("; restore return register");
            println("ADDC %s %s %d",
                    stackPointer,
                    stackPointer,
                    entry.getArgumentSize());
            // After dropping the argument area, the stack pointer points at the saved return
            // register again.
            println("LDW %s %s",
                    returnRegister,
                    stackPointer);
            /* Pop the return address from the stack.
             */
            println("ADDC %s %s %d",
                    stackPointer,
                    stackPointer,
                    refSize);
        }

        println("; restore old frame pointer");
        // The stack pointer is now back at the saved frame pointer; adding refSize plus the local
        // size returns it to S from the prologue example.
        println("LDW %s %s",
                framePointer,
                stackPointer);
        /* Restore the old stack pointer such that it points to the next
         * free element.
         */
        println("ADDC %s %s %d",
                stackPointer,
                stackPointer,
                refSize + entry.getLocalSize());
        println("; return to caller");
        // Returns through the address in the return register, either untouched or just reloaded.
        println("JMPR %s", returnRegister);
        println("");
    }

    @Override
    public void generate(final IntegerLiteral expression,
                         final SymbolTable table,
                         final Register register) {
        // The constant goes straight into the target register, so no extra register is needed.
        println("SETW %s %d",
                register,
                expression.value);
    }

    @Override
    public void generate(final UnaryExpression expression,
                         final SymbolTable table,
                         final Register register) {
        // The operand is computed into the caller's register and then negated in place as zero
        // minus the value; no other unary operation is emitted.
        expression.expression.accept(this, table, register);

        println("SUB %s %s %s", register, zeroRegister, register);
    }

    @Override
    public void generate(final BinaryExpression expression,
                         final SymbolTable table,
                         final Register register) {
        // The left operand goes into the caller's register and the right operand gets a fresh one,
        // so right-nested operands need one more register per level, while left nesting keeps
        // reusing two.
        expression.left.accept(this, table, register);

        allocate(right -> {
            expression.right.accept(this, table, right);

            // Comparison operators leave their result in the register just like arithmetic ones,
            // ready for the BRF or BRT that if and while statements emit; the right register is
            // freed when the lambda returns.
            switch (expression.operator) {
                case Addition:
                    println("ADD %s %s %s", register, register, right);
                    break;
                case Division:
                    println("DIVI %s %s %s", register, register, right);
                    break;
                case Subtraction:
                    println("SUB %s %s %s", register, register, right);
                    break;
                case Multiplication:
                    println("MULI %s %s %s", register, register, right);
                    break;
                case Equal:
                    println("EQ %s %s %s", register, register, right);
                    break;
                case GreaterEqual:
                    println("GEI %s %s %s", register, register, right);
                    break;
                case GreaterThan:
                    println("GTI %s %s %s", register, register, right);
                    break;
                case LessEqual:
                    println("LEI %s %s %s", register, register, right);
                    break;
                case LessThan:
                    println("LTI %s %s %s", register, register, right);
                    break;
                case NotEqual:
                    println("NE %s %s %s", register, register, right);
                    break;
                default: {
                    // An operator without a case is reported as an error and no instruction is
                    // printed for it.
                    Utility.error(expression,
                            "Unknown binary operator '%s'!",
                            expression.operator);
                }
            }
        });
    }

    @Override
    public void generate(final VariableExpression expression,
                         final SymbolTable table,
                         final Register register) {
        // The variable visit leaves an address in the register; the load replaces it with the word
        // stored there, so one register holds first the address, then the value.
        expression.variable.accept(this, table, register);

        println("LDW %s %s", register, register);
    }

    @Override
    public void generate(final ArrayVariable variable,
                         final SymbolTable table,
                         final Register register) {
        // The element size comes from this access's own type, while the bound used below comes
        // from the base's array type.
        final Type baseType = variable.getType();

        // The base is visited as a variable, so the register receives the base array's address;
        // for a nested access that address is itself computed recursively.
        variable.base.accept(this, table, register);

        allocate(index -> {
            /* ----------------------------------------- *
             * Create a position for the value to be set * 
             * from the given index into the base array  * 
             * ----------------------------------------- */
            println("; generating index");
            // The index is a value in its own register, kept until the address addition at the
            // end.
            variable.index.accept(this, table, index);

            /* ----------------------------------------- *
             * A boundary check of the array given index * 
             * --------------------------------------- */
            allocate(temporary -> {
                println("; boundary check");

                /* Comparing the size of the base array with the index. */
                println("SETW %s %d", temporary, ((ArrayType) variable.base.getType()).size);
                // Unsigned less-than also rejects a negative index, which reads as a very large
                // unsigned number. For size 10, index 3 sets temporary to true and falls through,
                // while index 10 or -1 branches to indexError.
                println("LTU %s %s %s", temporary, index, temporary);
                println("BRF %s indexError", temporary);
            });

            /* ---------------------------------------------------------------------------- *
             * Multiply the register which contain the index with its byte size (->INT = 4) *
             * ---------------------------------------------------------------------------- */
            allocate(tmp -> {
                // Turns the index into a byte offset: with element size 4 and index 3, the index
                // register becomes 12.
                println("SETW %s %d", tmp, baseType.getByteSize());
                println("MULU %s %s %s", index, index, tmp);
            });

            // Base address plus byte offset gives the element's address, base + 12 in the example
            // above.
            println("ADD %s %s %s", register, register, index);
        });
    }

    @Override
    public void generate(SimpleVariable variable,
                         final SymbolTable table,
                         final Register register) {
        // The table lookup gives the variable's stack frame offset; an unknown name is reported
        // through Utility.error.
        FieldEntry entry =
                table.findField(variable.name)
                        .orElseGet(() ->
                                Utility.error(variable,
                                        "Unknown variable with name '%s'!", variable.name));

        /* The address is the frame pointer plus the entry's offset; a
         * negative offset is emitted as a subtraction of its magnitude.
         */
        final int offset = entry.getStackFrameOffset();
        if (offset < 0) {
            println("SUBC %s %s %d", register, framePointer, -offset);
        } else {
            println("ADDC %s %s %d", register, framePointer, offset);
        }

        // A reference parameter's slot holds the address of the caller's variable, so one extra
        // load yields that address; value parameters and locals stop at the slot's own address.
        if (entry.isParameterEntry() && entry.asParameterEntry().reference) {
            println("LDW %s %s", register, register);
        }
    }

    @Override
    public void generate(final AssignStatement statement,
                         final SymbolTable table,
                         final Register register) {
        // Statements receive no register, so the assignment allocates two: the target address
        // first, then the value, which is stored at that address.
        allocate(left -> {
            statement.left.accept(this, table, left);

            allocate(right -> {
                statement.right.accept(this, table, right);
                println("STW %s %s", right, left);
            });
        });
    }

    @Override
    public void generate(final CallStatement statement,
                         final SymbolTable table,
                         final Register register) {
        // The callee supplies its parameter list and offsets, and the procedure containing the
        // call supplies the frame size used to place the arguments.
        final ProcedureEntry entry =
                table.findProcedure(statement.name)
                        .orElseGet(() ->
                                Utility.error(statement,
                                        "Unknown procedure with name '%s'!",
                                        statement.name));
        final ProcedureEntry enclosing =
                table.getAssociatedProcedure()
                        .orElseGet(() ->
                                Utility.error(statement,
                                        "Could not find enclosing procedure!"));

        statement.arguments
                .zipWithIndex()
                .forEach(tuple -> {
                    // The first component of the parameter tuple at this index tells whether the
                    // parameter is passed by reference; an argument beyond the parameter list is
                    // reported through Utility.error.
                    final boolean reference =
                            entry.parameters
                                    .at(tuple.b)
                                    .orElseGet(() ->
                                            Utility.error("Unknown parameter at index '%d'!", tuple.b)).a;

                    println("; storing argument #%d for procedure %s", tuple.b, statement.name);

                    allocate(argument -> {
                        if (reference) {
                            // A reference argument must be a variable: its address is computed,
                            // not its value, so the load that VariableExpression would add is
                            // skipped.
                            if (tuple.a instanceof VariableExpression) {
                                final Variable variable =
                                        ((VariableExpression) tuple.a).variable;

                                variable.accept(this, table, argument);
                            } else {
                                Utility.error(tuple.a, "Reference parameter must be a variable!");
                            }
                        } else {
                            tuple.a.accept(this, table, argument);
                        }

                        // Distance from the frame pointer down to the argument's slot in the
                        // outgoing area: with a frame size of 20 and a parameter offset of 4, the
                        // argument is stored at frame pointer minus 16.
                        final int offsetRelativeToFramePointer =
                                enclosing.getFrameSize() - entry.getParameterOffset(tuple.b);

                        /* Temporarily move the frame pointer onto the argument's
                         * slot and store the argument there.
                         */
                        println("SUBC %s %s %d",
                                framePointer,
                                framePointer,
                                offsetRelativeToFramePointer);
                        // The frame pointer is shifted to the slot, used as the store address,
                        // then shifted back, so no extra register is taken; it must be restored
                        // before the next argument, whose code addresses variables through the
                        // frame pointer.
                        println("STW %s %s",
                                argument,
                                framePointer);

                        /* Adjust frame pointer back to its previous value. */
                        println("ADDC %s %s %d",
                                framePointer,
                                framePointer,
                                offsetRelativeToFramePointer);
                    });
                });

        /* Call the procedure.
         */
        println("; call procedure %s", statement.name);
        // All arguments are stored before the call, and the return register receives the link,
        // which is why calling procedures save it in their prologue.
        println("CALL %s %s", returnRegister, statement.name);
    }

    @Override
    public void generate(final CompoundStatement statement,
                         final SymbolTable table,
                         final Register register) {
        /* Curried visitor with static arguments. */
        final Function<Statement, Void> visitor =
                SyntaxTree.acceptCurried(this,
                        table,
                        null);

        // A compound statement only visits its statements in order with the same table and emits
        // no code of its own.
        statement.body
                .forEach(visitor::apply);
    }

    @Override
    public void generate(final IfStatement statement,
                         final SymbolTable table,
                         final Register register) {
        // The else label is needed by the branch printed before either branch body, so it is drawn
        // first.
        final String otherwiseLabel = syntheticLabel();

        allocate(test -> {
            statement.test.accept(this, table, test);
            // Jumps to the else label, or past the then branch when there is no else, if the test
            // is false; the test register is freed before the branch bodies are generated.
            println("BRF %s %s", test, otherwiseLabel);
        });

        statement.then.accept(this, table, null);
        // With an else branch, the then branch ends in a jump over it to a second label; without
        // one, the else label simply marks the code after the then branch.
        if (statement.otherwise.isPresent()) {
            final String endLabel = syntheticLabel();

            println("JMP %s", endLabel);
            println("%s:", otherwiseLabel);

            statement.otherwise.get().accept(this, table, null);

            println("%s:", endLabel);
        } else {
            println("%s:", otherwiseLabel);
        }
    }

    @Override
    public void generate(final WhileStatement statement,
                         final SymbolTable table,
                         final Register register) {
        // The test sits after the body and the first jump goes straight to it, so a test that is
        // false at the start skips the body entirely and each iteration costs one conditional
        // branch.
        final String testLabel = syntheticLabel();
        final String startLabel = syntheticLabel();

        println("JMP %s", testLabel);
        println("%s: ", startLabel);
        statement.then.accept(this, table, null);
        println("%s:", testLabel);

        allocate(test -> {
            statement.test.accept(this, table, test);
            // Branches back to the body while the test is true and otherwise falls through to the
            // following code.
            println("BRT %s %s", test, startLabel);
        });
    }
}
