/*
 * Translates an LDAP filter into an SQL boolean expression by recursive descent over FilterLexer
 * tokens. convert reads the opening '(' and hands off to parseFilter, which branches on '&', '|',
 * '!' or an attribute word. parseAnd, parseOr and parseNot recurse into parseFilter for each
 * parenthesised operand, and parseItem builds one comparison through parseEqual, parseGreater or
 * parseLess and then parseValue. All methods share the lexer in m_lexer and read it strictly left
 * to right, so in prepared mode values are added to params in the same order as their '?' markers.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

public class SQLFilterParser extends FilterParser
{
  /**
   * Every SQL fragment is padded with blanks so that concatenated pieces never run together. The
   * output therefore contains doubled spaces.
   */
  public static final String STR_LPAREN  = " ( ";
  public static final String STR_RPAREN  = " ) ";
  public static final String STR_AND     = " AND ";
  public static final String STR_OR      = " OR ";
  public static final String STR_NOT     = " NOT ";
  public static final String STR_EQUAL   = " = ";
  public static final String STR_LIKE    = " LIKE ";
  public static final String STR_GREATER = " >= ";
  public static final String STR_LESS    = " <= ";

  /**
   * Replaced by each convert call that gets non-blank input. The parse methods assume it is
   * positioned just past the token that chose them.
   */
  protected FilterLexer m_lexer;

  public SQLFilterParser(SymbolTable symTable)
  {
    super(symTable);
  }

  public String convert(String ldapFilter)
    throws UamsIllegalArgumentException
  {
    return convert(ldapFilter, (List)null, false);
  }

  /**
   * Works like convert but emits '?' for every value and appends the typed value to params, which
   * must be non-null. For example, "(idle>=5)" with idle mapped as an integer to IDLE gives " (
   * IDLE >= ? ) " and adds Integer 5.
   */
  public String convertToPreparedStmt(String ldapFilter, List params)
    throws UamsIllegalArgumentException
  {
    return convert(ldapFilter, params, true);
  }

  /**
   * Returns null for null or blank input. Otherwise the input must be exactly one parenthesised
   * filter, and any token after its closing ')' is rejected as an illegal end.
   */
  protected String convert(String ldapFilter, List params, boolean prepared)
    throws UamsIllegalArgumentException
  {
    String result = null;

    if ( (ldapFilter != null) && (!ldapFilter.trim().equals("")) )
    {
      m_lexer = new FilterLexer(new StringReader(ldapFilter));

      try
      {
        if (m_lexer.nextToken() != m_lexer.TOK_LPAREN)
          throw new UamsIllegalArgumentException("Illegal UAMS filter start.");

        // parseFilter's output ends with the " ) " that matches this " ( ". Throughout the parser,
        // the method that consumes a ')' token appends the closing SQL parenthesis, and its caller
        // prepends the opening one.
        result = STR_LPAREN + parseFilter(params, prepared);
        if (m_lexer.nextToken() != m_lexer.TOK_EOF)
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
   * Called right after a '(' has been consumed, and the next token decides the branch. Anything
   * other than an operator or a word, e.g. "()", is rejected.
   */
  protected String parseFilter(List params, boolean prepared)
    throws IOException, UamsIllegalArgumentException
  {
    String result = null;

    switch (m_lexer.nextToken())
    {
      case FilterLexer.TOK_AND:
        result = parseAnd(params, prepared);
        break;
      case FilterLexer.TOK_OR:
        result = parseOr(params, prepared);
        break;
      case FilterLexer.TOK_NOT:
        result = parseNot(params, prepared);
        break;
      case FilterLexer.TOK_WORD:
        result = parseItem(params, prepared);
        break;
      default:
        throw new UamsIllegalArgumentException("Illegal filter");
    }

    return result;
  }

  /**
   * Needs at least two operands. The first is parsed before the loop, and isEmpty clears only when
   * a second '(' is seen, so "(&(a=1))" is rejected. For "(&(a=1)(b=2))" it returns " ( a = '1' )
   * AND ( b = '2' ) ) " (spacing simplified), whose last ')' closes the group its caller opened.
   */
  protected String parseAnd(List params, boolean prepared)
    throws IOException, UamsIllegalArgumentException
  {
    String result = null;
    boolean isEmpty = true;

    int tok = m_lexer.nextToken();
    if (tok != m_lexer.TOK_LPAREN)
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    result = STR_LPAREN + parseFilter(params, prepared);

    tok = m_lexer.nextToken();
    while (tok == m_lexer.TOK_LPAREN)
    {
      isEmpty = false;
      result = result + STR_AND + STR_LPAREN + parseFilter(params, prepared);
      tok = m_lexer.nextToken();
    }

    if ( (tok != m_lexer.TOK_RPAREN) || (isEmpty) )
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    result = result + STR_RPAREN;

    return result;
  }

  /**
   * Same shape as parseAnd, with OR between operands and the same two-operand minimum.
   */
  protected String parseOr(List params, boolean prepared)
    throws IOException, UamsIllegalArgumentException
  {
    String result = null;
    boolean isEmpty = true;

    int tok = m_lexer.nextToken();
    if (tok != m_lexer.TOK_LPAREN)
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    result = STR_LPAREN + parseFilter(params, prepared);

    tok = m_lexer.nextToken();
    while (tok == m_lexer.TOK_LPAREN)
    {
      isEmpty = false;
      result = result + STR_OR + STR_LPAREN + parseFilter(params, prepared);
      tok    = m_lexer.nextToken();
    }

    if ( (tok != m_lexer.TOK_RPAREN) || (isEmpty) )
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    result = result + " ) ";

    return result;
  }

  /**
   * Takes exactly one parenthesised operand, then requires the ')' that closes the '!' group. For
   * example, "(!(a=1))" gives " NOT ( a = '1' ) ) ", whose last ')' closes the caller's group.
   */
  protected String parseNot(List params, boolean prepared)
    throws IOException, UamsIllegalArgumentException
  {
    String result = null;
    int    tok    = m_lexer.nextToken();

    if (tok != m_lexer.TOK_LPAREN)
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    result = STR_NOT + STR_LPAREN + parseFilter(params, prepared);

    if (m_lexer.nextToken() != m_lexer.TOK_RPAREN)
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    result = result + STR_RPAREN;

    return result;
  }

  /**
   * Maps the attribute, reads the operator token, builds the comparison and then consumes the ')'
   * that ends the item, appending its closing parenthesis. '~=' and a lone '>' or '<' fall to the
   * default branch and are rejected.
   */
  protected String parseItem(List params, boolean prepared)
    throws IOException, UamsIllegalArgumentException
  {
    String result   = null;
    String attrName = m_lexer.sval;
    String mapName  = null;
    SymbolInfo info = null;

    // parse the item and return its result
    if (m_SymTable != null)
      info = m_SymTable.getInfo(attrName);

    mapName = mapAttr(info, attrName);

    // an attribute outside the symbol table is used as a column name as is,
    // so it has to be a plain identifier
    if ( (info == null) &&
         ( (mapName == null) || (!mapName.matches("[A-Za-z_][A-Za-z0-9_.$#]*")) ) )
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    switch (m_lexer.nextToken())
    {
      case FilterLexer.TOK_GREATER:
        result = mapName + parseGreater(info, params, prepared);
        break;
      case FilterLexer.TOK_LESS:
        result = mapName + parseLess(info, params, prepared);
        break;
      case FilterLexer.TOK_EQUAL:
        result = mapName + parseEqual(info, params, prepared);
        break;
      case FilterLexer.TOK_PRESENT:
        // Reached for "=*" followed by ')' or a blank, which the lexer reports as TOK_PRESENT.
        result = mapName + " IS NOT NULL ";
        break;
      default:
        throw new UamsIllegalArgumentException("Illegal filter");
    }

    if (m_lexer.nextToken() != m_lexer.TOK_RPAREN)
    {
      throw new UamsIllegalArgumentException("Illegal filter");
    }

    result += " ) ";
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
   * Expects m_lexer.sval to hold the value token's text. prepared selects a '?' placeholder;
   * otherwise an inline literal is built.
   */
  protected String parseValue(SymbolInfo info, List params, boolean prepared)
    throws IOException, UamsIllegalArgumentException
  {
    // parse the value and return its result according to info
    if (prepared == true)
      return parsePreparedValue(info, params, prepared);
    else
      return parseSimpleValue(info, params, prepared);
  }

  /**
   * Without a table entry the value is treated as a string. A string value is always quoted, with
   * single quotes doubled by unescapeString, so O'Neil becomes 'O''Neil'. A typed value stays bare
   * only if it looks like a number or true/false, so 42 or 1e5 stay as written and abc becomes
   * 'abc'.
   */
  protected String parseSimpleValue(SymbolInfo info, List params, boolean prepared)
    throws IOException, UamsIllegalArgumentException
  {
    String result   = m_lexer.sval;
    int    type     = SymbolTable.STR_TYPE;

    // Set the type, if info != null and type is defined
    if (info != null)
      type = info.getType();

    // the value needs to be put inside quotes if it is string type
    switch (type)
    {
      case SymbolTable.STR_TYPE:
        result = "'" + unescapeString(result) + "'";
        break;
      default:
        // anything but a plain literal is quoted so it cannot alter the statement
        if (!result.matches("[+\\-]?[0-9.]+([eE][+\\-]?[0-9]+)?|(?i:true|false)"))
          result = "'" + unescapeString(result) + "'";
        break;
    }
    return result;
  }

  /**
   * Converts sval to the Java type named by the entry, appends it to params, and returns "?". A
   * value that does not parse for a numeric type, e.g. abc for an integer attribute, is reported
   * as an illegal value. info is non-null whenever a numeric case runs, because without an entry
   * the type stays STR_TYPE, so the catch can use its name.
   */
  protected String parsePreparedValue(SymbolInfo info, List params, boolean prepared)
    throws IOException, UamsIllegalArgumentException
  {
    String result   = null;
    String sval     = m_lexer.sval;
    int    type     = SymbolTable.STR_TYPE;

    result = "?";

    // Set the type, if info != null and type is defined
    if (info != null)
      type = info.getType();

    try
    {
      switch (type)
      {
        case SymbolTable.BOOL_TYPE:
          params.add(new Boolean(sval));
          break;
        case SymbolTable.INT_TYPE:
          params.add(new Integer(sval));
          break;
        case SymbolTable.SHORT_TYPE:
          params.add(new Short(sval));
          break;
        case SymbolTable.LONG_TYPE:
          params.add(new Long(sval));
          break;
        case SymbolTable.CHAR_TYPE:
          params.add(new Character(sval.trim().charAt(0)));
          break;
        case SymbolTable.BYTE_TYPE:
          params.add(new Byte(sval));
          break;
        case SymbolTable.FLOAT_TYPE:
          params.add(new Float(sval));
          break;
        case SymbolTable.DOUBLE_TYPE:
          params.add(new Double(sval));
          break;
        case SymbolTable.STR_TYPE:
          // unescapeString doubles quotes for inline SQL, and replacing each pair with one quote
          // undoes that. The parameter therefore keeps the decoded text, e.g. O'Neil goes to
          // O''Neil and back to O'Neil.
          params.add(unescapeString(sval).replaceAll("''", "'"));
          break;
        default:
          throw new UamsIllegalArgumentException("Illegal type for " + info.getName());
      }
    }
    catch(NumberFormatException ex)
    {
      throw new UamsIllegalArgumentException("Illegal value for type of " + info.getName());
    }

    return result;
  }

  protected String parseGreater(SymbolInfo info, List params, boolean prepared)
    throws IOException, UamsIllegalArgumentException
  {
    // Consumes the value token, whatever its kind, and formats the text it leaves in sval.
    m_lexer.nextToken();

    return STR_GREATER + parseValue(info, params, prepared);
  }

  protected String parseLess(SymbolInfo info, List params, boolean prepared)
    throws IOException, UamsIllegalArgumentException
  {
    // The next token is a value of the attribute
    m_lexer.nextToken();

    return STR_LESS + parseValue(info, params, prepared);
  }

  /**
   * A word containing '*' becomes a LIKE pattern with each '*' turned into '%', so "(cn=Jo*)"
   * gives "cn LIKE 'Jo%'" and "(cn=*ab)" gives "cn LIKE '%ab'". The rewritten text is stored back
   * into m_lexer.sval because parseValue reads the value from there.
   */
  protected String parseEqual(SymbolInfo info, List params, boolean prepared)
    throws IOException, UamsIllegalArgumentException
  {
    String result = new String();
    int tok = m_lexer.nextToken();

    switch(tok)
    {
      case FilterLexer.TOK_NUMBER:
        result = STR_EQUAL + parseValue(info, params, prepared);
        break;

      case FilterLexer.TOK_FLOAT:
        result = STR_EQUAL + parseValue(info, params, prepared);
        break;

      case FilterLexer.TOK_WORD:
        String sval = m_lexer.sval.replace('*', '%');
        if (sval.compareTo(m_lexer.sval) == 0)
        {
          result = STR_EQUAL + parseValue(info, params, prepared);
        }
        else
        {
          m_lexer.sval = sval;
          result = STR_LIKE + parseValue(info, params, prepared);
        }
        break;

      default:
        throw new UamsIllegalArgumentException("Illegal filter");
    }

    return result;
  }

  protected String unescapeString(String str)
  {
    if ( (str == null) || (str.trim().equals("")) )
      return str;

    StringBuffer buff = new StringBuffer();

    boolean isScan = true;
    boolean isChar = false;
    int     cnt    = 0;
    int     len    = str.length();

    while (isScan)
    {
      if (cnt < len)
      {
        // cnt < len-5 ensures that all six characters of an escape lie within the string.
        if ( (str.charAt(cnt) == '\\') && (cnt < len-5) && (str.charAt(cnt+1) == 'u') )
        {
          try
          {
            int num = Integer.parseInt(str.substring(cnt+2,cnt+6).toString(), 16);
            cnt += 6;
            buff.append((char)num);
            if ((char)num == '\'')
              buff.append((char)num);
            isChar = true;
          }
          catch (NumberFormatException ex)
          {
            buff.append(str.charAt(cnt));
            if (str.charAt(cnt) == '\'')
              buff.append(str.charAt(cnt));
            cnt++;
          }
        }
        else
        {
          buff.append(str.charAt(cnt));
          if (str.charAt(cnt) == '\'')
            buff.append(str.charAt(cnt));
          cnt++;
        }
      }
      else
      {
        isScan = false;
      }
    }

    return buff.toString();
  }

  public static void main(String[] args)
    throws Exception
  {
    Thread.sleep(10*1000); // sleep 10 seconds
    HashSymbolTable symTab = new HashSymbolTable("sid:UAMS_SID:String, uid:UAMS_UID:String, idle:IDLE:integer, expiration:EXPR:long");
    SQLFilterParser sqlfp = new SQLFilterParser(symTab);
    String str = "(expiration <= 1234567890)";
    String result = sqlfp.convert(str);

    System.out.println("parsed: " + result);
  }
}
