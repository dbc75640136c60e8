package splc.parsing;

import java_cup.runtime.Symbol;

import splc.util.Utility;

%%

%class Scanner
%public
%cup
%line
%column

%{
  // Lines and columns are counted from 1, as Utility.error prints them.
  private Symbol symbol(int type) {
    return new Symbol(type, yyline + 1, yycolumn + 1);
  }

  private Symbol symbol(int type, Object value) {
    return new Symbol(type, yyline + 1, yycolumn + 1, value);
  }
%}

%eofval{
  return symbol(sym.EOF);
%eofval}

Identifier = [a-zA-Z_][a-zA-Z0-9_]*
Decimal = [0-9]+
Hexadecimal = 0x[0-9a-fA-F]+
Character = '[^'\\\r\n]'
Newline = '\\n'
Blank = [ \t\f\r\n]+
Comment = "//" [^\r\n]*

%%

"array"         { return symbol(sym.ARRAY); }
"else"          { return symbol(sym.ELSE); }
"if"            { return symbol(sym.IF); }
"of"            { return symbol(sym.OF); }
"proc"          { return symbol(sym.PROC); }
"ref"           { return symbol(sym.REF); }
"type"          { return symbol(sym.TYPE); }
"var"           { return symbol(sym.VAR); }
"while"         { return symbol(sym.WHILE); }

"("             { return symbol(sym.LPAREN); }
")"             { return symbol(sym.RPAREN); }
"["             { return symbol(sym.LBRACK); }
"]"             { return symbol(sym.RBRACK); }
"{"             { return symbol(sym.LCURL); }
"}"             { return symbol(sym.RCURL); }

"="             { return symbol(sym.EQ); }
"#"             { return symbol(sym.NE); }
"<"             { return symbol(sym.LT); }
"<="            { return symbol(sym.LE); }
">"             { return symbol(sym.GT); }
">="            { return symbol(sym.GE); }

":="            { return symbol(sym.ASGN); }
":"             { return symbol(sym.COLON); }
","             { return symbol(sym.COMMA); }
";"             { return symbol(sym.SEMIC); }

"+"             { return symbol(sym.PLUS); }
"-"             { return symbol(sym.MINUS); }
"*"             { return symbol(sym.STAR); }
"/"             { return symbol(sym.SLASH); }

{Identifier}    { return symbol(sym.IDENT, yytext()); }
{Decimal}       { return symbol(sym.INTLIT, Integer.valueOf(yytext())); }
{Hexadecimal}   { return symbol(sym.INTLIT, Integer.valueOf(yytext().substring(2), 16)); }
{Character}     { return symbol(sym.INTLIT, (int) yytext().charAt(1)); }
{Newline}       { return symbol(sym.INTLIT, (int) '\n'); }

{Blank}         { }
{Comment}       { }

[^]             { Utility.error(yyline + 1, yycolumn + 1, "Illegal character '%s'!", yytext()); }
