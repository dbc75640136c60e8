package splc.parsing;

import java_cup.runtime.Symbol;

//--------------------------------------------------------------------------------------------------
//
//  C l a s s  parser
//
//--------------------------------------------------------------------------------------------------

/** CUP generated parser.
  */
@SuppressWarnings({"rawtypes"})
public class parser extends java_cup.runtime.lr_parser {

  /** Default constructor. */
  public parser() {super();}

  /** Constructor which sets the default scanner. */
  @SuppressWarnings({"deprecation","unchecked"})
  public parser(java_cup.runtime.Scanner s) {super(s);}

  /** Constructor which sets the default scanner. */
  @SuppressWarnings({"deprecation","unchecked"})
  public parser(java_cup.runtime.Scanner s, java_cup.runtime.SymbolFactory sf) {super(s,sf);}

  /** Production table. */
  protected static final short _production_table[][] = 
    unpackFromStrings(new String[] {
    ""});

  /** Access to production table. */
  @Override
  public short[][] production_table() {return _production_table;}

  /** Parse-action table. */
  protected static final short[][] _action_table = 
    unpackFromStrings(new String[] {
    ""});

  /** Access to parse-action table. */
  @Override
  public short[][] action_table() {return _action_table;}

  /** &lt;place holder for reduce-table wrap-around&gt; */
  protected static final short[][] _reduce_table = 
    unpackFromStrings(new String[] {
    ""});

  /** Access to &lt;reduce_table&gt;. */
  @Override
  public short[][] reduce_table() {return _reduce_table;}

  /** Instance of the action class that executes the semantic actions. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  protected CUP$parser$actions action_obj;

  @Override
@SuppressWarnings({"unchecked", "rawtypes"})
protected void init_actions()
    { action_obj = new CUP$parser$actions (this); }

  @Override
@SuppressWarnings({"unchecked", "rawtypes"})
public java_cup.runtime.Symbol do_action (int act_num, java_cup.runtime.lr_parser parser,
    java.util.Stack stack, int top)
    throws java.lang.Exception
    { return action_obj.CUP$parser$do_action (act_num, parser, stack, top); }

  @Override
public int start_state () {return  0;}
  @Override
public int start_production () {return  0;}
  @Override
public int EOF_sym () {return  0;}
  @Override
public int error_sym () {return  1;}

  @Override
public void syntax_error (Symbol cur_token)
  {
    System.out.println ("**** Error: syntax error in line " + 
      cur_token.left + ", column " + cur_token.right);
    System.exit (0);
  }
}
