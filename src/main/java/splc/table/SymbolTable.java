/*
 * Scoped symbol tables that map names to entries. Each table keeps its own entries in a hash map
 * and may link to a parent table. Lookups check the table's own map first and then climb the
 * parent chain. The global table has no parent and is filled at construction with the int type and
 * a set of predefined procedures; each procedure owns a local table whose parent is the global
 * table. The kind-specific finders build on find and skip entries of other kinds, and
 * getAssociatedProcedure follows the link back from a local table to the procedure entry in its
 * parent that owns it.
 */
package splc.table;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import splc.table.TableEntry.FieldEntry;
import splc.table.TableEntry.ParameterEntry;
import splc.table.TableEntry.ProcedureEntry;
import splc.table.TableEntry.TypeEntry;
import splc.table.TableEntry.VariableEntry;
import splc.type.Type;
import splc.util.List;
import splc.util.Tuple;
import splc.util.Utility;

/**
 * Generic {@link SymbolTable} to store symbols of type {@link TableEntry}.
 * These keep track of symbol types and other scope-dependent values.
 * A {@link SymbolTable} can't be instantiated but instead only {@link GlobalSymbolTable}
 * and {@link LocalSymbolTable} should be used.
 */
public abstract class SymbolTable implements Iterable<TableEntry> {

    /** Returns the parent {@link SymbolTable} (if present). */
    public final Optional<SymbolTable> parent;

    /** Map holding all symbols in this scope. */
    protected final Map<String, TableEntry> dictionary = new HashMap<>();

    /**
     * Private, so only the two nested subclasses can call it; a global table passes an empty
     * parent and a local table passes its enclosing table.
     */
    private SymbolTable(Optional<SymbolTable> parent) {
        this.parent = parent;
    }

    /**
     * Add a new entry to this {@link SymbolTable}.
     *
     * @param name The name of the symbol to add.
     * @param entry The entry to add to the symbol table.
     * @return True iff there was no entry present before, false otherwise (the content of this
     *     {@link SymbolTable} will not be updated iff there was already an entry present!)
     */
    public boolean add(String name, TableEntry entry) {
        // Only this scope counts as a duplicate: a name that is already defined in a parent is
        // accepted here, so a local entry can shadow an outer one.
        if (this.dictionary.containsKey(name)) {
            return false;
        }
        this.dictionary.put(name, entry);
        return true;
    }

    /**
     * Override an existing entry in this {@link SymbolTable}.
     *
     * @param name The name of the symbol to override.
     * @param entry The new entry for the symbol.
     * @return True iff an entry was present before, or false if it was newly added.
     */
    public boolean override(String name, TableEntry entry) {
        // Presence is read before the put, because put replaces an existing entry unconditionally
        // and the result must report the state as it was before the call.
        final boolean result = this.dictionary.containsKey(name);
        this.dictionary.put(name, entry);
        return result;
    }

    /**
     * Looks only at this table's own map and ignores every parent.
     */
    public boolean isDefinedInScope(String name) {
        return this.dictionary.containsKey(name);
    }

    /**
     * Recurses up the chain: the parent's own map is checked first, then that parent's ancestors;
     * the root has no parent, so the search ends in false there.
     */
    public boolean isDefinedInUpperScope(String name) {
        return this.parent
                .map(parent -> parent.isDefinedInScope(name) || parent.isDefinedInUpperScope(name))
                .orElse(false);
    }

    /**
     * Covers this scope and every ancestor, so a name shadowed or defined only further up still
     * counts as defined.
     */
    public boolean isDefined(String name) {
        return find(name).isPresent();
    }

    /**
     * FieldEntry matches both variables and parameters, so this is true for either kind.
     */
    public boolean isDefinedField(String name) {
        return findField(name).isPresent();
    }

    public boolean isDefinedVariable(String name) {
        return findVariable(name).isPresent();
    }

    public boolean isDefinedParameter(String name) {
        return findParameter(name).isPresent();
    }

    public boolean isDefinedType(String name) {
        return findType(name).isPresent();
    }

    public boolean isDefinedProcedure(String name) {
        return findProcedure(name).isPresent();
    }

