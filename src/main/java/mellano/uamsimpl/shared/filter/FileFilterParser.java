package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;

import java.io.IOException;
import java.io.StringReader;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Evaluates an LDAP-style filter in memory against one UamsObject, for the stores that keep their
 * objects in files or tables in memory. The grammar is the one SQLFilterParser reads:
 * filter = '(' ( '&' filter filter+ | '|' filter filter+ | '!' filter | attr op value ) ')', with
 * the operators "=", "~=", ">=", "<=" and "=*" (presence). Each parse method consumes the ')'
 * closing the group whose '(' its caller consumed.
 * <p>
 * Attribute names are mapped through the symbol table and their values read with the access
 * adapter. The lexer is passed along rather than kept in a field, so one parser may be shared by
 * several threads.
 */
public class FileFilterParser
{
  protected SymbolTable             m_SymTable;
  protected UamsObjectAccessAdapter m_adapter;

  /**
   * Reads attributes with a UamsObjectAccessAdapterImpl, which knows users and roles.
   */
  public FileFilterParser(SymbolTable symTable)
  {
    this(symTable, new UamsObjectAccessAdapterImpl());
  }

  /**
   * symTable may be null; then attribute names go to the adapter as they are.
   */
  public FileFilterParser(SymbolTable symTable, UamsObjectAccessAdapter adapter)
  {
    m_SymTable = symTable;
    m_adapter  = adapter;
  }

  /**
   * Returns true when obj satisfies the filter; a null or blank filter accepts every object. A
   * malformed filter gives UamsIllegalArgumentException, and the adapter's own exceptions (e.g.
   * for an attribute it does not know) pass through. Operands whose result cannot change the
   * outcome are still parsed, but their attributes are not read.
   */
  public boolean convert(String ldapFilter, UamsObject obj)
    throws UamsException
  {
    boolean result = true;

    if ( (ldapFilter != null) && (!ldapFilter.trim().equals("")) )
    {
      FilterLexer lexer = new FilterLexer(new StringReader(ldapFilter));

      try
      {
        if (lexer.nextToken() != FilterLexer.TOK_LPAREN)
          throw new UamsIllegalArgumentException("Illegal UAMS filter start.");

        result = parseFilter(lexer, obj, true);
        if (lexer.nextToken() != FilterLexer.TOK_EOF)
          throw new UamsIllegalArgumentException("Illegal UAMS filter end.");
      }
      catch (IOException e)
      {
        throw new UamsIllegalArgumentException(
          UamsException.getNestedMessage(null, e)
        );
      }
    }

    return result;
  }

  /**
   * Called after a '(' was consumed; dispatches on the token that follows it. When eval is false
   * the group is only checked for syntax and the result is meaningless.
   */
  protected boolean parseFilter(FilterLexer lexer, UamsObject obj, boolean eval)
    throws IOException, UamsException
  {
    boolean result = false;

    switch (lexer.nextToken())
    {
      case FilterLexer.TOK_AND:
        result = parseList(lexer, obj, eval, true);
        break;
      case FilterLexer.TOK_OR:
        result = parseList(lexer, obj, eval, false);
        break;
      case FilterLexer.TOK_NOT:
        result = parseNot(lexer, obj, eval);
        break;
      case FilterLexer.TOK_WORD:
        result = parseItem(lexer, obj, eval);
        break;
      default:
        throw new UamsIllegalArgumentException("Illegal filter");
    }

    return result;
  }

  /**
   * As in SQLFilterParser, '&' and '|' need at least two operands, so "(&(a=1))" is rejected.
   * '&' is true when every operand is, '|' when any one is; once the result is decided the other
   * operands are only parsed.
   */
  protected boolean parseList(FilterLexer lexer, UamsObject obj, boolean eval, boolean isAnd)
    throws IOException, UamsException
  {
    boolean result  = false;
    boolean isEmpty = true;

    int tok = lexer.nextToken();
    if (tok != FilterLexer.TOK_LPAREN)
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    result = parseFilter(lexer, obj, eval);

    tok = lexer.nextToken();
    while (tok == FilterLexer.TOK_LPAREN)
    {
      isEmpty = false;
      boolean operand = parseFilter(lexer, obj, eval && (result == isAnd));
      result = isAnd ? (result && operand) : (result || operand);
      tok = lexer.nextToken();
    }

    if ( (tok != FilterLexer.TOK_RPAREN) || (isEmpty) )
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    return result;
  }

  /**
   * '!' takes exactly one operand.
   */
  protected boolean parseNot(FilterLexer lexer, UamsObject obj, boolean eval)
    throws IOException, UamsException
  {
    boolean result = false;
    int     tok    = lexer.nextToken();

    if (tok != FilterLexer.TOK_LPAREN)
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    result = !parseFilter(lexer, obj, eval);

    if (lexer.nextToken() != FilterLexer.TOK_RPAREN)
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    return result;
  }

