/*
 * Lists the token kind numbers and lexer state numbers used by the script parser, plus a printable
 * image for each kind. A token's kind number is its index into tokenImage. A lexer reports a kind
 * and the parser compares it against these names.
 */
package edu.upc.dama.dex.script;

public interface ScriptParserConstants {

  /**
   * Kinds 1 to 8 have no named constant. Their images are space, tab, newline, carriage return,
   * the comment markers and two unnamed patterns.
   */
  int EOF = 0;
  int COMA = 9;
  int ASTERISK = 10;
  int DBGRAPH = 11;
  int GDB = 12;
  int NODE = 13;
  int UNDIRECTED = 14;
  int INDEXED = 15;
  int UNIQUE = 16;
  int BASIC = 17;
  int EDGE = 18;
  int RELATIONSHIP = 19;
  int FROM = 20;
  int TO = 21;
  int VIRTUAL = 22;
  int UPDATE = 23;
  int USE = 24;
  int OPEN = 25;
  int CREATE = 26;
  int DROP = 27;
  int ATTRIBUTE = 28;
  int INDEX = 29;
  /**
   * INT's image is the pattern "<INT>", not a literal keyword, unlike LONG and DOUBLE next to it.
   */
  int INT = 30;
  int LONG = 31;
  int DOUBLE = 32;
  int STR = 33;
  int BOOL = 34;
  int TIMESTAMP = 35;
  int TEXT = 36;
  int LOAD = 37;
  int LOCALE = 38;
  int NODES = 39;
  int EDGES = 40;
  int COLUMNS = 41;
  int INTO = 42;
  int IGNORE = 43;
  int WHERE = 44;
  int MODE = 45;
  int PARTITIONS = 46;
  int TAIL = 47;
  int HEAD = 48;
  int MAX = 49;
  int ROWS = 50;
  int SPLIT = 51;
  int FIELDS = 52;
  /**
   * Constant names can differ from the spelled keyword. SEPARATOR is the word "terminated" and
   * QUOTECHAR is "enclosed".
   */
  int SEPARATOR = 53;
  int QUOTECHAR = 54;
  int ALLOWMULTILINES = 55;
  int SET = 56;
  int FORMAT = 57;
  int MATERIALIZE = 58;
  int NEIGHBORS = 59;
  int OPEN_PAR = 60;
  int CLOSE_PAR = 61;
  int NAME = 62;
  int NUMBER = 63;
  int ELEM = 64;
  int LETTER = 65;
  int DIGIT = 66;
  int STRING = 67;
  int CHAR_QUOTED = 68;

  /**
   * Lexer states are numbered apart from token kinds, so DEFAULT and EOF sharing 0 is not a clash.
   */
  int DEFAULT = 0;
  int IN_COMMENT = 1;

  /**
   * Quoted entries are literal spellings, and angle-bracket entries name patterns. Example:
   * tokenImage[11] is "dbgraph", matching DBGRAPH = 11. The last two entries, "." and "=", are
   * kinds 69 and 70, which have no named constant.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "<token of kind 5>",
    "\"/*\"",
    "\"*/\"",
    "<token of kind 8>",
    "\",\"",
    "\"*\"",
    "\"dbgraph\"",
    "\"gdb\"",
    "\"node\"",
    "\"undirected\"",
    "\"indexed\"",
    "\"unique\"",
    "\"basic\"",
    "\"edge\"",
    "\"relationship\"",
    "\"from\"",
    "\"to\"",
    "\"virtual\"",
    "\"update\"",
    "\"use\"",
    "\"open\"",
    "\"create\"",
    "\"drop\"",
    "\"attribute\"",
    "\"index\"",
    "<INT>",
    "\"long\"",
    "\"double\"",
    "\"string\"",
    "<BOOL>",
    "\"timestamp\"",
    "\"text\"",
    "\"load\"",
    "\"locale\"",
    "\"nodes\"",
    "\"edges\"",
    "\"columns\"",
    "\"into\"",
    "\"ignore\"",
    "\"where\"",
    "\"mode\"",
    "\"partitions\"",
    "\"tail\"",
    "\"head\"",
    "\"max\"",
    "\"rows\"",
    "\"split\"",
    "\"fields\"",
    "\"terminated\"",
    "\"enclosed\"",
    "\"allow_multiline\"",
    "\"set\"",
    "\"format\"",
    "\"materialize\"",
    "\"neighbors\"",
    "\"(\"",
    "\")\"",
    "<NAME>",
    "<NUMBER>",
    "<ELEM>",
    "<LETTER>",
    "<DIGIT>",
    "<STRING>",
    "<CHAR_QUOTED>",
    "\".\"",
    "\"=\"",
  };

}