    /**
     * Labels the nearest entry found under the name and returns an empty string when the name is
     * not defined anywhere. FieldEntry is abstract, so its concrete kinds are variables and
     * parameters; any other entry class is passed to Utility.error together with its simple class
     * name.
     */
    public String getReadableEntryType(String name) {
        return find(name)
                .map(entry -> {
                    if (entry instanceof ProcedureEntry) return "procedure";
                    else if (entry instanceof VariableEntry) return "variable";
                    else if (entry instanceof ParameterEntry) return "parameter";
                    else if (entry instanceof TypeEntry) return "type";
                    else return Utility.error("Unknown table entry '%s'!", entry.getClass().getSimpleName());
                })
                .orElse("");
    }

    public String getReadableEntryType(String name, boolean upperCase) {
        if (upperCase) {
            final String result = getReadableEntryType(name);
            // Guards the substring calls: substring(0, 1) on an empty string would throw, and an
            // undefined name yields an empty label. For example, "procedure" becomes "Procedure".
            if (result.isEmpty()) return result;
            return result.substring(0, 1).toUpperCase() + result.substring(1);
        }
        return getReadableEntryType(name);
    }

    /**
     * The nearest definition wins. From a procedure's local table, a local "x" is returned
     * directly, while "printi" is not in the local map and is therefore found in the global
     * parent.
     */
    public Optional<TableEntry> find(String name) {
        if (this.dictionary.containsKey(name)) {
            return Optional.of(this.dictionary.get(name));
        }
        return this.parent.flatMap(parent -> parent.find(name));
    }

    /**
     * If the nearest entry with this name is not a procedure, the search resumes in the parent, so
     * entries of other kinds are skipped rather than hiding the procedure. For example, if a local
     * variable is named printi, findProcedure("printi") on the local table still returns the
     * global procedure entry.
     */
    public Optional<ProcedureEntry> findProcedure(String name) {
        return find(name)
                .flatMap(
                        entry -> {
                            if (entry instanceof ProcedureEntry) {
                                return Optional.of((ProcedureEntry) entry);
                            }
                            return this.parent.flatMap(parent -> parent.findProcedure(name));
                        });
    }

    /**
     * Uses the same skip-and-resume search as findProcedure, but it accepts both variable and
     * parameter entries.
     */
    public Optional<FieldEntry> findField(String name) {
        return find(name)
                .flatMap(
                        entry -> {
                            if (entry instanceof FieldEntry) {
                                return Optional.of((FieldEntry) entry);
                            }
                            return this.parent.flatMap(parent -> parent.findField(name));
                        });
    }

    /**
     * Parameters are skipped here, so a parameter with this name does not match, and the search
     * goes on upward.
     */
    public Optional<VariableEntry> findVariable(String name) {
        return find(name)
                .flatMap(
                        entry -> {
                            if (entry instanceof VariableEntry) {
                                return Optional.of((VariableEntry) entry);
                            }
                            return this.parent.flatMap(parent -> parent.findVariable(name));
                        });
    }

    /**
     * Variables are skipped here, so only a ParameterEntry in this scope or an ancestor matches.
     */
    public Optional<ParameterEntry> findParameter(String name) {
        return find(name)
                .flatMap(
                        entry -> {
                            if (entry instanceof ParameterEntry) {
                                return Optional.of((ParameterEntry) entry);
                            }
                            return this.parent.flatMap(parent -> parent.findParameter(name));
                        });
    }

    /**
     * Returns the nearest type entry; entries of other kinds in closer scopes are skipped.
     */
    public Optional<TypeEntry> findType(String name) {
        return find(name)
                .flatMap(
                        entry -> {
                            if (entry instanceof TypeEntry) {
                                return Optional.of((TypeEntry) entry);
                            }
                            return this.parent.flatMap(parent -> parent.findType(name));
                        });
    }

    /**
     * Iterates only this scope's entries, in HashMap order, which is unspecified; parent entries
     * are not included.
     */
    @Override
    public Iterator<TableEntry> iterator() {
        return this.dictionary.values().iterator();
    }

    public boolean isGlobalSymbolTable() {
        return this instanceof GlobalSymbolTable;
    }

