/*
 * Hands out general-purpose registers as a stack and, when optimization is enabled and every
 * register is in use, wraps around and spills each reused register through the callbacks it was
 * given. current is the next index to hand out and swapOut counts how many wraps are active;
 * getNextRegister and restorePreviousRegister must be called in matched, reverse order.
 */
package splc.runtime;

import java.util.function.Consumer;

import splc.Compiler;
import splc.util.List;
import splc.util.Utility;

public final class RegisterProvider {
    /**
     * Standard register names.
     */
    public enum Register {
        $0, $1, $2, $3, $4, $5, $6, $7, 
        $8, $9, $10, $11, $12, $13, $14, $15, 
        $16, $17, $18, $19, $20, $21, $22, $23,
        $24, $25, $26, $27, $28, $29, $30, $31
    }

    /* Important register aliases.
     */
    public static final Register stackPointer = Register.$31;
    public static final Register framePointer = Register.$29;
    public static final Register returnRegister = Register.$30;
    public static final Register zeroRegister = Register.$0;

    /* The list of reserved registers.
     */
    public final static Register[] reservedRegisters = {
            stackPointer, framePointer, returnRegister, zeroRegister
    };

    /* The actual list of available registers.
     */
    public final Register[] availableRegisters;

    private final Consumer<Register> swapOutFunction;
    private final Consumer<Register> swapInFunction;

    private int current = 0;
    private int swapOut = 0;

    public RegisterProvider(
            final Consumer<Register> swapOutFunction,
            final Consumer<Register> swapInFunction) {
        this.swapOutFunction = swapOutFunction;
        this.swapInFunction = swapInFunction;

        /* Skips the zero register; the remaining reserved ones are at the end. */
        this.availableRegisters =
                List.fill(Register.values().length - reservedRegisters.length,
                        (i) ->
                                Register.values()[i + 1])
                        .toArray()
                        .get();

        // Index i maps to enum value i + 1, so the array holds $1 to $28, and the reserved $29 to
        // $31 fall past its end.
        if (this.availableRegisters.length < 2) {
            throw new IllegalArgumentException("Too few machine registers available!");
        }
    }

    /**
     * Once $1 to $28 are taken, the next call resets to $1, spills its old value and returns it;
     * restorePreviousRegister reloads it, and one more release steps back to $28 without a reload.
     */
    public final Register getNextRegister() {
        if (current >= availableRegisters.length) {
            if (!Compiler.shouldOptimize()) {
                return Utility.error("Register overflow!");
            }

            current = 0;
            swapOut++;
        }

        if (swapOut > 0) {
            swapOutFunction.accept(availableRegisters[current]);
        }

        return availableRegisters[current++];
    }

    public final void restorePreviousRegister() {
        if (current <= 0 && swapOut > 0) {
            current = availableRegisters.length;
            swapOut--;
        } else if (current <= 0) {
            Utility.error("Register underflow!");
        }

        current--;

        if (swapOut > 0) {
            swapInFunction.accept(availableRegisters[current]);
        }
    }
}
