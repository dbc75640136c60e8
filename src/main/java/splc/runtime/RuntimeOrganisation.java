/*
 * Lays out each procedure's stack frame once names and types are in the symbol table. The
 * post-order traversal visits every node, but only procedure declarations do work. Each one gives
 * its parameters non-negative offsets in declaration order and its local variables negative
 * offsets. It also records the local size, the largest argument area any of its calls needs, and
 * whether it calls anything at all. All results go into the procedure, parameter and variable
 * entries already in the table, and the program is returned unchanged.
 */
package splc.runtime;

import java.util.function.Function;

import splc.core.CompilationUnit;
import splc.core.Program;
import splc.syntax.Declaration;
import splc.syntax.Expression;
import splc.syntax.Statement;
import splc.syntax.TypeSymbol;
import splc.table.SymbolTable;
import splc.table.TableEntry;
import splc.util.List;
import splc.util.SyntaxTreeTraverser;
import splc.util.Utility;

/**
 * Use the symbol table to assign stack frame offsets to parameters and local
 * variables and to compute the frame sizes of every procedure.
 */
public final class RuntimeOrganisation
    extends SyntaxTreeTraverser.ProgramTraverser
    implements CompilationUnit.IdentityUnit<Program> {
  
  public final static int intSize = 4;
  /**
   * Bytes a by-reference parameter or argument occupies, whatever the size of the referenced type.
   */
  public final static int refSize = 4;
  
  public RuntimeOrganisation() {
    super(SyntaxTreeTraverser.TraverseOrder.PostOrder);
  }

  /**
   * The layout lives only in the table entries that the traversal updates, so the same program
   * object is handed back.
   */
  @Override
  public Program run(Program in) {
    traverse(in);
    return in;
  }
  
  @Override
  protected void traverse(Expression.IntegerLiteral expression,SymbolTable table) {
  // Nothing to do here.
  }

  @Override
  protected void traverse(final Expression.UnaryExpression expression,
      SymbolTable table) {
  // Nothing to do here.
  }

  @Override
  protected void traverse(final Expression.BinaryExpression expression, 
      SymbolTable table) {
    // Nothing to do here.
  }
  
  @Override
  protected void traverse(final Expression.VariableExpression expression,
      SymbolTable table) {
  // Nothing to do here.
  }
  
  /**
   * A missing procedure, parameter or variable entry is reported through Utility.error, so entries
   * from the earlier passes must already exist.
   */
  @Override
  protected void traverse(final Declaration.ProcedureDeclaration declaration,
      SymbolTable table) {
    TableEntry.ProcedureEntry procedureEntry = 
        table.findProcedure(declaration.name).orElseGet(() ->
          Utility.error(declaration, "Unknown procedure with name '%s'!",
              declaration.name));
    // Parameters are laid out upward from offset 0 in declaration order. With a by-value int of 4
    // bytes followed by a reference parameter, they get offsets 0 and 4. The fold's running total
    // is not kept afterwards.
    declaration.parameters.zipWithIndex().foldLeft(0, (acc, tuple) -> {
      Declaration.ParameterDeclaration parameter = tuple.a;
      TableEntry.ParameterEntry entry =
          procedureEntry.localSymbolTable.findParameter(parameter.name)
              .orElseGet(() ->
                Utility.error(parameter, "Unknown variable with name '%s'!",
                    parameter.name));
      entry.setStackFrameOffset(acc);
      // The offset is stored twice: on the parameter entry by name and on the procedure entry by
      // position (tuple.b), so a call site can find it by argument index.
      procedureEntry.setParameterOffset(tuple.b, acc);
      // A reference parameter holds only an address, so it takes refSize bytes even when its type
      // is a large array.
      if (entry.reference) {
        return acc + refSize;
      }
      return acc + entry.type.getByteSize();
    });
    
    // Locals grow downward. A 4-byte local and then a 40-byte array get offsets -4 and -44, and
    // localSize ends at 44. With no locals it is 0.
    int localSize = 
        declaration.declarations.foldLeft(0, (acc, variable) -> {
      TableEntry.VariableEntry entry =
          procedureEntry.localSymbolTable.findVariable(variable.name)
              .orElseGet(() ->
                Utility.error(variable, "Unknown variable with name '%s'!",
                    variable.name));
      int offset = acc + entry.type.getByteSize();
      entry.setStackFrameOffset(-offset);
      return offset;
    });
    // Only call statements reachable through if, while and compound statements are found; see
    // collectCallStatements.
    List<Statement.CallStatement> callStatements =
        collectCallStatements(declaration.body);
    procedureEntry.setCallingAnotherProcedure(callStatements.nonEmpty());
    // The argument area is sized for the most demanding call. Calls needing 8 and 4 bytes give 8,
    // and no calls give 0.
    int maxOutgoingSize = callStatements.foldLeft(0, (previous, statement) -> {
      // Callees are looked up in the table passed to this procedure's declaration, not in its
      // local table.
      TableEntry.ProcedureEntry entry =
          table.findProcedure(statement.name).orElseGet(() ->
            Utility.error(statement, "Unknown procedure with name '%s'!", 
                statement.name));
      // Each tuple is (reference flag, type), as NameResolver builds it, so the callee's size is
      // computed the same way as its own parameter layout above.
      int outgoingSize = entry.parameters.foldLeft(0, (acc, parameter) -> {
        if (parameter.a) {
          return acc + refSize;
        }
        return acc + parameter.b.getByteSize();
      });
      return Math.max(previous, outgoingSize);
    });
    procedureEntry.setArgumentSize(maxOutgoingSize);
    procedureEntry.setLocalSize(localSize);
  }
  
  /**
   * Recursively gathers the call statements inside one statement, keeping source order. A then
   * branch's calls come before the else branch's calls.
   */
  private static List<Statement.CallStatement> collectCallStatements(
      Statement statement) {
    if (statement instanceof Statement.CallStatement) {
      return List.of((Statement.CallStatement)statement);
    } else if (statement instanceof Statement.IfStatement) {
      Statement.IfStatement ifStatement = 
          (Statement.IfStatement)statement;
      List<Statement.CallStatement> then = 
          collectCallStatements(ifStatement.then);
      List<Statement.CallStatement> otherwise =
          ifStatement.otherwise.map(RuntimeOrganisation
              ::collectCallStatements)
              .orElse(List.empty());
      return then.append(otherwise);
    } else if (statement instanceof Statement.WhileStatement) {
      Statement.WhileStatement whileStatement = 
          (Statement.WhileStatement)statement;
      return collectCallStatements(whileStatement.then);
    } else if (statement instanceof Statement.CompoundStatement) {
      Statement.CompoundStatement compoundStatement = 
          (Statement.CompoundStatement)statement;
      return collectCallStatements(compoundStatement.body);
    }
    // Assignment and empty statements cannot contain a call, so they yield nothing.
    return List.empty();
  }
  
  /**
   * Concatenates the calls of a statement list in order. An empty list gives an empty result.
   */
  private static List<Statement.CallStatement> collectCallStatements(
      List<Statement> statements) {
    return statements.map(RuntimeOrganisation::collectCallStatements)
        .flatMap(Function.identity());
  }

  @Override
  protected void traverse(final Declaration.ParameterDeclaration declaration,
      SymbolTable table) {
    // Nothing to do here, since parameters are handled above.
  }
  
  @Override
  protected void
      traverse(final Declaration.VariableDeclaration declaration,
          SymbolTable table) {
    // Nothing to do here, since local declarations are handled above.
  }
  
  @Override
  protected void
      traverse(final Declaration.TypeDeclaration declaration,
          SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.AssignStatement statement,
      SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.CallStatement statement,
      SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.CompoundStatement statement,
      SymbolTable table) {
    // Nothing to do here.  
  }
  
  @Override
  protected void traverse(final Statement.EmptyStatement statement,
      SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.IfStatement statement,
      SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.WhileStatement statement,
      SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final TypeSymbol.NameTypeSymbol typeSymbol,
      SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final TypeSymbol.ArrayTypeSymbol typeSymbol,
      SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final Expression.Variable.SimpleVariable variable,
      SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final Expression.Variable.ArrayVariable variable,
      SymbolTable table) {
    // Nothing to do here.
  }
}