  /**
   * Reads "attr op value )" or "attr =* )". The value must be a word or a number; for an attribute
   * the symbol table types as numeric it must be a number. The item is true when any one value of
   * the attribute matches.
   */
  protected boolean parseItem(FilterLexer lexer, UamsObject obj, boolean eval)
    throws IOException, UamsException
  {
    boolean    result   = false;
    String     attrName = lexer.sval;
    String     value    = null;
    SymbolInfo info     = null;
    int        type     = 0;

    if (m_SymTable != null)
      info = m_SymTable.getInfo(attrName);

    // 0 stands for an attribute the table does not type.
    if (info != null)
      type = info.getType();

    int op = lexer.nextToken();
    switch (op)
    {
      case FilterLexer.TOK_EQUAL:
      case FilterLexer.TOK_APPROX:
      case FilterLexer.TOK_GREATER:
      case FilterLexer.TOK_LESS:
        int tok = lexer.nextToken();
        if ( (tok != FilterLexer.TOK_WORD)   &&
             (tok != FilterLexer.TOK_NUMBER) &&
             (tok != FilterLexer.TOK_FLOAT)
           )
        {
          throw new UamsIllegalArgumentException("Illegal filter");
        }
        value = lexer.sval;
        if ( isNumericType(type) && (toNumber(unescapeString(value)) == null) )
        {
          throw new UamsIllegalArgumentException("Illegal value for type of " + info.getName());
        }
        break;
      case FilterLexer.TOK_PRESENT:
        break;
      default:
        throw new UamsIllegalArgumentException("Illegal filter");
    }

    // The item's own ')' closes the group opened before the attribute name.
    if (lexer.nextToken() != FilterLexer.TOK_RPAREN)
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    if (eval)
    {
      Vector values = getValues(obj, mapAttr(info, attrName));

      if (op == FilterLexer.TOK_PRESENT)
      {
        result = !values.isEmpty();
      }
      else
      {
        for (int i = 0; (i < values.size()) && (!result); i++)
          result = matchValue(op, values.elementAt(i), value, type);
      }
    }

    return result;
  }

  protected String mapAttr(SymbolInfo info, String attrName)
  {
    String result = attrName;

    // map the attribute name using symbol table Attrs
    if (info != null)
    {
      result = info.getName();
    }

    return result;
  }

  /**
   * The attribute's values from the adapter, with arrays, collections and enumerations among them
   * flattened and nulls dropped.
   */
  protected Vector getValues(UamsObject obj, String attrName)
    throws UamsException
  {
    Vector      result = new Vector();
    Enumeration e      = m_adapter.getAttributeByName(obj, attrName);

    if (e != null)
    {
      while (e.hasMoreElements())
        addValue(result, e.nextElement());
    }

    return result;
  }

  protected void addValue(Vector values, Object value)
  {
    if (value instanceof Object[])
    {
      Object[] array = (Object[]) value;
      for (int i = 0; i < array.length; i++)
        addValue(values, array[i]);
    }
    else if (value instanceof Collection)
    {
      Iterator it = ((Collection) value).iterator();
      while (it.hasNext())
        addValue(values, it.next());
    }
    else if (value instanceof Enumeration)
    {
      Enumeration e = (Enumeration) value;
      while (e.hasMoreElements())
        addValue(values, e.nextElement());
    }
    else if (value != null)
    {
      values.addElement(value);
    }
  }

  /**
   * "=" and "~=" treat '*' in the raw value as a wildcard ("~=" also ignores case); ">=" and
   * "<=" compare as compareValues does.
   */
  protected boolean matchValue(int op, Object attrValue, String value, int type)
  {
    boolean result = false;

    switch (op)
    {
      case FilterLexer.TOK_EQUAL:
        if (value.indexOf('*') >= 0)
          result = matchWildcard(valueToString(attrValue), value, false);
        else
          result = (compareValues(attrValue, unescapeString(value), type) == 0);
        break;
      case FilterLexer.TOK_APPROX:
        if (value.indexOf('*') >= 0)
          result = matchWildcard(valueToString(attrValue), value, true);
        else
          result = (compareValues(attrValue, unescapeString(value), type) == 0) ||
                   valueToString(attrValue).equalsIgnoreCase(unescapeString(value));
        break;
      case FilterLexer.TOK_GREATER:
        result = (compareValues(attrValue, unescapeString(value), type) >= 0);
        break;
      case FilterLexer.TOK_LESS:
        result = (compareValues(attrValue, unescapeString(value), type) <= 0);
        break;
      default:
        break;
    }

    return result;
  }

