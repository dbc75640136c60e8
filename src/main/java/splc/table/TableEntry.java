/*
 * Entries stored in symbol tables: type entries, procedure entries, and field entries for
 * variables and parameters. Each field entry carries a type and a stack frame offset. A procedure
 * entry holds its signature as one reference flag and type per parameter, along with its own local
 * table and layout figures that are set afterwards through setters. Those figures are local size,
 * argument size, whether the procedure calls another procedure, and the offset of each parameter;
 * getFrameSize combines them.
 */
package splc.table;

import splc.runtime.RuntimeOrganisation;
import splc.table.SymbolTable.LocalSymbolTable;
import splc.type.Type;
import splc.util.List;
import splc.util.Tuple;

/**
 * Generic {@link TableEntry} to be stored in a {@link SymbolTable}.
 * These keep track of symbol types and other scope-dependent values.
 */
public abstract class TableEntry {

    /**
     * Private, so only the nested classes in this file can extend TableEntry.
     */
    private TableEntry() {
    }

    public static abstract class FieldEntry extends TableEntry {

        public final Type type;

        private FieldEntry(Type type) {
            this.type = type;
        }

        /**
         * Stays 0 until setStackFrameOffset is called.
         */
        private int offset;

        public void setStackFrameOffset(int offset) {
            this.offset = offset;
        }

        public int getStackFrameOffset() {
            return this.offset;
        }

        public boolean isVariableEntry() {
            return this instanceof VariableEntry;
        } 

        /**
         * The cast throws ClassCastException on a parameter entry; check isVariableEntry first.
         */
        public VariableEntry asVariableEntry() {
            return (VariableEntry) this;
        }

        public boolean isParameterEntry() {
            return this instanceof ParameterEntry;
        }

        public ParameterEntry asParameterEntry() {
            return (ParameterEntry) this;
        }
    }

    /** Field of a record or local variable inside of a procedure. */
    public static final class VariableEntry extends FieldEntry {

        public VariableEntry(Type type) {
            super(type);
        }

        @Override
        public String toString() {
            return String.format("VariableEntry(%s)", this.type);
        }
    }

    /**
     * Parameter of variable inside of a procedure.
     * We keep track of whether a variable is passed by value or by reference.
     */
    public static final class ParameterEntry extends FieldEntry {

        /**
         * True means the argument is passed by reference, false means it is passed by value.
         */
        public final boolean reference;

        public ParameterEntry(boolean reference, Type type) {
            super(type);
            this.reference = reference;
        }

        @Override
        public String toString() {
            return String.format("VariableEntry(%s, %s)", this.reference, this.type);
        }
    }

    /** Procedure including its parameters and local scope. */
    public static final class ProcedureEntry extends TableEntry {

        /**
         * One tuple per parameter in declaration order; the Boolean is the reference flag and the
         * Type is the parameter's type.
         */
        public final List<Tuple<Boolean, Type>> parameters;

        public final LocalSymbolTable localSymbolTable;

        private int localSize = 0; // Size of all local variables in bytes (without params)
        private int argumentSize = 0; // Combined size of all arguments, i.e. parameters map to this size
        private boolean callsAnotherProcedure = false;

        /**
         * The length is fixed at construction to the parameter count, and index i holds the offset
         * of the i-th parameter.
         */
        private final int[] parameterOffsets;

        public int getParameterOffset(int index) {
            // Rejects indices outside 0 to parameter count minus 1, and names the index in the
            // message.
            if (index < 0 || index >= this.parameterOffsets.length) {
                throw new IllegalArgumentException(String.format("Illegal argument index %d for parameter offset!", index));
            }
            return this.parameterOffsets[index];
        }

        public void setParameterOffset(int index, int offset) {
            if (index < 0 || index >= this.parameterOffsets.length) {
                throw new IllegalArgumentException(String.format("Illegal argument index %d for parameter offset!", index));
            }
            this.parameterOffsets[index] = offset;
        }

        /**
         * For example, with localSize 8 and argumentSize 12, a procedure that calls another has a
         * frame of 8 + 12 + 2 × refSize, while a leaf procedure has 8 + 12 + refSize.
         */
        public int getFrameSize() {
            // Static link + Return register + Local + Argument
            return this.localSize + RuntimeOrganisation.refSize + getReturnRegisterSize() + this.argumentSize;
        }

        public void setLocalSize(int localSize) {
            this.localSize = localSize;
        }

        public int getLocalSize() {
            return this.localSize;
        }

        public void setArgumentSize(int argumentSize) {
            this.argumentSize = argumentSize;
        }

        public int getArgumentSize() {
            return this.argumentSize;
        }

        /**
         * A slot for the return register is reserved only when the procedure calls another
         * procedure; otherwise it contributes 0.
         */
        public int getReturnRegisterSize() {
            return isCallingAnotherProcedure() ? RuntimeOrganisation.refSize : 0;
        }

        public boolean isCallingAnotherProcedure() {
            return this.callsAnotherProcedure;
        }

        public void setCallingAnotherProcedure(boolean callsAnotherProcedure) {
            this.callsAnotherProcedure = callsAnotherProcedure;
        }

        public ProcedureEntry(List<Tuple<Boolean, Type>> parameters, LocalSymbolTable localSymbolTable) {
            this.parameters = parameters;
            this.localSymbolTable = localSymbolTable;
            this.parameterOffsets = new int[this.parameters.size()];
        }

        @Override
        public String toString() {
            return String.format("ProcedureEntry(%s, %s)", this.parameters, this.localSymbolTable);
        }
    }

    public static final class TypeEntry extends TableEntry {

        public final Type type;

        public TypeEntry(Type type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return String.format("TypeEntry(%s)", this.type);
        }
    }
}
