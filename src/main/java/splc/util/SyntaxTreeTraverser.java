/*
 * Walks a syntax tree and calls one abstract hook per node kind, leaving the actual work to
 * subclasses. The public traverse entry point narrows a node through instanceof chains to a
 * private traverse_ method for its exact kind. That method recurses into the node's children and
 * calls the matching protected hook either before them (PreOrder) or after them (PostOrder), as
 * set by the order field. The symbol table is passed down unchanged, except at procedure
 * declarations, whose children receive that procedure's local table. ProgramTraverser starts the
 * walk from a Program's top-level declarations.
 */
package splc.util;

import splc.core.Program;
import splc.syntax.Declaration;
import splc.syntax.Expression;
import splc.syntax.Expression.Variable;
import splc.syntax.Statement;
import splc.syntax.SyntaxTree;
import splc.syntax.TypeSymbol;
import splc.table.SymbolTable;

/**
 * Subclasses must implement every hook, leaves included. An unrecognized node class or a null
 * order ends in Utility.error(String, ...), which throws a RuntimeException.
 */
public abstract class SyntaxTreeTraverser {
  /**
   * PreOrder calls a node's hook before visiting its children and PostOrder calls it after; these
   * are the only two values the traverse_ methods accept.
   */
  public enum TraverseOrder {
    PreOrder, PostOrder
  }

  /**
   * Every traverse_ method reads this on each node. A null order fails both equality checks, so
   * the first concrete node visited reaches the 'Unknown traverse order' error.
   */
  public final TraverseOrder order;
  
  public SyntaxTreeTraverser(TraverseOrder order) {
    this.order = order;
  }
  /**
   * The first instanceof test that matches, in the order shown, picks the branch. Because this
   * method and the traverse_ methods are final, the hooks are the only extension points and
   * subclasses cannot change how children are reached.
   */
  public final void traverse(SyntaxTree tree, SymbolTable table) {
    if (tree instanceof Expression) {
      traverse_((Expression)tree, table);
    } else if (tree instanceof Declaration) {
      traverse_((Declaration)tree, table);
    } else if (tree instanceof Statement) {
      traverse_((Statement)tree, table);
    } else if (tree instanceof TypeSymbol) {
      traverse_((TypeSymbol)tree, table);
    } else if (tree instanceof Variable) {
      traverse_((Variable)tree, table);
    } else {
      Utility.error("Unknown syntax tree node '%s'!", tree.getClass().getSimpleName());
    }
  }

  /**
   * Each cast makes overload resolution pick the exact traverse_ overload below for that
   * expression kind.
   */
  private final void traverse_(Expression expression, SymbolTable table) {
    if (expression instanceof Expression.IntegerLiteral) {
      traverse_((Expression.IntegerLiteral)expression, table);
    } else if (expression instanceof Expression.UnaryExpression) {
      traverse_((Expression.UnaryExpression)expression, table);
    } else if (expression instanceof Expression.BinaryExpression) {
      traverse_((Expression.BinaryExpression)expression, table);
    } else if (expression instanceof Expression.VariableExpression) {
      traverse_((Expression.VariableExpression)expression, table);
    } else {
      Utility.error("Unknown syntax tree node '%s'!", expression.getClass().getSimpleName());
    }
  }
  
