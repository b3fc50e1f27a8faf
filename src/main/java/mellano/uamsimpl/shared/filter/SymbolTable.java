/*
 * Maps an attribute name from a filter to the name and value type used in the target query.
 * getInfo returns null when the attribute has no entry, and the type codes tell the SQL parser how
 * to format or convert values.
 */
package mellano.uamsimpl.shared.filter;

public interface SymbolTable
{
  // Generic type

  public static final int STR_TYPE     = 1;
  public static final int INT_TYPE     = 2;
  public static final int SHORT_TYPE   = 3;
  public static final int LONG_TYPE    = 4;
  public static final int CHAR_TYPE    = 5;
  public static final int BYTE_TYPE    = 6;
  public static final int FLOAT_TYPE   = 7;
  public static final int DOUBLE_TYPE  = 8;
  public static final int BOOL_TYPE    = 9;

  // Get Information
  public SymbolInfo getInfo(String attrKey);
}
