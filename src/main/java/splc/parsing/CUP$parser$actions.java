/*
 * Builds the program's syntax tree while an LR parser runs. The parse driver calls
 * CUP$parser$do_action with a rule number each time it reduces a grammar rule. The method reads
 * that rule's right-hand symbols at fixed offsets below the stack top and builds a TypeSymbol,
 * Declaration, Statement or Expression node, or an splc.util list of them. It wraps the result in
 * a new Symbol whose span runs from the rule's first symbol to its last. Child values must already
 * be on the stack when a rule fires, so inner lists and subexpressions are always finished before
 * their parents. Rule 0 accepts the input, and its value is the list of global declarations.
 */
package splc.parsing;

import java.util.Optional;
import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

import splc.syntax.Declaration;
import splc.syntax.Expression;
import splc.syntax.Statement;
import splc.syntax.TypeSymbol;
import splc.util.List;

/**
 * Holds the semantic action of every grammar rule behind one dispatch method. The stack is a raw
 * Stack and each symbol value is an Object, so every read needs an unchecked cast. That is why
 * raw-type and unchecked warnings are suppressed for the class.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class CUP$parser$actions {

  // Parser whose symbol factory creates the result Symbol in every case; it is set once by the
  // constructor and only read afterwards.
  private final parser parser;

  // Keeps the parser so that actions can reach its symbol factory; no other state is held between
  // calls.
  CUP$parser$actions(parser parser) {
    this.parser = parser;
  }

  /**
   * Method with the actual generated action code.
   *
   * @param actionNumber  The number of the action to be performed
   * @param parser        The parser object we are acting for
   * @param stack         Parser's stack
   * @param top           Index of the top element of the parser's stack
   * @return The Symbol to be pushed onto the parser's stack
   */
  public final Symbol CUP$parser$do_action(
    int actionNumber,
    lr_parser parser,
    Stack stack,
    int top)
    throws Exception {

    /* Symbol object for return from actions */
    Symbol result;

    // Each case handles the grammar rule named in the comment above it. For a rule with n
    // right-hand symbols, symbol k (counting from 1) sits at stack.elementAt(top - (n - k)), so
    // the last one is stack.peek(). For example, rule 3 has six symbols, putting ARRAY at top - 5,
    // INTLIT at top - 3 and the element type on top. Terminals that carry no semantic value are
    // read as plain Object.
    switch (actionNumber) {
      // $START ::= program EOF
      case 0: {
        Object RESULT = null;
        // $START has two symbols, program and EOF, so the program's value sits one below the top
        // and EOF is on top.
        int start_valleft = ((Symbol) stack.elementAt(top - 1)).left;
        int start_valright = ((Symbol) stack.elementAt(top - 1)).right;
        List<Declaration> start_val = (List<Declaration>) ((Symbol) stack.elementAt(top - 1)).value;
        RESULT = start_val;
        // The declaration list passes through unchanged. The span runs from the program symbol to
        // the EOF symbol.
        result = this.parser.getSymbolFactory().newSymbol("$START", 0, ((Symbol) stack.elementAt(top - 1)), ((Symbol) stack.peek()), RESULT);
      }
      /* ACCEPT */
      parser.done_parsing();
      // Only this rule calls done_parsing, on the lr_parser argument rather than on the field,
      // which tells the driver the input is accepted. The Symbol returned here carries the
      // finished declaration list.
      return result;

      // program ::= global_declarations 
      case 1: {
        List<Declaration> RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        // program has a single right-hand symbol, so its value and both span ends all come from
        // the top of the stack.
        List<Declaration> s1 = (List<Declaration>) ((Symbol) stack.peek()).value;
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("program", 0, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // type ::= IDENT 
      case 2: {
        TypeSymbol RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        String s1 = (String) ((Symbol) stack.peek()).value;

        // A named type keeps the identifier text and takes the token's left and right values as
        // its position.
        RESULT = new TypeSymbol.NameTypeSymbol(s1, s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("type", 1, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // type ::= ARRAY LBRACK INTLIT RBRACK OF type 
      case 3: {
        TypeSymbol RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 5)).left;
        int s1right = ((Symbol) stack.elementAt(top - 5)).right;
        Object s1 = ((Symbol) stack.elementAt(top - 5)).value;
        int s2left = ((Symbol) stack.elementAt(top - 3)).left;
        int s2right = ((Symbol) stack.elementAt(top - 3)).right;
        // The array size is read from the integer literal as an Integer; the brackets and OF are
        // skipped.
        Integer s2 = (Integer) ((Symbol) stack.elementAt(top - 3)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        TypeSymbol s3 = (TypeSymbol) ((Symbol) stack.peek()).value;

        // The element type is passed first and the size second, and the node is positioned at
        // ARRAY. Nesting builds from the inside out: for array [2] of array [3] of T, the inner
        // array [3] of T is reduced first and becomes the element type of the outer node, which
        // has size 2.
        RESULT = new TypeSymbol.ArrayTypeSymbol(s3, s2, s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("type", 1, ((Symbol) stack.elementAt(top - 5)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // global_declarations ::= /* empty */ 
      case 4: {
        List<Declaration> RESULT = null;

        // An empty rule pops nothing, so there is no right-hand value to read. The empty list ends
        // the right-recursive chain of declarations.
        RESULT = List.<Declaration>of();
        // With no symbols of its own, an empty rule takes both span ends from whatever symbol is
        // currently on top of the stack.
        result = this.parser.getSymbolFactory().newSymbol("global_declarations", 2, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // global_declarations ::= global_declaration global_declarations 
      case 5: {
        List<Declaration> RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 1)).left;
        int s1right = ((Symbol) stack.elementAt(top - 1)).right;
        // The head declaration is one below the top, and the already built tail list is on top.
        Declaration s1 = (Declaration) ((Symbol) stack.elementAt(top - 1)).value;
        int s2left = ((Symbol) stack.peek()).left;
        int s2right = ((Symbol) stack.peek()).right;
        List<Declaration> s2 = (List<Declaration>) ((Symbol) stack.peek()).value;

        // The list is right-recursive, so the tail is complete before its head is added. For
        // declarations D1 D2, the empty list is made first, then D2 is prepended to give [D2],
        // then D1 is prepended to give [D1, D2], which keeps source order.
        RESULT = s2.prepend(s1);
        result = this.parser.getSymbolFactory().newSymbol("global_declarations", 2, ((Symbol) stack.elementAt(top - 1)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // global_declaration ::= type_declaration 
      case 6: {
        Declaration RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Declaration s1 = (Declaration) ((Symbol) stack.peek()).value;

        // Type and procedure declarations share the Declaration type, so both alternatives of
        // global_declaration pass the child node up unchanged.
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("global_declaration", 3, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // global_declaration ::= procedure_declaration 
      case 7: {
        Declaration RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Declaration s1 = (Declaration) ((Symbol) stack.peek()).value;

        // Same pass-through as the type_declaration alternative, here for a procedure node.
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("global_declaration", 3, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // type_declaration ::= TYPE IDENT EQ type SEMIC 
      case 8: {
        Declaration RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 4)).left;
        int s1right = ((Symbol) stack.elementAt(top - 4)).right;
        Object s1 = ((Symbol) stack.elementAt(top - 4)).value;
        int s2left = ((Symbol) stack.elementAt(top - 3)).left;
        int s2right = ((Symbol) stack.elementAt(top - 3)).right;
        // In this five-symbol rule TYPE is at top - 4, the new name at top - 3 and the defined
        // type at top - 1; EQ and SEMIC are not read.
        String s2 = (String) ((Symbol) stack.elementAt(top - 3)).value;
        int s3left = ((Symbol) stack.elementAt(top - 1)).left;
        int s3right = ((Symbol) stack.elementAt(top - 1)).right;
        TypeSymbol s3 = (TypeSymbol) ((Symbol) stack.elementAt(top - 1)).value;

        // The declaration is positioned at the TYPE keyword, while its Symbol span runs on to the
        // semicolon.
        RESULT = new Declaration.TypeDeclaration(s2, s3, s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("type_declaration", 4, ((Symbol) stack.elementAt(top - 4)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // procedure_declaration ::= PROC IDENT LPAREN params RPAREN LCURL variable_declarations statements RCURL 
      case 9: {
        Declaration RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 8)).left;
        int s1right = ((Symbol) stack.elementAt(top - 8)).right;
        // The rule has nine symbols: PROC at top - 8, the name at top - 7, params at top - 5,
        // local declarations at top - 2, statements at top - 1 and RCURL on top. The parentheses
        // and LCURL are skipped.
        Object s1 = ((Symbol) stack.elementAt(top - 8)).value;
        int s2left = ((Symbol) stack.elementAt(top - 7)).left;
        int s2right = ((Symbol) stack.elementAt(top - 7)).right;
        String s2 = (String) ((Symbol) stack.elementAt(top - 7)).value;
        int s3left = ((Symbol) stack.elementAt(top - 5)).left;
        int s3right = ((Symbol) stack.elementAt(top - 5)).right;
        List<Declaration.ParameterDeclaration> s3 = (List<Declaration.ParameterDeclaration>) ((Symbol) stack.elementAt(top - 5)).value;
        int s4left = ((Symbol) stack.elementAt(top - 2)).left;
        int s4right = ((Symbol) stack.elementAt(top - 2)).right;
        // Local variables arrive as a list separate from the statements, so the grammar requires
        // every var declaration to come before the first statement of the body.
        List<Declaration.VariableDeclaration> s4 = (List<Declaration.VariableDeclaration>) ((Symbol) stack.elementAt(top - 2)).value;
        int s5left = ((Symbol) stack.elementAt(top - 1)).left;
        int s5right = ((Symbol) stack.elementAt(top - 1)).right;
        List<Statement> s5 = (List<Statement>) ((Symbol) stack.elementAt(top - 1)).value;

        // The procedure node receives the name, parameter list, locals and body, and is positioned
        // at the PROC keyword.
        RESULT = new Declaration.ProcedureDeclaration(s2, s3, s4, s5, s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("procedure_declaration", 5, ((Symbol) stack.elementAt(top - 8)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // params ::= /* empty */ 
      case 10: {
        List<Declaration.ParameterDeclaration> RESULT = null;

        // A procedure with no parameters still gets a list, an empty one, rather than null, since
        // both params alternatives yield a list.
        RESULT = List.<Declaration.ParameterDeclaration>of();
        result = this.parser.getSymbolFactory().newSymbol("params", 6, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // params ::= non_empty_params 
      case 11: {
        List<Declaration.ParameterDeclaration> RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        List<Declaration.ParameterDeclaration> s1 = (List<Declaration.ParameterDeclaration>) ((Symbol) stack.peek()).value;

        // params only adds the empty alternative, while non_empty_params does the building.
        // Because every comma must be followed by another parameter, a trailing comma does not
        // match.
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("params", 6, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // non_empty_params ::= parameter 
      case 12: {
        List<Declaration.ParameterDeclaration> RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Declaration.ParameterDeclaration s1 = (Declaration.ParameterDeclaration) ((Symbol) stack.peek()).value;

        // A single parameter ends the comma chain and starts the list.
        RESULT = List.<Declaration.ParameterDeclaration>of(s1);
        result = this.parser.getSymbolFactory().newSymbol("non_empty_params", 7, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // non_empty_params ::= parameter COMMA non_empty_params 
      case 13: {
        List<Declaration.ParameterDeclaration> RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Declaration.ParameterDeclaration s1 = (Declaration.ParameterDeclaration) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.peek()).left;
        int s2right = ((Symbol) stack.peek()).right;
        List<Declaration.ParameterDeclaration> s2 = (List<Declaration.ParameterDeclaration>) ((Symbol) stack.peek()).value;

        // Same right-recursive prepend as the declaration list. For a: A, ref b: B, the b
        // parameter becomes [b] first, then a is prepended, giving [a, b].
        RESULT = s2.prepend(s1);
        result = this.parser.getSymbolFactory().newSymbol("non_empty_params", 7, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // parameter ::= IDENT COLON type 
      case 14: {
        Declaration.ParameterDeclaration RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        String s1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.peek()).left;
        int s2right = ((Symbol) stack.peek()).right;
        TypeSymbol s2 = (TypeSymbol) ((Symbol) stack.peek()).value;

        // A plain IDENT COLON type parameter is passed by value.
        RESULT = new Declaration.ParameterDeclaration(/*call by ref*/false, s1, s2, s1left, s1right);
        // Here the name is the first symbol of the rule, so the node's position and the Symbol
        // span both start at it.
        result = this.parser.getSymbolFactory().newSymbol("parameter", 8, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // parameter ::= REF IDENT COLON type 
      case 15: {
        Declaration.ParameterDeclaration RESULT = null;
        // IDENT sits at top - 2 because REF takes top - 3 in this four-symbol rule. The node's
        // position is therefore the name, not the ref keyword.
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        String s1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.peek()).left;
        int s2right = ((Symbol) stack.peek()).right;
        TypeSymbol s2 = (TypeSymbol) ((Symbol) stack.peek()).value;

        // The leading REF marks the parameter as passed by reference.
        RESULT = new Declaration.ParameterDeclaration(/*call by ref*/true, s1, s2, s1left, s1right);
        // The span starts at REF (top - 3), so the symbol covers the whole parameter even
        // though the node is positioned at the name.
        result = this.parser.getSymbolFactory().newSymbol("parameter", 8, ((Symbol) stack.elementAt(top - 3)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // variable_declarations ::= /* empty */ 
      case 16: {
        List<Declaration.VariableDeclaration> RESULT = null;

        // An empty list of locals lets a procedure body begin directly with statements or be
        // empty.
        RESULT = List.<Declaration.VariableDeclaration>of();
        result = this.parser.getSymbolFactory().newSymbol("variable_declarations", 9, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // variable_declarations ::= variable_declaration variable_declarations 
      case 17: {
        List<Declaration.VariableDeclaration> RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 1)).left;
        int s1right = ((Symbol) stack.elementAt(top - 1)).right;
        Declaration.VariableDeclaration s1 = (Declaration.VariableDeclaration) ((Symbol) stack.elementAt(top - 1)).value;
        int s2left = ((Symbol) stack.peek()).left;
        int s2right = ((Symbol) stack.peek()).right;
        List<Declaration.VariableDeclaration> s2 = (List<Declaration.VariableDeclaration>) ((Symbol) stack.peek()).value;

        // Locals are collected the same way as parameters: the last one is reduced first and
        // earlier ones are prepended, so source order is kept.
        RESULT = s2.prepend(s1);
        result = this.parser.getSymbolFactory().newSymbol("variable_declarations", 9, ((Symbol) stack.elementAt(top - 1)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // variable_declaration ::= VAR IDENT COLON type SEMIC 
      case 18: {
        Declaration.VariableDeclaration RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 4)).left;
        int s1right = ((Symbol) stack.elementAt(top - 4)).right;
        Object s1 = ((Symbol) stack.elementAt(top - 4)).value;
        int s2left = ((Symbol) stack.elementAt(top - 3)).left;
        int s2right = ((Symbol) stack.elementAt(top - 3)).right;
        // VAR is at top - 4, the name at top - 3 and the type at top - 1 in this five-symbol rule;
        // COLON and SEMIC are skipped.
        String s2 = (String) ((Symbol) stack.elementAt(top - 3)).value;
        int s3left = ((Symbol) stack.elementAt(top - 1)).left;
        int s3right = ((Symbol) stack.elementAt(top - 1)).right;
        TypeSymbol s3 = (TypeSymbol) ((Symbol) stack.elementAt(top - 1)).value;

        // As in type_declaration, the node is positioned at its leading keyword, VAR, not at the
        // name.
        RESULT = new Declaration.VariableDeclaration(s2, s3, s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("variable_declaration", 10, ((Symbol) stack.elementAt(top - 4)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // statements ::= /* empty */ 
      case 19: {
        List<Statement> RESULT = null;

        // An empty statement list lets both a procedure body and a brace block hold no statements
        // at all.
        RESULT = List.<Statement>of();
        result = this.parser.getSymbolFactory().newSymbol("statements", 11, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // statements ::= statement statements 
      case 20: {
        List<Statement> RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 1)).left;
        int s1right = ((Symbol) stack.elementAt(top - 1)).right;
        Statement s1 = (Statement) ((Symbol) stack.elementAt(top - 1)).value;
        int s2left = ((Symbol) stack.peek()).left;
        int s2right = ((Symbol) stack.peek()).right;
        List<Statement> s2 = (List<Statement>) ((Symbol) stack.peek()).value;

        // Statements are prepended onto the tail list. For S1 S2 S3, the result is [S3], then [S2,
        // S3], then [S1, S2, S3].
        RESULT = s2.prepend(s1);
        result = this.parser.getSymbolFactory().newSymbol("statements", 11, ((Symbol) stack.elementAt(top - 1)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // statement ::= empty_statement 
      case 21: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Statement s1 = (Statement) ((Symbol) stack.peek()).value;
        // Each of the six statement alternatives passes its child node through unchanged; the kind
        // of statement is carried by the node's class, not by the statement Symbol.
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("statement", 12, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // statement ::= compound_statement 
      case 22: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Statement s1 = (Statement) ((Symbol) stack.peek()).value;
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("statement", 12, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // statement ::= assign_statement 
      case 23: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Statement s1 = (Statement) ((Symbol) stack.peek()).value;
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("statement", 12, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // statement ::= if_statement 
      case 24: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Statement s1 = (Statement) ((Symbol) stack.peek()).value;
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("statement", 12, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // statement ::= while_statement 
      case 25: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Statement s1 = (Statement) ((Symbol) stack.peek()).value;
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("statement", 12, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // statement ::= call_statement 
      case 26: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Statement s1 = (Statement) ((Symbol) stack.peek()).value;
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("statement", 12, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // empty_statement ::= SEMIC 
      case 27: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Object s1 = ((Symbol) stack.peek()).value;

        // A lone semicolon becomes an EmptyStatement node positioned at that semicolon, so it is
        // kept in the statement list rather than dropped.
        RESULT = new Statement.EmptyStatement(s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("empty_statement", 13, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // compound_statement ::= LCURL statements RCURL 
      case 28: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Object s1 = ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        // The statement list lies between the braces, one below the top; LCURL is at top - 2 and
        // is read only for its position.
        List<Statement> s2 = (List<Statement>) ((Symbol) stack.elementAt(top - 1)).value;

        // No node is made for the braces: the block holds only the inner statement list and is
        // positioned at LCURL. The span, from top - 2 to top, still covers both braces.
        RESULT = new Statement.CompoundStatement(s2, s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("compound_statement", 14, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // assign_statement ::= variable ASGN expr SEMIC 
      case 29: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 3)).left;
        int s1right = ((Symbol) stack.elementAt(top - 3)).right;
        // The rule has four symbols: the target variable at top - 3, ASGN at top - 2, the value
        // expression at top - 1 and SEMIC on top.
        Expression.Variable s1 = (Expression.Variable) ((Symbol) stack.elementAt(top - 3)).value;
        int s2left = ((Symbol) stack.elementAt(top - 2)).left;
        int s2right = ((Symbol) stack.elementAt(top - 2)).right;
        Object s2 = ((Symbol) stack.elementAt(top - 2)).value;
        int s3left = ((Symbol) stack.elementAt(top - 1)).left;
        int s3right = ((Symbol) stack.elementAt(top - 1)).right;
        Expression s3 = (Expression) ((Symbol) stack.elementAt(top - 1)).value;

        // Assignments are positioned at the ASGN token, not at the target variable.
        RESULT = new Statement.AssignStatement(s1, s3, s2left, s2right);
        // Unlike the node's position, the Symbol span starts at the target variable and ends at
        // the semicolon.
        result = this.parser.getSymbolFactory().newSymbol("assign_statement", 15, ((Symbol) stack.elementAt(top - 3)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // if_statement ::= IF LPAREN expr RPAREN statement ELSE statement 
      case 30: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 6)).left;
        int s1right = ((Symbol) stack.elementAt(top - 6)).right;
        Object s1 = ((Symbol) stack.elementAt(top - 6)).value;
        int s2left = ((Symbol) stack.elementAt(top - 4)).left;
        int s2right = ((Symbol) stack.elementAt(top - 4)).right;
        // The rule has seven symbols: IF at top - 6, the condition at top - 4, the then-branch at
        // top - 2 and the else-branch on top.
        Expression s2 = (Expression) ((Symbol) stack.elementAt(top - 4)).value;
        int s3left = ((Symbol) stack.elementAt(top - 2)).left;
        int s3right = ((Symbol) stack.elementAt(top - 2)).right;
        Statement s3 = (Statement) ((Symbol) stack.elementAt(top - 2)).value;
        int s4left = ((Symbol) stack.peek()).left;
        int s4right = ((Symbol) stack.peek()).right;
        Statement s4 = (Statement) ((Symbol) stack.peek()).value;

        // The else-branch is wrapped in a present Optional, so both if rules build the same node
        // class and only the Optional tells them apart.
        RESULT = new Statement.IfStatement(s2, s3, Optional.of(s4), s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("if_statement", 16, ((Symbol) stack.elementAt(top - 6)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // if_statement ::= IF LPAREN expr RPAREN statement 
      case 31: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 4)).left;
        int s1right = ((Symbol) stack.elementAt(top - 4)).right;
        Object s1 = ((Symbol) stack.elementAt(top - 4)).value;
        int s2left = ((Symbol) stack.elementAt(top - 2)).left;
        int s2right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s2 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Statement s3 = (Statement) ((Symbol) stack.peek()).value;

        // With no ELSE the third argument is an empty Optional rather than null. In this
        // five-symbol rule the condition is at top - 2 and the branch on top.
        RESULT = new Statement.IfStatement(s2, s3, Optional.<Statement>empty(), s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("if_statement", 16, ((Symbol) stack.elementAt(top - 4)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // while_statement ::= WHILE LPAREN expr RPAREN statement 
      case 32: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 4)).left;
        int s1right = ((Symbol) stack.elementAt(top - 4)).right;
        Object s1 = ((Symbol) stack.elementAt(top - 4)).value;
        int s2left = ((Symbol) stack.elementAt(top - 2)).left;
        int s2right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s2 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Statement s3 = (Statement) ((Symbol) stack.peek()).value;

        // The layout matches the short if rule: WHILE at top - 4, the condition at top - 2 and the
        // body on top. The loop node is positioned at WHILE.
        RESULT = new Statement.WhileStatement(s2, s3, s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("while_statement", 17, ((Symbol) stack.elementAt(top - 4)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // call_statement ::= IDENT LPAREN args RPAREN SEMIC 
      case 33: {
        Statement RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 4)).left;
        int s1right = ((Symbol) stack.elementAt(top - 4)).right;
        String s1 = (String) ((Symbol) stack.elementAt(top - 4)).value;
        int s2left = ((Symbol) stack.elementAt(top - 2)).left;
        int s2right = ((Symbol) stack.elementAt(top - 2)).right;
        List<Expression> s2 = (List<Expression>) ((Symbol) stack.elementAt(top - 2)).value;

        // The callee is kept as a plain name string, not a Variable node, so the grammar never
        // allows an indexed callee. IDENT at top - 4 gives the position, and the argument list
        // comes from top - 2.
        RESULT = new Statement.CallStatement(s1, s2, s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("call_statement", 18, ((Symbol) stack.elementAt(top - 4)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // args ::= /* empty */ 
      case 34: {
        List<Expression> RESULT = null;

        // A call with empty parentheses gets an empty argument list instead of null.
        RESULT = List.<Expression>of();
        result = this.parser.getSymbolFactory().newSymbol("args", 19, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // args ::= non_empty_args 
      case 35: {
        List<Expression> RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        List<Expression> s1 = (List<Expression>) ((Symbol) stack.peek()).value;

        // args only adds the empty alternative around non_empty_args, so, as with parameters, a
        // trailing comma does not match.
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("args", 19, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // non_empty_args ::= expr 
      case 36: {
        List<Expression> RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Expression s1 = (Expression) ((Symbol) stack.peek()).value;

        // This List is the project's splc.util.List, imported above; it provides the of and
        // prepend methods used throughout.
        RESULT = List.of(s1);
        result = this.parser.getSymbolFactory().newSymbol("non_empty_args", 20, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // non_empty_args ::= expr COMMA non_empty_args 
      case 37: {
        List<Expression> RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.peek()).left;
        int s2right = ((Symbol) stack.peek()).right;
        List<Expression> s2 = (List<Expression>) ((Symbol) stack.peek()).value;

        // Arguments are built right to left and prepended. For f(1, 2, 3), the list is [3], then
        // [2, 3], then [1, 2, 3].
        RESULT = s2.prepend(s1);
        result = this.parser.getSymbolFactory().newSymbol("non_empty_args", 20, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // expr ::= add_expr 
      case 38: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Expression s1 = (Expression) ((Symbol) stack.peek()).value;

        // Without a comparison operator the arithmetic expression is the whole expr, and its value
        // passes through unchanged.
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("expr", 21, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // expr ::= add_expr EQ add_expr 
      case 39: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        // The comparison operator token sits between the operands, at top - 1; only its position
        // is used.
        Object s2 = ((Symbol) stack.elementAt(top - 1)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Expression s3 = (Expression) ((Symbol) stack.peek()).value;

        // Both operands are add_expr, not expr, so a chain like a < b < c does not match any rule,
        // and one comparison can sit inside another only through parentheses. The node is
        // positioned at the operator token, not at the left operand.
        RESULT = new Expression.BinaryExpression(Expression.BinaryExpression.BinaryOperator.Equal, s1, s3, s2left, s2right);
        result = this.parser.getSymbolFactory().newSymbol("expr", 21, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // expr ::= add_expr NE add_expr 
      case 40: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        Object s2 = ((Symbol) stack.elementAt(top - 1)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Expression s3 = (Expression) ((Symbol) stack.peek()).value;

        // This case uses the same three-symbol layout and operator-token position as the Equal
        // case; only the operator constant differs, here and in the three cases after it.
        RESULT = new Expression.BinaryExpression(Expression.BinaryExpression.BinaryOperator.NotEqual, s1, s3, s2left, s2right);
        result = this.parser.getSymbolFactory().newSymbol("expr", 21, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // expr ::= add_expr LT add_expr 
      case 41: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        Object s2 = ((Symbol) stack.elementAt(top - 1)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Expression s3 = (Expression) ((Symbol) stack.peek()).value;

        RESULT = new Expression.BinaryExpression(Expression.BinaryExpression.BinaryOperator.LessThan, s1, s3, s2left, s2right);
        result = this.parser.getSymbolFactory().newSymbol("expr", 21, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // expr ::= add_expr LE add_expr 
      case 42: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        Object s2 = ((Symbol) stack.elementAt(top - 1)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Expression s3 = (Expression) ((Symbol) stack.peek()).value;

        RESULT = new Expression.BinaryExpression(Expression.BinaryExpression.BinaryOperator.LessEqual, s1, s3, s2left, s2right);
        result = this.parser.getSymbolFactory().newSymbol("expr", 21, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // expr ::= add_expr GT add_expr 
      case 43: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        Object s2 = ((Symbol) stack.elementAt(top - 1)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Expression s3 = (Expression) ((Symbol) stack.peek()).value;

        // GreaterThan and GreaterEqual are kept as separate operators, not rewritten by swapping
        // the operands of LessThan and LessEqual.
        RESULT = new Expression.BinaryExpression(Expression.BinaryExpression.BinaryOperator.GreaterThan, s1, s3, s2left, s2right);
        result = this.parser.getSymbolFactory().newSymbol("expr", 21, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // expr ::= add_expr GE add_expr 
      case 44: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        Object s2 = ((Symbol) stack.elementAt(top - 1)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Expression s3 = (Expression) ((Symbol) stack.peek()).value;

        RESULT = new Expression.BinaryExpression(Expression.BinaryExpression.BinaryOperator.GreaterEqual, s1, s3, s2left, s2right);
        result = this.parser.getSymbolFactory().newSymbol("expr", 21, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // add_expr ::= mul_expr 
      case 45: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Expression s1 = (Expression) ((Symbol) stack.peek()).value;

        // A lone mul_expr passes through; this base case ends the left-recursive chain of
        // additions.
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("add_expr", 22, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // add_expr ::= add_expr PLUS mul_expr 
      case 46: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        Object s2 = ((Symbol) stack.elementAt(top - 1)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Expression s3 = (Expression) ((Symbol) stack.peek()).value;

        // The right operand is a mul_expr, so multiplication binds tighter. For 1 + 2 * 3, 2 * 3
        // is reduced first, and the tree is Addition(1, Multiplication(2, 3)).
        RESULT = new Expression.BinaryExpression(Expression.BinaryExpression.BinaryOperator.Addition, s1, s3, s2left, s2right);
        result = this.parser.getSymbolFactory().newSymbol("add_expr", 22, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // add_expr ::= add_expr MINUS mul_expr 
      case 47: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        Object s2 = ((Symbol) stack.elementAt(top - 1)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Expression s3 = (Expression) ((Symbol) stack.peek()).value;

        // add_expr is left-recursive, so minus associates to the left. For 8 - 3 - 2, 8 - 3 is
        // reduced into an add_expr first and becomes the left operand, giving (8 - 3) - 2 = 3
        // rather than 8 - (3 - 2) = 7.
        RESULT = new Expression.BinaryExpression(Expression.BinaryExpression.BinaryOperator.Subtraction, s1, s3, s2left, s2right);
        result = this.parser.getSymbolFactory().newSymbol("add_expr", 22, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // mul_expr ::= unary_expr 
      case 48: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Expression s1 = (Expression) ((Symbol) stack.peek()).value;

        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("mul_expr", 23, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // mul_expr ::= mul_expr STAR unary_expr 
      case 49: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        Object s2 = ((Symbol) stack.elementAt(top - 1)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Expression s3 = (Expression) ((Symbol) stack.peek()).value;

        // mul_expr is left-recursive too, so a * b * c becomes Multiplication(Multiplication(a,
        // b), c), positioned at the second STAR.
        RESULT = new Expression.BinaryExpression(Expression.BinaryExpression.BinaryOperator.Multiplication, s1, s3, s2left, s2right);
        result = this.parser.getSymbolFactory().newSymbol("mul_expr", 23, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // mul_expr ::= mul_expr SLASH unary_expr 
      case 50: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 2)).left;
        int s1right = ((Symbol) stack.elementAt(top - 2)).right;
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 2)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        Object s2 = ((Symbol) stack.elementAt(top - 1)).value;
        int s3left = ((Symbol) stack.peek()).left;
        int s3right = ((Symbol) stack.peek()).right;
        Expression s3 = (Expression) ((Symbol) stack.peek()).value;

        // Division groups the same way: for 12 / 3 / 2 the tree is (12 / 3) / 2, giving 2 rather
        // than 12 / (3 / 2).
        RESULT = new Expression.BinaryExpression(Expression.BinaryExpression.BinaryOperator.Division, s1, s3, s2left, s2right);
        result = this.parser.getSymbolFactory().newSymbol("mul_expr", 23, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // unary_expr ::= primary_expr 
      case 51: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Expression s1 = (Expression) ((Symbol) stack.peek()).value;

        // A primary expression passes through unchanged when no minus sign precedes it.
        RESULT = s1;
        result = this.parser.getSymbolFactory().newSymbol("unary_expr", 24, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // unary_expr ::= MINUS unary_expr 
      case 52: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 1)).left;
        int s1right = ((Symbol) stack.elementAt(top - 1)).right;
        Object s1 = ((Symbol) stack.elementAt(top - 1)).value;
        int s2left = ((Symbol) stack.peek()).left;
        int s2right = ((Symbol) stack.peek()).right;
        Expression s2 = (Expression) ((Symbol) stack.peek()).value;

        // Minus is right-recursive over unary_expr, so - - x nests as Minus(Minus(x)), each
        // positioned at its MINUS token. Because unary_expr sits below mul_expr, -a * b builds
        // Multiplication(Minus(a), b).
        RESULT = new Expression.UnaryExpression(Expression.UnaryExpression.UnaryOperator.Minus, s2, s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("unary_expr", 24, ((Symbol) stack.elementAt(top - 1)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // primary_expr ::= variable 
      case 53: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Expression.Variable s1 = (Expression.Variable) ((Symbol) stack.peek()).value;
        // A variable read as a value is wrapped in a VariableExpression that copies the variable
        // node's line and column rather than taking the Symbol's left and right values.
        RESULT = new Expression.VariableExpression(s1, s1.line, s1.column);
        result = this.parser.getSymbolFactory().newSymbol("primary_expr", 25, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // primary_expr ::= INTLIT 
      case 54: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        Integer s1 = (Integer) ((Symbol) stack.peek()).value;

        // The literal's value arrives from the token as an Integer and is stored with the token's
        // position.
        RESULT = new Expression.IntegerLiteral(s1, s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("primary_expr", 25, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // primary_expr ::= LPAREN expr RPAREN 
      case 55: {
        Expression RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 1)).left;
        int s1right = ((Symbol) stack.elementAt(top - 1)).right;
        // The inner expression sits between the parentheses, one below the top; no node is made
        // for the parentheses themselves.
        Expression s1 = (Expression) ((Symbol) stack.elementAt(top - 1)).value;

        RESULT = s1;
        // The value is the inner node unchanged, but the Symbol span widens to run from LPAREN at
        // top - 2 to RPAREN on top.
        result = this.parser.getSymbolFactory().newSymbol("primary_expr", 25, ((Symbol) stack.elementAt(top - 2)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // variable ::= IDENT 
      case 56: {
        Expression.Variable RESULT = null;
        int s1left = ((Symbol) stack.peek()).left;
        int s1right = ((Symbol) stack.peek()).right;
        String s1 = (String) ((Symbol) stack.peek()).value;

        // A simple variable holds just the identifier and the token's left and right values, which
        // later become its line and column for the cases that read them.
        RESULT = new Expression.Variable.SimpleVariable(s1, s1left, s1right);
        result = this.parser.getSymbolFactory().newSymbol("variable", 26, ((Symbol) stack.peek()), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // variable ::= variable LBRACK expr RBRACK 
      case 57: {
        Expression.Variable RESULT = null;
        int s1left = ((Symbol) stack.elementAt(top - 3)).left;
        int s1right = ((Symbol) stack.elementAt(top - 3)).right;
        Expression.Variable s1 = (Expression.Variable) ((Symbol) stack.elementAt(top - 3)).value;
        int s2left = ((Symbol) stack.elementAt(top - 1)).left;
        int s2right = ((Symbol) stack.elementAt(top - 1)).right;
        // The rule has four symbols: the base variable at top - 3, the index expression at top -
        // 1, and the brackets around it.
        Expression s2 = (Expression) ((Symbol) stack.elementAt(top - 1)).value;

        // Left recursion on variable makes a[i][j] build ArrayVariable(ArrayVariable(a, i), j).
        // Each level copies its base's line and column, so every access in such a chain is
        // positioned where the innermost simple variable was.
        RESULT = new Expression.Variable.ArrayVariable(s1, s2, s1.line, s1.column);
        result = this.parser.getSymbolFactory().newSymbol("variable", 26, ((Symbol) stack.elementAt(top - 3)), ((Symbol) stack.peek()), RESULT);
      }
      return result;

      // A rule number with no case here aborts the parse by throwing; the cases above cover rule
      // numbers 0 through 57.
      default:
        throw new Exception(
          "Invalid action number found in internal parse table");

    }
  }
}