    /**
     * Scans only the parent's own map, not its ancestors, for the procedure that owns this table.
     * The global table has no parent, so for it the result is always empty. For example, the local
     * table built for printi maps back to the printi entry.
     */
    public Optional<ProcedureEntry> getAssociatedProcedure() {
        return this.parent.flatMap(
                parent -> {
                    for (final var entry : parent.dictionary.values()) {
                        if (entry instanceof ProcedureEntry) {
                            final var procedure = (ProcedureEntry) entry;
                            // References are compared, not equals, because each procedure owns
                            // its own table instance.
                            if (procedure.localSymbolTable == this) {
                                return Optional.of(procedure);
                            }
                        }
                    }
                    return Optional.empty();
                });
    }

    /**
     * This is the predefined global symbol table including how predefined procedures are defined.
     */
    public static final class GlobalSymbolTable extends SymbolTable {

        /**
         * Each predefined procedure gets a local table that is created with this table as its
         * parent, before it is added here. The Boolean in each signature tuple matches the
         * reference flag of the ParameterEntry stored in that local table, in the same order.
         */
        public GlobalSymbolTable() {
            super(Optional.empty());
            // Registers int as a type name so that it can be resolved through findType.
            add("int", new TypeEntry(Type.intType));
            {
                // procedure printi(i: int)
                final var printiTable = new LocalSymbolTable(this);
                {
                    // The false flag makes this a value parameter.
                    final var printiParam = new ParameterEntry(false, Type.intType);
                    printiTable.add("i", printiParam);
                    final var printiParameters = List.of(Tuple.of(false, Type.intType));
                    add("printi", new ProcedureEntry(printiParameters, printiTable));
                }
            }
            {
                // procedure printc(i: int)
                final var printcTable = new LocalSymbolTable(this);
                {
                    final var printcParam = new ParameterEntry(false, Type.intType);
                    printcTable.add("i", printcParam);
                    final var printcParameters = List.of(Tuple.of(false, Type.intType));
                    add("printc", new ProcedureEntry(printcParameters, printcTable));
                }
            }
            {
                // procedure readi(&i: int)
                final var readiTable = new LocalSymbolTable(this);
                {
                    // The true flag makes this a reference parameter, so the called procedure can
                    // write back through i.
                    final var readiParam = new ParameterEntry(true, Type.intType);
                    readiTable.add("i", readiParam);
                    final var readiParameters = List.of(Tuple.of(true, Type.intType));
                    add("readi", new ProcedureEntry(readiParameters, readiTable));
                }
            }
            {
                // procedure readc(&i: int)
                final var readcTable = new LocalSymbolTable(this);
                {
                    final var readcParam = new ParameterEntry(true, Type.intType);
                    readcTable.add("i", readcParam);
                    final var readcParameters = List.of(Tuple.of(true, Type.intType));
                    add("readc", new ProcedureEntry(readcParameters, readcTable));
                }
            }
            {
                // procedure exit()
                final var exitTable = new LocalSymbolTable(this);
                // An empty signature produces a zero-length parameter offset array.
                add("exit", new ProcedureEntry(List.nil(), exitTable));
            }
            {
                // procedure time(&i: int)
                final var timeTable = new LocalSymbolTable(this);
                {
                    final var timeParam = new ParameterEntry(true, Type.intType);
                    timeTable.add("i", timeParam);
                    final var timeParameters = List.of(Tuple.of(true, Type.intType));
                    add("time", new ProcedureEntry(timeParameters, timeTable));
                }
            }
            {
                // procedure clearAll(i: int)
                final var clearAllTable = new LocalSymbolTable(this);
                {
                    final var clearAllParam = new ParameterEntry(false, Type.intType);
                    clearAllTable.add("i", clearAllParam);
                    final var clearAllParameters = List.of(Tuple.of(false, Type.intType));
                    add("clearAll", new ProcedureEntry(clearAllParameters, clearAllTable));
                }
            }
            {
                // procedure setPixel(x: int, y: int, color: int)
                final var setPixelTable = new LocalSymbolTable(this);
                {
                    final var setPixelXParam = new ParameterEntry(false, Type.intType);
                    setPixelTable.add("x", setPixelXParam);
                    final var setPixelYParam = new ParameterEntry(false, Type.intType);
                    setPixelTable.add("y", setPixelYParam);
                    final var setPixelColorParam = new ParameterEntry(false, Type.intType);
                    setPixelTable.add("color", setPixelColorParam);
                    final var setPixelParameters =
                            List.of(
                                    Tuple.of(false, Type.intType),
                                    Tuple.of(false, Type.intType),
                                    Tuple.of(false, Type.intType));
                    // Only setPixel, drawLine and drawCircle go through withValueParameterOffsets;
                    // the procedures added before them keep every parameter offset at the array
                    // default of 0.
                    add("setPixel", withValueParameterOffsets(new ProcedureEntry(setPixelParameters, setPixelTable)));
                }
            }
            {
                // procedure drawLine(x1: int, y1: int, x2: int, y2: int, color: int)
                final var drawLineTable = new LocalSymbolTable(this);
                {
                    final var drawLineX1Param = new ParameterEntry(false, Type.intType);
                    drawLineTable.add("x1", drawLineX1Param);
                    final var drawLineY1Param = new ParameterEntry(false, Type.intType);
                    drawLineTable.add("y1", drawLineY1Param);
                    final var drawLineX2Param = new ParameterEntry(false, Type.intType);
                    drawLineTable.add("x2", drawLineX2Param);
                    final var drawLineY2Param = new ParameterEntry(false, Type.intType);
                    drawLineTable.add("y2", drawLineY2Param);
                    final var drawLineColorParam = new ParameterEntry(false, Type.intType);
                    drawLineTable.add("color", drawLineColorParam);
                    final var drawLineParameters =
                            List.of(
                                    Tuple.of(false, Type.intType),
                                    Tuple.of(false, Type.intType),
                                    Tuple.of(false, Type.intType),
                                    Tuple.of(false, Type.intType),
                                    Tuple.of(false, Type.intType));
                    add("drawLine", withValueParameterOffsets(new ProcedureEntry(drawLineParameters, drawLineTable)));
                }
            }
            {
                // procedure drawCircle(x: int, y: int, radius: int, color: int)
                final var drawCircleTable = new LocalSymbolTable(this);
                {
                    final var drawCircleXParam = new ParameterEntry(false, Type.intType);
                    drawCircleTable.add("x", drawCircleXParam);
                    final var drawCircleYParam = new ParameterEntry(false, Type.intType);
                    drawCircleTable.add("y", drawCircleYParam);
                    final var drawCircleRadiusParam = new ParameterEntry(false, Type.intType);
                    drawCircleTable.add("radius", drawCircleRadiusParam);
                    final var drawCircleColorParam = new ParameterEntry(false, Type.intType);
                    drawCircleTable.add("color", drawCircleColorParam);
                    final var drawCircleParameters =
                            List.of(
                                    Tuple.of(false, Type.intType),
                                    Tuple.of(false, Type.intType),
                                    Tuple.of(false, Type.intType),
                                    Tuple.of(false, Type.intType));
                    add("drawCircle", withValueParameterOffsets(new ProcedureEntry(drawCircleParameters, drawCircleTable)));
                }
            }
        }

