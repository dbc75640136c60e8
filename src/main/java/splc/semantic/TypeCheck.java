/*
 * Checks the types of a program's expressions, statements and declarations and reports each
 * violation through Utility.error. In post-order, a variable's type is recorded on its node before
 * any enclosing expression, assignment, call or test reads it. Types are compared by identity
 * against shared instances such as Type.intType and Type.boolType. Besides checking, it adds an
 * entry for each variable declaration to the table it is visited with. It relies on procedure,
 * parameter and type entries already placed in the table. The program is returned as it came in.
 */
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
import splc.util.SyntaxTreeTraverser;
import splc.util.Utility;

/**
 * Type check program.
 */
public final class TypeCheck
    extends SyntaxTreeTraverser.ProgramTraverser
    implements CompilationUnit.IdentityUnit<Program> {

  public TypeCheck() {
    // Post-order is required: the checks below read types set by child nodes, which the variable
    // handlers record.
    super(SyntaxTreeTraverser.TraverseOrder.PostOrder);
  }

  @Override
  public Program run(Program in) {
    traverse(in);
    return in;
  }
  
  @Override
  protected void traverse(final Expression.IntegerLiteral expression,
                          SymbolTable table) {
    // Expression already has a type assigned.
  }

  @Override
  protected void traverse(final Expression.UnaryExpression expression,
                          SymbolTable table) {
    // This checks the unary node's own recorded type, not a separate operand type. A node with no
    // type is reported as "null".
    if (expression.getType() != Type.intType) {
      Utility.error(expression, "Unary expression expects base of type '%s', " +
              "but got '%s'!", Type.intType.readable(), expression.getType() != null ? expression.getType().readable() : "null");
    }
  }

  @Override
  protected void traverse(final Expression.BinaryExpression expression,
                          SymbolTable table) {
    // The right operand is only examined when the left one is int, so at most one operand mismatch
    // is reported here.
    if (expression.left.getType() != Type.intType) {
      Utility.error(expression, "Binary expression expects left operand of type '%s', " +
              "but got '%s'!", Type.intType.readable(), expression.left.getType() != null ? expression.left.getType().readable() : "null");
    } else if (expression.right.getType() != Type.intType) {
      Utility.error(expression, "Binary expression expects right operand of type '%s', " +
              "but got '%s'!", Type.intType.readable(), expression.right.getType() != null ? expression.right.getType().readable() : "null");
    }
  }
  
  @Override
  protected void traverse(final Expression.VariableExpression expression,
                          SymbolTable table) {
    // Nothing to do here, type is done in variable.
  }

  @Override
  protected void traverse(final Declaration.ProcedureDeclaration declaration,
                          SymbolTable table) {
    // Only the exact name "main" is checked, and any parameter at all is rejected.
    if (declaration.name.equals("main") && declaration.parameters.nonEmpty()) {
      Utility.error(declaration, "Procedure main may not take parameters!");
    }
    // Nothing else to do here, parameter and body types should have already been checked.
  }

  @Override
  protected void
  traverse(final Declaration.ParameterDeclaration declaration,
           SymbolTable table) {
    var entry = table.findParameter(declaration.name).orElseGet(() ->
      Utility.error(declaration, "Unknown parameter with name '%s'!", declaration.name));
    // Only int parameters may be passed by value. For example, an array parameter without
    // reference is reported.
    if (entry.type != Type.intType && !entry.reference) {
      Utility.error(declaration, "Parameter with name '%s' of type '%s' needs to be passed by reference!",
              declaration.name, entry.type.readable());
    } 
  }

  @Override
  protected void
      traverse(final Declaration.VariableDeclaration declaration,
               SymbolTable table) {
    // Redefining any name already visible in this table, including a type or procedure, is
    // reported.
    if (table.isDefined(declaration.name)) {
      Utility.error(declaration, "%s with name '%s' is already defined!",
        table.getReadableEntryType(declaration.name, true), declaration.name);
    }
    
    // The entry is added here, so variable declarations must be visited before the statements that
    // use them.
    var entry = new TableEntry.VariableEntry(Type.resolve(declaration.typeSymbol, table));
    table.add(declaration.name, entry);
  }

  @Override
  protected void traverse(final Declaration.TypeDeclaration declaration, SymbolTable table) {
    // Table processing already checked for double definitions, so nothing more to do here.
  }

  @Override
  protected void traverse(final Statement.AssignStatement statement, SymbolTable table) {
    // The lookup is not guarded, because the left variable is visited first in post-order and an
    // unknown name was already reported by the SimpleVariable handler.
    var variable = table.findField(statement.left.getBaseName()).get();
    var leftType = variable.type.resolveAlong(statement.left).get();
    // Only int targets can be assigned. Assigning a whole array, such as a := b with two arrays,
    // is rejected.
    if (leftType != Type.intType) {
      Utility.error(statement, "Illegal assignment to type '%s'!", leftType != null ? leftType.readable() : "null");
    }
    if (statement.right.getType() != Type.intType) {
      Utility.error(statement, "Illegal assignment of type '%s'!", statement.right.getType() != null ? statement.right.getType().readable() : "null");
    }
  }

  @Override
  protected void traverse(final Statement.CallStatement statement, SymbolTable table) {
    // We do some input validation here
    var procedure = table.findProcedure(statement.name);
    if (!procedure.isPresent()) {
      Utility.error(statement, "Unknown procedure with name '%s'!", statement.name);
    }

    // Make sure that we have the right arguments
    var parameter = procedure.get().parameters;
    // The count is checked before pairing, since the pairing below would otherwise pass over
    // surplus parameters or arguments.
    if (parameter.size() > statement.arguments.size()) {
      Utility.error(statement, "Too few arguments given for procedure '%s'!", statement.name);
    } else if (parameter.size() < statement.arguments.size()) {
      Utility.error(statement, "Too many arguments given for procedure '%s'!", statement.name);
    }

    parameter.zipWith(statement.arguments).forEach(arguments -> {
      // Each pair is ((reference flag, parameter type), argument). Types must be the same
      // instance, so an int argument to an array parameter fails.
      if (arguments.a.b != arguments.b.getType()) {
        var actualType = arguments.b.getType() != null ? arguments.b.getType().readable() : "null";
        var expectedType = arguments.a.b != null ? arguments.a.b.readable() : "null";
        Utility.error(arguments.b, "Procedure '%s' expects type '%s' as argument type, but got '%s'!", statement.name, expectedType, actualType);
      } else if (arguments.a.a && !(arguments.b instanceof Expression.VariableExpression)) {
        Utility.error(arguments.b, "Procedure '%s' accepts argument as reference parameter, but got an expression!", statement.name);
      }
    });
  }

  @Override
  protected void traverse(final Statement.CompoundStatement statement, SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.EmptyStatement statement, SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final Statement.IfStatement statement, SymbolTable table) {
    // Comparisons are expected to yield boolType, so an int-valued test such as if (x) is
    // rejected.
    if (statement.test.getType() != Type.boolType) {
      Utility.error(statement.test, "If statement expects expression of type '%s' as test!", Type.boolType.readable());
    }
  }

  @Override
  protected void traverse(final Statement.WhileStatement statement, SymbolTable table) {
    if (statement.test.getType() != Type.boolType) {
      Utility.error(statement.test, "While statement expects expression of type '%s' as test!", Type.boolType.readable());
    }
  }

  @Override
  protected void traverse(final TypeSymbol.NameTypeSymbol typeSymbol, SymbolTable table) {
    // Only names registered as types are accepted. A variable or procedure name used as a type
    // fails here.
    if (!table.isDefinedType(typeSymbol.name)) {
      Utility.error(typeSymbol, "Unknown type with name '%s'!", typeSymbol.name);
    }
  }

  @Override
  protected void traverse(final TypeSymbol.ArrayTypeSymbol typeSymbol, SymbolTable table) {
    // Nothing to do here.
  }

  @Override
  protected void traverse(final Expression.Variable.SimpleVariable variable, SymbolTable table) {
    // The field's type is copied onto the node so that enclosing expressions and statements can
    // read it through getType.
    var entry = table.findField(variable.name).orElseGet(() ->
      Utility.error(variable, "Unknown variable with name '%s'!", variable.name));

    // Record the variable's type for the enclosing expression
    variable.setType(entry.type);
  }

  @Override
  protected void traverse(final Expression.Variable.ArrayVariable variable, SymbolTable table) {
    // The base name's entry is assumed to exist, because the innermost SimpleVariable is visited
    // and checked first.
    var baseVariable = table.findField(variable.getBaseName()).get();
    // Following the index chain from the base type yields the element type. For a: array [3] of
    // int, a[i] resolves to int. Indexing an int gives no result.
    var self = baseVariable.type.resolveAlong(variable);

    if (self.isPresent()) {
      variable.setType(self.get());
    } else {
      Utility.error(variable, "Illegal indexing of primitive type '%s' at variable '%s'!",
              baseVariable.type != null ? baseVariable.type.readable() : "null", variable.getBaseName());
    }
    // The index expression is checked after the element type is recorded. A bool index such as a[x
    // < y] is reported.
    if (variable.index.getType() != Type.intType) {
      Utility.error(variable.index, "Array index expects expression of type '%s', but got '%s'!",
              Type.intType.readable(), variable.index.getType() != null ? variable.index.getType().readable() : "null");
    }
  }
}
