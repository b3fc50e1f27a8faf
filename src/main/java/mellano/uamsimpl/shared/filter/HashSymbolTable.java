/*
 * Builds an attribute-mapping table from a text description and answers lookups by LDAP attribute
 * name. The constructor parses the description once into a Hashtable, and getType turns each
 * entry's type name into a SymbolTable type code. getInfo is then a case-insensitive read of that
 * table.
 */
package mellano.uamsimpl.shared.filter;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class HashSymbolTable implements SymbolTable
{
  /**
   * Entries are separated by ';' and the three fields of an entry by ':'.
   */
  public static final String TOKENS_DELIMITER = ";";
  public static final String NAMES_DELIMITER  = ":";

  /**
   * Keys are upper-cased LDAP names and values are SymbolInfo objects. The table stays null when
   * the constructor gets a null or blank string.
   */
  protected Hashtable  m_SymTab = null;

  /**
   * For "idle:IDLE:integer; uid:UAMS_UID:String" it stores IDLE mapped to (IDLE, INT_TYPE) and UID
   * mapped to (UAMS_UID, STR_TYPE). An entry with only one or two fields is skipped, fields past
   * the third are ignored, and a repeated name replaces the earlier entry.
   */
  public HashSymbolTable(String stringRep)
  {
    // ldapName1:mappedName1:type1; ldapName2:mappedName2:type2; etc..

    if ( (stringRep != null) && (!stringRep.trim().equals("")) )
    {
      m_SymTab = new Hashtable();

      // Tokenize the input string
      StringTokenizer outerst = new StringTokenizer(stringRep, TOKENS_DELIMITER);
      SymbolInfo      info    = null;
      boolean         added   = false;

      do
      {
        added = false;

        // Tokenize the inner string
        StringTokenizer innerst = new StringTokenizer(outerst.nextToken(), NAMES_DELIMITER, false);
        info = null;

        // Get the ldap name
        String ldapName = innerst.nextToken().trim().toUpperCase();

        // Get the mapped name and its type
        try
        {
          String mapName = innerst.nextToken().trim();
          String type = innerst.nextToken().trim();

          info = new SymbolInfo(mapName, getType(type));
          added = true;
        }
        catch (NoSuchElementException e)
        {
          // Skip pairs which cant be tokenized
        }

        // Insert to symbol table
        try
        {
          if (added)
            m_SymTab.put(ldapName, info);
        }
        catch (NullPointerException e)
        {
          // Skip pairs with no value
        }
      }
      while (outerst.hasMoreTokens());
    }
    else
    {
      m_SymTab = null;
    }

    return;
  }

  /**
   * Lookup is case-insensitive because both the stored keys and attrKey are upper-cased. It
   * returns null for an unknown name or an empty table.
   */
  public SymbolInfo getInfo(String attrKey)
  {
    SymbolInfo result = null;

    if (m_SymTab != null)
      result = (SymbolInfo) m_SymTab.get(attrKey.toUpperCase());

    return result;
  }

  /**
   * Type names are matched case-insensitively. INT/INTEGER and BOOL/BOOLEAN are synonyms, and any
   * other name, e.g. "varchar", falls back to STR_TYPE.
   */
  protected int getType(String typeName)
  {
    int    retType = -1;
    String tmpType = typeName.toUpperCase();

    if      (tmpType.compareTo("INTEGER") == 0)
      retType = INT_TYPE;
    else if (tmpType.compareTo("INT") == 0)
      retType = INT_TYPE;
    else if (tmpType.compareTo("LONG") == 0)
      retType = LONG_TYPE;
    else if (tmpType.compareTo("SHORT") == 0)
      retType = SHORT_TYPE;
    else if (tmpType.compareTo("CHAR") == 0)
      retType = CHAR_TYPE;
    else if (tmpType.compareTo("BYTE") == 0)
      retType = BYTE_TYPE;
    else if (tmpType.compareTo("FLOAT") == 0)
      retType = FLOAT_TYPE;
    else if (tmpType.compareTo("DOUBLE") == 0)
      retType = DOUBLE_TYPE;
    else if (tmpType.compareTo("BOOLEAN") == 0)
      retType = BOOL_TYPE;
    else if (tmpType.compareTo("BOOL") == 0)
      retType = BOOL_TYPE;
    else
      retType = STR_TYPE;

    return retType;
  }
}