  /**
   * A literal has no children, so both orders call the hook exactly once. The static type
   * IntegerLiteral makes this call bind to the abstract hook, not to the public entry point.
   */
  private final void traverse_(Expression.IntegerLiteral expression, SymbolTable table) {
    if (order == TraverseOrder.PreOrder || order == TraverseOrder.PostOrder) {
      traverse(expression, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Expression.IntegerLiteral expression, SymbolTable table);

  /**
   * Visits the single operand. For a unary node U wrapping X, PreOrder calls the hooks as U then
   * X, and PostOrder as X then U.
   */
  private final void traverse_(Expression.UnaryExpression expression, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(expression, table);
      traverse_(expression.expression, table);
    } else if (order == TraverseOrder.PostOrder) {
      traverse_(expression.expression, table);
      traverse(expression, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Expression.UnaryExpression expression, SymbolTable table);

  /**
   * The left operand is always visited before the right. For example, for a binary node B with
   * literal children L and R, PreOrder calls the hooks as B, L, R and PostOrder as L, R, B.
   */
  private final void traverse_(Expression.BinaryExpression expression, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(expression, table);
      traverse_(expression.left, table);
      traverse_(expression.right, table);
    } else if (order == TraverseOrder.PostOrder) {
      traverse_(expression.left, table);
      traverse_(expression.right, table);
      traverse(expression, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Expression.BinaryExpression expression, SymbolTable table);

  /**
   * Descends into the wrapped variable through the Variable dispatcher, so an array access also
   * reaches its base and index.
   */
  private final void traverse_(Expression.VariableExpression expression, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(expression, table);
      traverse_(expression.variable, table);
    } else if (order == TraverseOrder.PostOrder) {
      traverse_(expression.variable, table);
      traverse(expression, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Expression.VariableExpression expression, SymbolTable table);

  /**
   * Narrows to the four declaration kinds; any other kind is reported through Utility.error.
   */
  private final void traverse_(Declaration declaration, SymbolTable table) {
    if (declaration instanceof Declaration.ProcedureDeclaration) {
      traverse_((Declaration.ProcedureDeclaration)declaration, table);
    } else if (declaration instanceof Declaration.ParameterDeclaration) {
      traverse_((Declaration.ParameterDeclaration)declaration, table);
    } else if (declaration instanceof Declaration.VariableDeclaration) {
      traverse_((Declaration.VariableDeclaration)declaration, table);
    } else if (declaration instanceof Declaration.TypeDeclaration) {
      traverse_((Declaration.TypeDeclaration)declaration, table);
    } else {
      Utility.error("Unknown syntax tree node '%s'!", declaration.getClass().getSimpleName());
    }
  }

  /**
   * The procedure's own hook receives the enclosing table. Its parameters, local declarations and
   * body statements, visited in that order, receive the procedure's local table instead.
   */
  private final void traverse_(Declaration.ProcedureDeclaration declaration, SymbolTable table) {
    // Find Local Symbol Table
    final SymbolTable.LocalSymbolTable local;
    // Without an enclosing table no lookup is possible, so the children get a null table as well.
    if (table == null) {
      local = null;
    } else {
      // findProcedure yields an Optional entry. When no procedure of this name is found, local is
      // null, and the children see a null table rather than the outer one.
      local = table.findProcedure(declaration.name).map(entry -> entry.localSymbolTable).orElse(null);
    }
    if (order == TraverseOrder.PreOrder) {
      traverse(declaration, table);
      declaration.parameters.forEach(p -> traverse_(p, local));
      declaration.declarations.forEach(d -> traverse_(d, local));
      declaration.body.forEach(s -> traverse_(s, local));
    } else if (order == TraverseOrder.PostOrder) {
      declaration.parameters.forEach(p -> traverse_(p, local));
      declaration.declarations.forEach(d -> traverse_(d, local));
      declaration.body.forEach(s -> traverse_(s, local));
      traverse(declaration, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Declaration.ProcedureDeclaration declaration,
      SymbolTable table);

  /**
   * Parameter, variable and type declarations each have one child, their type symbol, which is
   * visited with the same table.
   */
  private final void traverse_(Declaration.ParameterDeclaration declaration, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(declaration, table);
      traverse_(declaration.typeSymbol, table);
    } else if (order == TraverseOrder.PostOrder) {
      traverse_(declaration.typeSymbol, table);
      traverse(declaration, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Declaration.ParameterDeclaration declaration,
      SymbolTable table);

  /**
   * Same shape as a parameter declaration: the type symbol is the only child.
   */
  private final void traverse_(Declaration.VariableDeclaration declaration, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(declaration, table);
      traverse_(declaration.typeSymbol, table);
    } else if (order == TraverseOrder.PostOrder) {
      traverse_(declaration.typeSymbol, table);
      traverse(declaration, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Declaration.VariableDeclaration declaration, SymbolTable table);

  /**
   * Same shape again: only the type symbol is visited beneath the declaration.
   */
  private final void traverse_(Declaration.TypeDeclaration declaration, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(declaration, table);
      traverse_(declaration.typeSymbol, table);
    } else if (order == TraverseOrder.PostOrder) {
      traverse_(declaration.typeSymbol, table);
      traverse(declaration, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Declaration.TypeDeclaration declaration,
      SymbolTable table);

  /**
   * Narrows to the six statement kinds; any other kind is reported through Utility.error.
   */
  private final void traverse_(Statement statement, SymbolTable table) {
    if (statement instanceof Statement.AssignStatement) {
      traverse_((Statement.AssignStatement)statement, table);
    } else if (statement instanceof Statement.CallStatement) {
      traverse_((Statement.CallStatement)statement, table);
    } else if (statement instanceof Statement.CompoundStatement) {
      traverse_((Statement.CompoundStatement)statement, table);
    } else if (statement instanceof Statement.EmptyStatement) {
      traverse_((Statement.EmptyStatement)statement, table);
    } else if (statement instanceof Statement.IfStatement) {
      traverse_((Statement.IfStatement)statement, table);
    } else if (statement instanceof Statement.WhileStatement) {
      traverse_((Statement.WhileStatement)statement, table);
    } else {
      Utility.error("Unknown syntax tree node '%s'!", statement.getClass().getSimpleName());
    }
  }

  /**
   * Visits left before right, both with the caller's table.
   */
  private final void traverse_(Statement.AssignStatement statement, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(statement, table);
      traverse_(statement.left, table);
      traverse_(statement.right, table);
    } else if (order == TraverseOrder.PostOrder) {
      traverse_(statement.left, table);
      traverse_(statement.right, table);
      traverse(statement, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Statement.AssignStatement statement,
      SymbolTable table);
    
  /**
   * Arguments are visited in list order with the same table; an empty list leaves only the hook
   * call.
   */
  private final void traverse_(Statement.CallStatement statement, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(statement, table);
      statement.arguments.forEach(a -> traverse_(a, table));
    } else if (order == TraverseOrder.PostOrder) {
      statement.arguments.forEach(a -> traverse_(a, table));
      traverse(statement, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Statement.CallStatement statement,
      SymbolTable table);

  /**
   * Nested statements keep the caller's table, since only procedure declarations switch tables.
   */
  private final void traverse_(Statement.CompoundStatement statement, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(statement, table);
      statement.body.forEach(s -> traverse_(s, table));
    } else if (order == TraverseOrder.PostOrder) {
      statement.body.forEach(s -> traverse_(s, table));
      traverse(statement, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Statement.CompoundStatement statement,
      SymbolTable table);

  /**
   * An empty statement has no children, so the hook is called once in either order.
   */
  private final void traverse_(Statement.EmptyStatement statement, SymbolTable table) {
    if (order == TraverseOrder.PreOrder || order == TraverseOrder.PostOrder) {
      traverse(statement, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Statement.EmptyStatement statement,
      SymbolTable table);

  /**
   * otherwise is an Optional, so a missing else part is skipped without any call. When it is
   * present, it is visited after the test and the then-branch.
   */
  private final void traverse_(Statement.IfStatement statement, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(statement, table);
      traverse_(statement.test, table);
      traverse_(statement.then, table);
      statement.otherwise.ifPresent(o -> traverse_(o, table));
    } else if (order == TraverseOrder.PostOrder) {
      traverse_(statement.test, table);
      traverse_(statement.then, table);
      statement.otherwise.ifPresent(o -> traverse_(o, table));
      traverse(statement, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Statement.IfStatement statement,
      SymbolTable table);

  /**
   * The body is visited once, after the test, like any other child; the traversal follows tree
   * structure, not loop iterations.
   */
  private final void traverse_(Statement.WhileStatement statement, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(statement, table);
      traverse_(statement.test, table);
      traverse_(statement.then, table);
    } else if (order == TraverseOrder.PostOrder) {
      traverse_(statement.test, table);
      traverse_(statement.then, table);
      traverse(statement, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }
  protected abstract void traverse(Statement.WhileStatement statement,
      SymbolTable table);

  /**
   * Narrows to named and array type symbols; any other kind is reported through Utility.error.
   */
  private final void traverse_(TypeSymbol typeSymbol, SymbolTable table) {
    if (typeSymbol instanceof TypeSymbol.NameTypeSymbol) {
      traverse_((TypeSymbol.NameTypeSymbol)typeSymbol, table);
    } else if (typeSymbol instanceof TypeSymbol.ArrayTypeSymbol) {
      traverse_((TypeSymbol.ArrayTypeSymbol)typeSymbol, table);
    } else {
      Utility.error("Unknown syntax tree node '%s'!", typeSymbol.getClass().getSimpleName());
    }
  }

  /**
   * Named types are leaves, so the hook is called once whatever the order.
   */
  private final void traverse_(TypeSymbol.NameTypeSymbol typeSymbol, SymbolTable table) {
    if (order == TraverseOrder.PreOrder || order == TraverseOrder.PostOrder) {
      traverse(typeSymbol, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }

  protected abstract void traverse(TypeSymbol.NameTypeSymbol typeSymbol, SymbolTable table);

  /**
   * Recurses through base, so nested array types are visited outermost-first in PreOrder and
   * innermost-first in PostOrder.
   */
  private final void traverse_(TypeSymbol.ArrayTypeSymbol typeSymbol, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(typeSymbol, table);
      traverse_(typeSymbol.base, table);
    } else if (order == TraverseOrder.PostOrder){
      traverse_(typeSymbol.base, table);
      traverse(typeSymbol, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }

  protected abstract void traverse(TypeSymbol.ArrayTypeSymbol typeSymbol, SymbolTable table);

  /**
   * Narrows to simple and array variables; any other kind is reported through Utility.error.
   */
  private final void traverse_(Variable variable, SymbolTable table) {
    if (variable instanceof Variable.SimpleVariable) {
      traverse_((Variable.SimpleVariable)variable, table);
    } else if (variable instanceof Variable.ArrayVariable) {
      traverse_((Variable.ArrayVariable)variable, table);
    } else {
      Utility.error("Unknown syntax tree node '%s'!", variable.getClass().getSimpleName());
    }
  }

  /**
   * A simple variable is a leaf, so the hook is called exactly once.
   */
  private final void traverse_(Variable.SimpleVariable variable, SymbolTable table) {
    if (order == TraverseOrder.PreOrder || order == TraverseOrder.PostOrder) {
      traverse(variable, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }

  protected abstract void traverse(Variable.SimpleVariable variable, SymbolTable table);

  /**
   * Base is visited before index. In PostOrder, the inner parts of a nested access therefore come
   * before the outer access's hook.
   */
  private final void traverse_(Variable.ArrayVariable variable, SymbolTable table) {
    if (order == TraverseOrder.PreOrder) {
      traverse(variable, table);
      traverse_(variable.base, table);
      traverse_(variable.index, table);
    } else if (order == TraverseOrder.PostOrder) {
      traverse_(variable.base, table);
      traverse_(variable.index, table);
      traverse(variable, table);
    } else {
      Utility.error("Unknown traverse order '%s'!", order);
    }
  }

  protected abstract void traverse(Variable.ArrayVariable variable, SymbolTable table);
  
  /**
   * Adds an entry point that starts from a whole Program instead of a single node.
   */
  public static abstract class ProgramTraverser extends SyntaxTreeTraverser {
    public ProgramTraverser(TraverseOrder order) {
      super(order);
    }
    /**
     * Each top-level declaration is visited in list order with the program's global symbol table;
     * procedures then hand their local tables down to their own children.
     */
    public final void traverse(Program program) {
      program.declarations.forEach(d -> traverse(d, program.globalSymbolTable));
    }
  }
}