  /**
   * Compares numerically when both sides are numbers, unless the symbol table types the attribute
   * as a string, char or boolean; booleans compare as "true"/"false". Anything else compares as
   * case-sensitive strings, e.g. "10" &lt; "9" for a string-typed attribute.
   */
  protected int compareValues(Object attrValue, String value, int type)
  {
    String attrText = valueToString(attrValue);

    if (type == SymbolTable.BOOL_TYPE)
    {
      return String.valueOf(Boolean.valueOf(attrText).booleanValue()).compareTo(
               String.valueOf(Boolean.valueOf(value).booleanValue()));
    }

    if ( (type != SymbolTable.STR_TYPE) && (type != SymbolTable.CHAR_TYPE) )
    {
      Number left  = (attrValue instanceof Number) ? toNumber((Number) attrValue)
                                                   : toNumber(attrText);
      Number right = toNumber(value);

      if ( (left != null) && (right != null) )
      {
        if ( (left instanceof Long) && (right instanceof Long) )
        {
          long l = left.longValue();
          long r = right.longValue();
          return (l < r) ? -1 : ((l == r) ? 0 : 1);
        }
        return Double.compare(left.doubleValue(), right.doubleValue());
      }
    }

    return attrText.compareTo(value);
  }

  protected boolean isNumericType(int type)
  {
    return (type == SymbolTable.INT_TYPE)   ||
           (type == SymbolTable.SHORT_TYPE) ||
           (type == SymbolTable.LONG_TYPE)  ||
           (type == SymbolTable.BYTE_TYPE)  ||
           (type == SymbolTable.FLOAT_TYPE) ||
           (type == SymbolTable.DOUBLE_TYPE);
  }

  /**
   * A Long for whole numbers, a Double for the others.
   */
  protected Number toNumber(Number num)
  {
    if ( (num instanceof Double) || (num instanceof Float) || (num instanceof java.math.BigDecimal) )
      return new Double(num.doubleValue());
    return new Long(num.longValue());
  }

  /**
   * Parses the number syntax FilterLexer reads (digits with an optional sign and '.' fraction);
   * returns null for any other text.
   */
  protected Number toNumber(String text)
  {
    Number result = null;

    if (text == null)
      return null;

    String str = text.trim();
    try
    {
      if (str.matches("[+-]?[0-9]+"))
        result = new Long(Long.parseLong(str));
      else if (str.matches("[+-]?([0-9]+\\.[0-9]*|\\.[0-9]+)"))
        result = new Double(Double.parseDouble(str));
    }
    catch (NumberFormatException e)
    {
      // A whole number beyond the long range is compared as a double.
      result = new Double(Double.parseDouble(str));
    }

    return result;
  }

  /**
   * A Principal (e.g. a role held as an object) is taken by its name.
   */
  protected String valueToString(Object value)
  {
    if (value instanceof Principal)
      return ((Principal) value).getName();
    return String.valueOf(value);
  }

  /**
   * Matches text against a pattern whose '*' stands for any run of characters; the parts between
   * the '*' are unescaped first, so a '*' written as a unicode escape is a literal '*'.
   */
  protected boolean matchWildcard(String text, String pattern, boolean ignoreCase)
  {
    if (ignoreCase)
      text = text.toLowerCase();

    int    first = pattern.indexOf('*');
    int    last  = pattern.lastIndexOf('*');
    String head  = unescapeString(pattern.substring(0, first));
    String tail  = unescapeString(pattern.substring(last + 1));

    if (ignoreCase)
    {
      head = head.toLowerCase();
      tail = tail.toLowerCase();
    }

    if (!text.startsWith(head))
      return false;

    int pos  = head.length();
    int from = first + 1;

    // The middle parts must follow each other, each as early as it can.
    while (from <= last)
    {
      int    next = pattern.indexOf('*', from);
      String part = unescapeString(pattern.substring(from, next));
      if (ignoreCase)
        part = part.toLowerCase();

      if (part.length() > 0)
      {
        int found = text.indexOf(part, pos);
        if (found < 0)
          return false;
        pos = found + part.length();
      }
      from = next + 1;
    }

    return (text.length() - tail.length() >= pos) && text.endsWith(tail);
  }

  /**
   * Replaces each backslash-u escape of four hex digits by its character, as SQLFilterParser does, but without quoting.
   */
  protected String unescapeString(String str)
  {
    if ( (str == null) || (str.indexOf('\\') < 0) )
      return str;

    StringBuffer buff = new StringBuffer();
    int          cnt  = 0;
    int          len  = str.length();

    while (cnt < len)
    {
      if ( (str.charAt(cnt) == '\\') && (cnt < len-5) && (str.charAt(cnt+1) == 'u') )
      {
        try
        {
          buff.append((char) Integer.parseInt(str.substring(cnt+2, cnt+6), 16));
          cnt += 6;
          continue;
        }
        catch (NumberFormatException ex)
        {
          // Invalid hex digits: the backslash is copied and scanning resumes after it.
        }
      }
      buff.append(str.charAt(cnt));
      cnt++;
    }

    return buff.toString();
  }
}
