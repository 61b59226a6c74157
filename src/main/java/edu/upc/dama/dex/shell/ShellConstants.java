/*
 * Lists the token kind numbers for the interactive shell's command language and a printable image
 * for each kind. A token's kind is its index into tokenImage. Kind 1, a single space, has no named
 * constant. Only one lexer state exists.
 */
package edu.upc.dama.dex.shell;

public interface ShellConstants {

  int EOF = 0;
  /**
   * EOL's image is a pattern name rather than a literal character sequence.
   */
  int EOL = 2;
  int PLUS = 3;
  int MINUS = 4;
  int MUL = 5;
  int DIV = 6;
  int EQ = 7;
  int NE = 8;
  int GT = 9;
  int GE = 10;
  int LT = 11;
  int LE = 12;
  int LIKE = 13;
  int ILIKE = 14;
  int ERE = 15;
  int OPENPAR = 16;
  int CLOSEPAR = 17;
  int IN = 18;
  int OUT = 19;
  int BOTH = 20;
  int NODES = 21;
  int EDGES = 22;
  int HEAD = 23;
  int HEADS = 24;
  int TAIL = 25;
  int TAILS = 26;
  /**
   * Several names are abbreviations of the keyword they match. FATTR matches "findAttribute",
   * GEDGEPEER matches "edgePeer" and NEIGH matches "neighbors".
   */
  int FATTR = 27;
  int FEDGE = 28;
  int FEDGES = 29;
  int GEDGEPEER = 30;
  int FOBJECT = 31;
  int FATTRS = 32;
  int GATTR = 33;
  int GATTRS = 34;
  int ATTRCOUNT = 35;
  int DUMP = 36;
  int DATA = 37;
  int STORAGE = 38;
  int ATTRSIZE = 39;
  int NEIGH = 40;
  int EXPLODE = 41;
  int FINDTYPE = 42;
  int SELECT = 43;
  int COUNT = 44;
  int HELP = 45;
  int GET = 46;
  int SET = 47;
  /**
   * ON and OFF, like NULL through QUIT below, have pattern images rather than one fixed spelling.
   */
  int ON = 48;
  int OFF = 49;
  int SCHEMA = 50;
  int PRINT = 51;
  int TYPE = 52;
  int TYPES = 53;
  int ATTRIBUTES = 54;
  int OBJECT = 55;
  int GLOBALS = 56;
  int NULL = 57;
  int TRUE = 58;
  int FALSE = 59;
  int YES = 60;
  int NO = 61;
  int QUIT = 62;
  /**
   * LONG through LETTER cover numeric literals, strings, identifiers and their building blocks.
   * All of them are pattern-based kinds.
   */
  int LONG = 63;
  int DOUBLE = 64;
  int DOUBLEPOS = 65;
  int NUMBER = 66;
  int STRING = 67;
  int IDENT = 68;
  int EXTRA = 69;
  int DIGITS = 70;
  int LETTER = 71;

  int DEFAULT = 0;

  /**
   * Example: tokenImage[43] is "select", matching SELECT = 43, and tokenImage[7] is "==", matching
   * EQ.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "<EOL>",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"/\"",
    "\"==\"",
    "\"!=\"",
    "\">\"",
    "\">=\"",
    "\"<\"",
    "\"<=\"",
    "\"like\"",
    "\"ilike\"",
    "\"ere\"",
    "\"(\"",
    "\")\"",
    "\"in\"",
    "\"out\"",
    "\"both\"",
    "\"nodes\"",
    "\"edges\"",
    "\"head\"",
    "\"heads\"",
    "\"tail\"",
    "\"tails\"",
    "\"findAttribute\"",
    "\"findEdge\"",
    "\"findEdges\"",
    "\"edgePeer\"",
    "\"findObject\"",
    "\"findAttributes\"",
    "\"getAttribute\"",
    "\"getAttributes\"",
    "\"attributeCount\"",
    "\"dump\"",
    "\"data\"",
    "\"storage\"",
    "\"attributeSize\"",
    "\"neighbors\"",
    "\"explode\"",
    "\"findType\"",
    "\"select\"",
    "\"count\"",
    "\"help\"",
    "\"get\"",
    "\"set\"",
    "<ON>",
    "<OFF>",
    "\"schema\"",
    "\"print\"",
    "\"type\"",
    "\"types\"",
    "\"attributes\"",
    "\"object\"",
    "\"globals\"",
    "<NULL>",
    "<TRUE>",
    "<FALSE>",
    "<YES>",
    "<NO>",
    "<QUIT>",
    "<LONG>",
    "<DOUBLE>",
    "<DOUBLEPOS>",
    "<NUMBER>",
    "<STRING>",
    "<IDENT>",
    "<EXTRA>",
    "<DIGITS>",
    "<LETTER>",
  };

}
