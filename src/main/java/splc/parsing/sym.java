/*
 * Gives each grammar terminal its own integer code, 33 values running contiguously from 0 to 32,
 * so the scanner and the parser name tokens by the same number.
 */
package splc.parsing;

//--------------------------------------------------------------------------------------------------
//
//  C l a s s  sym
//
//--------------------------------------------------------------------------------------------------

/** CUP generated symbol constants class.
  */
public class sym {

  /** terminal id constants */
  public static final int RBRACK = 14;
  /**
   * Declaration order does not follow the numbering, so read the assigned value rather than the
   * position; any new terminal needs a value not already used here.
   */
  public static final int LT = 19;
  public static final int NE = 18;
  public static final int IDENT = 31;
  public static final int ASGN = 23;
  public static final int ELSE = 3;
  public static final int PLUS = 27;
  public static final int RPAREN = 12;
  public static final int LCURL = 15;
  public static final int WHILE = 10;
  public static final int SLASH = 30;
  public static final int STAR = 29;
  public static final int LBRACK = 13;
  public static final int REF = 7;
  public static final int IF = 4;
  public static final int COLON = 24;
  public static final int GT = 21;
  public static final int LPAREN = 11;
  public static final int LE = 20;
  public static final int OF = 5;
  public static final int INTLIT = 32;
  public static final int SEMIC = 26;
  public static final int TYPE = 8;
  public static final int COMMA = 25;
  /**
   * In CUP, 0 is the end-of-input terminal and 1 is the error terminal used for error recovery;
   * the grammar's own terminals start at 2.
   */
  public static final int EOF = 0;
  public static final int MINUS = 28;
  public static final int GE = 22;
  public static final int error = 1;
  public static final int PROC = 6;
  public static final int EQ = 17;
  public static final int RCURL = 16;
  /**
   * The keyword codes 2 to 10 (ARRAY, ELSE, IF, OF, PROC, REF, TYPE, VAR, WHILE) run in
   * alphabetical order.
   */
  public static final int ARRAY = 2;
  public static final int VAR = 9;
}