        /**
         * Lays out int parameters passed by value upward from offset 0, as RuntimeOrganisation
         * does for a declared procedure, so that each argument of a call gets its own slot.
         */
        private static ProcedureEntry withValueParameterOffsets(ProcedureEntry entry) {
            // zipWithIndex pairs each parameter with its position in b, and each offset is that
            // position times the int byte size. With byte size s, drawLine's x1, y1, x2, y2 and
            // color get 0, s, 2s, 3s and 4s.
            entry.parameters.zipWithIndex().forEach(parameter ->
                    entry.setParameterOffset(parameter.b, parameter.b * Type.intType.getByteSize()));
            return entry;
        }

        @Override
        public String toString() {
            // Lists only the names in this scope, not the entries or any parent's names.
            final var entries = List.of(this.dictionary.keySet());
            return String.format("GlobalSymbolTable(%s)", entries.mkString(", "));
        }
    }

    /** Scoped {@link SymbolTable} for the local procedure scopes only. */
    public static final class LocalSymbolTable extends SymbolTable {

        /**
         * A local table always has a parent, which is what find and the isDefined checks climb
         * toward.
         */
        public LocalSymbolTable(SymbolTable parent) {
            super(Optional.of(parent));
        }

        @Override
        public String toString() {
            final var entries = List.of(this.dictionary.keySet());
            return String.format("LocalSymbolTable(%s)", entries.mkString(", "));
        }
    }
}
