/*
 * Base for converters that rewrite an LDAP filter string, holding the symbol table that subclasses
 * use to map attribute names.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsIllegalArgumentException;

public abstract class FilterParser
{
  protected SymbolTable  m_SymTable;

  public FilterParser(SymbolTable symTable)
  {
    m_SymTable = symTable;
  }

  public abstract String convert(String ldapFilter)
    throws UamsIllegalArgumentException;
}
