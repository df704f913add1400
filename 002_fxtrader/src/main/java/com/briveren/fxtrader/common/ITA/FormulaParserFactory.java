/*
 * Parses a formula string into an Expression tree by recursive descent. Each precedence level
 * calls the next tighter one and loops or recurses on its own operators. All methods share one
 * cursor, pos, into text, and accept and skipBlanks advance it. parse is the only entry point, and
 * it rejects any text left over after the outermost parseOr.
 */
package com.briveren.fxtrader.common.ITA;

// Turns an indicator formula such as "Mov(C,10,S) - 2*Ref(C,-1)" into an
// expression tree. From lowest to highest precedence: | ; & ; < > <= >= ;
// + - ; * / ; ^ (right associative); then unary minus, numbers, names
// (variables) and calls Name(arg, ...).
public class FormulaParserFactory
{
  private String text;
  private int pos;

  private FormulaParserFactory(String text)
  {
    this.text = text;
    this.pos = 0;
  }

  /**
   * Builds a parser for the whole string and reads one expression from the lowest level. Trailing
   * text is an error: "1 2" reads 1, then stops at pos 2 with "unexpected '2'".
   */
  public static Expression parse(String formula)
  {
    if (formula == null)
      throw new IllegalArgumentException("formula cannot be null");
    FormulaParserFactory parser = new FormulaParserFactory(formula);
    Expression e = parser.parseOr();
    parser.skipBlanks();
    if (parser.pos < parser.text.length())
      throw parser.error("unexpected '" + parser.text.charAt(parser.pos) + "'");
    return e;
  }

  private RuntimeException error(String message)
  {
    // The reported position is the cursor at the moment of failure, counted from 0.
    return new IllegalArgumentException(message + " at " + pos + " in formula: " + text);
  }

  private void skipBlanks()
  {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
      pos++;
  }

  // consumes the operator if it comes next
  private boolean accept(String op)
  {
    skipBlanks();
    // Matches the operator text literally after blanks, so callers must try longer operators
    // before their prefixes.
    if (text.startsWith(op, pos)) {
      pos += op.length();
      return true;
    }
    return false;
  }

  private Expression parseOr()
  {
    Expression e = parseAnd();
    // The loop makes the operators left associative: "a|b|c" becomes Or(Or(a,b),c).
    while (accept("|"))
      e = new OrOperator(e, parseAnd());
    return e;
  }

  private Expression parseAnd()
  {
    Expression e = parseComparison();
    while (accept("&"))
      e = new AndOperator(e, parseComparison());
    return e;
  }

  private Expression parseComparison()
  {
    Expression e = parseSum();
    while (true) {
      // "<=" and ">=" are tried before "<" and ">". Otherwise "<=" would be read as "<" followed
      // by "=", which parsePrimary rejects.
      if (accept("<="))
        e = new LessOrEqualFunction(e, parseSum());
      else if (accept(">="))
        e = new GreaterOrEqualOperator(e, parseSum());
      else if (accept("<"))
        e = new LessThanOperator(e, parseSum());
      else if (accept(">"))
        e = new GreaterThanFunction(e, parseSum());
      else
        return e;
    }
  }

  private Expression parseSum()
  {
    Expression e = parseProduct();
    while (true) {
      // Here "-" is binary, and "5-3-1" groups as Subtract(Subtract(5,3),1).
      if (accept("+"))
        e = new AddOperator(e, parseProduct());
      else if (accept("-"))
        e = new SubtractIndicator(e, parseProduct());
      else
        return e;
    }
  }

  private Expression parseProduct()
  {
    Expression e = parsePower();
    while (true) {
      if (accept("*"))
        e = new MultiplyOperator(e, parsePower());
      else if (accept("/"))
        e = new DivideFunction(e, parsePower());
      else
        return e;
    }
  }

  private Expression parsePower()
  {
    Expression e = parseUnary();
    // Recursing on the right makes "^" right associative: "2^3^2" is Power(2, Power(3,2)). Because
    // parseUnary comes first, "-2^2" is Power(-1*2, 2).
    if (accept("^"))
      e = new PowerOperator(e, parsePower());
    return e;
  }

  private Expression parseUnary()
  {
    // Unary minus becomes multiplication by the constant -1, and it nests: "--3" is -1*(-1*3).
    if (accept("-"))
      return new MultiplyOperator(new ConstantSeries(-1), parseUnary());
    if (accept("+"))
      return parseUnary();
    return parsePrimary();
  }

  private Expression parsePrimary()
  {
    skipBlanks();
    // Reached on empty input or a dangling operator, such as "2+".
    if (pos >= text.length())
      throw error("missing operand");
    char c = text.charAt(pos);
    if (c == '(') {
      pos++;
      Expression e = parseOr();
      if (!accept(")"))
        throw error("missing ')'");
      return e;
    }
    if (Character.isDigit(c) || c == '.') {
      int start = pos;
      // Any run of digits and dots is taken whole, with no sign or exponent. "1.2.3" is consumed
      // entirely and then fails in parseDouble.
      while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
        pos++;
      try {
        return new ConstantSeries(Double.parseDouble(text.substring(start, pos)));
      } catch (NumberFormatException ex) {
        throw error("bad number '" + text.substring(start, pos) + "'");
      }
    }
    if (Character.isLetter(c) || c == '_') {
      int start = pos;
      while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
        pos++;
      String name = text.substring(start, pos);
      // A name with no "(" after it is a series variable, such as "C".
      if (!accept("("))
        return new NamedSeriesFunction(name, true);
      // A call collects its arguments in order. Each argument is a full expression, so
      // "Mov(C,10,S)" gets three items and "F()" gets none.
      IndicatorSeries call = new IndicatorSeries(name, true);
      if (!accept(")")) {
        do {
          call.addItem(parseOr());
        } while (accept(","));
        if (!accept(")"))
          throw error("missing ')'");
      }
      return call;
    }
    // Any other character, such as "#", cannot start an operand.
    throw error("unexpected '" + c + "'");
  }
}
