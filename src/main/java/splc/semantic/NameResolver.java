package splc.semantic;

import splc.core.CompilationUnit;
import splc.core.Program;
import splc.syntax.Declaration;
import splc.syntax.Expression;
import splc.syntax.Statement;
import splc.syntax.TypeSymbol;
import splc.table.SymbolTable;
import splc.table.TableEntry;
import splc.type.Type;
import splc.util.List;
import splc.util.SyntaxTreeTraverser;
import splc.util.Tuple;
import splc.util.Utility;

/**
 * Resolve procedures and types and add an entry to the symbol table containing
 * their declaration.
 * <p>
 * Procedures and types are allowed to use procedures and types declared before
 * them, so this resolution can be done in a single pre-order pass.
 */
public final class NameResolver
    extends SyntaxTreeTraverser.ProgramTraverser 
    implements CompilationUnit.IdentityUnit<Program> {
  
  public NameResolver() {
    super(SyntaxTreeTraverser.TraverseOrder.PreOrder);
  }

  @Override
  public Program run(Program in) {
    traverse(in);
    return in;
  }

  @Override
  protected void traverse(final Expression.IntegerLiteral expression,
                          SymbolTable table) {
    // We literally dont need to do anything here.
  }

  @Override
  protected void traverse(final Expression.UnaryExpression expression,
                          SymbolTable table) {
    // We literally dont need to do anything here.
  }

  @Override
  protected void traverse(final Expression.BinaryExpression expression,
                          SymbolTable table) {
    // We dont need to do anything here.
  }

  @Override
  protected void traverse(final Expression.VariableExpression expression,
                          SymbolTable table) {
    // We literally dont need to do anything here.
  }

  @Override
  protected void traverse(final Declaration.ProcedureDeclaration declaration, SymbolTable table) {
    // Procedures and types share one namespace in the outer table, so a clash with any earlier
    // name is reported, whatever kind that name is.
    if (table.isDefined(declaration.name)) {
      Utility.error(declaration, "%s with name '%s' is already defined!",
        table.getReadableEntryType(declaration.name, true), declaration.name);
    }
    // Each procedure gets its own local table chained to the outer one, so parameter types can
    // name types declared earlier at top level.
    SymbolTable.LocalSymbolTable local = 
        new SymbolTable.LocalSymbolTable(table);
    // Parameters are resolved and added in declaration order. The resulting (isReference, type)
    // list is the signature that call checks and frame sizing later read by position.
    List<Tuple<Boolean, Type>> arguments = 
        declaration.parameters.map(parameter -> {
      // Each type resolves against the local table, which at this point holds only earlier
      // parameters and the outer scope.
      Type type = Type.resolve(parameter.typeSymbol, local);
      TableEntry.ParameterEntry entry = 
          new TableEntry.ParameterEntry(parameter.reference,
              type);
      local.add(parameter.name, entry);
      return Tuple.of(parameter.reference, type);
    });
    
    TableEntry.ProcedureEntry entry = 
        new TableEntry.ProcedureEntry(arguments, local);
    // The procedure is added only after its parameters are resolved, so its own parameter types
    // cannot refer to it. Later declarations in this pre-order pass see it.
    table.add(declaration.name, entry);
  }

  @Override
  protected void
      traverse(final Declaration.ParameterDeclaration declaration,
               SymbolTable table) {
    // Since we process parameters as part of this procedure declaration, we
    // dont need to visit them again.
  }
  
  @Override
  protected void
      traverse(final Declaration.VariableDeclaration declaration,
               SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void
      traverse(final Declaration.TypeDeclaration declaration,
               SymbolTable table) {
    if (table.isDefined(declaration.name)) {
      Utility.error(declaration, "%s with name '%s' is already defined!",
              table.getReadableEntryType(declaration.name, true), declaration.name);
    }
    
    // A type may only use types already in the table, since entries are added in declaration order
    // during the single pass.
    Type type = Type.resolve(declaration.typeSymbol, table);
    TableEntry.TypeEntry entry = new TableEntry.TypeEntry(type);
    table.add(declaration.name, entry);
  }

  @Override
  protected void traverse(final Statement.AssignStatement statement, SymbolTable table) {
    // Statement does not alter symbol table entries. Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.CallStatement statement, SymbolTable table) {
    // Statement does not alter the symbol table. Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.CompoundStatement statement, SymbolTable table) {
    // Statement does not alter the symbol table. Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.EmptyStatement statement, SymbolTable table) {
    // Statement does not alter the symbol table. Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.IfStatement statement, SymbolTable table) {
    // Statement does not alter the symbol table. Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.WhileStatement statement, SymbolTable table) {
    // Statement does not alter the symbol table. Nothing to do here.
  }

  @Override
  protected void traverse(final TypeSymbol.NameTypeSymbol typeSymbol, SymbolTable table) {
    // Typing node does not alter the symbol table. Nothing to do here.
  }

  @Override
  protected void traverse(final TypeSymbol.ArrayTypeSymbol typeSymbol, SymbolTable table) {
    // Typing node does not alter the symbol table. Nothing to do here.
  }

  @Override
  protected void traverse(final Expression.Variable.SimpleVariable variable, SymbolTable table) {
    // Variable does not alter the symbol table. Nothing to do here.
  }

  @Override
  protected void traverse(final Expression.Variable.ArrayVariable variable, SymbolTable table) {
    // Variable does not alter the symbol table. Nothing to do here.
  }
}
