/*
 * Rewrites an LDAP filter in LDAP syntax, replacing attribute names by the names mapped in the
 * symbol table. convert runs a FilterLexer over the input and concatenates the text of every
 * token, calling mapAttr only for a word that directly follows '('. Blanks between tokens are
 * dropped, so "(cn = x)" comes out as "(cn=x)" when cn has no mapping.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;

import java.io.IOException;
import java.io.StringReader;

public class LDAPFilterParser extends FilterParser
{
  /**
   * Accumulates the output of the current convert call and is reset to empty at the start of each
   * call that gets non-blank input.
   */
  protected String   m_filter = null;

  public LDAPFilterParser(SymbolTable symTable)
  {
    super(symTable);
  }

  public String convert(String ldapFilter)
    throws UamsIllegalArgumentException
  {
    // Null or blank input returns null without lexing.
    if ( (ldapFilter != null) && (!ldapFilter.trim().equals("")) )
    {
      m_filter = "";
      FilterLexer lexer = new FilterLexer(new StringReader(ldapFilter));
      try
      {
        int lastTok = lexer.TOK_EOF;
        for (int tok = lexer.nextToken(); tok != lexer.TOK_EOF; tok = lexer.nextToken())
        {
          // With cn mapped to COMMON_NAME and sn unmapped, "(&(cn=a)(sn=b))" becomes
          // "(&(COMMON_NAME=a)(sn=b))". The word "a" follows '=', not '(', so it is copied as is.
          if ( (tok == lexer.TOK_WORD) && (lastTok == lexer.TOK_LPAREN) )
            m_filter = m_filter + mapAttr(lexer.sval);
          else
            m_filter = m_filter + lexer.sval;

          if (tok == lexer.TOK_LPAREN)
            lastTok = lexer.TOK_LPAREN;
          else
            lastTok = tok;
        }
      }
      catch (IOException e)
      {
        throw new UamsIllegalArgumentException(
          UamsException.getNestedMessage(null, e)
        );
      }
    }
    else
    {
      return null;
    }

    return m_filter;
  }

  /**
   * Returns the name unchanged when there is no table or no entry for it.
   */
  protected String mapAttr(String attrKey)
  {
    String result  = attrKey;
    SymbolInfo info = null;

    if (m_SymTable == null)
      return result;

    if ( (info = m_SymTable.getInfo(attrKey)) != null )
      result = info.getName();

    return result;
  }
}
