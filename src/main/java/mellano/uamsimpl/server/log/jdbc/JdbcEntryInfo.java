/*
 * Defines integer codes for JDBC log column types and parses configuration type names into them.
 * JdbcLogStorageConfig uses the parser when building field lists. JdbcWriter switches on the
 * stored code to choose how each value is bound.
 */
package mellano.uamsimpl.server.log.jdbc;

import mellano.uamsimpl.server.log.LogRecordFieldInfo;

/**
 * Representing single JDBC entry
 *
 */
public class JdbcEntryInfo extends LogRecordFieldInfo {
   	/**
   	 * Codes run from 1 to 17, so -1 stays free to mean an unknown type.
   	 */
   	public final static int ASCII_STREAM    = 1;
   	public final static int BIG_DECIMAL     = 2;
   	public final static int BINARY_STREAM   = 3;
   	public final static int BOOLEAN         = 4;
   	public final static int BYTE            = 5;
   	public final static int BYTES           = 6;
   	public final static int DATE            = 7;
   	public final static int DOUBLE          = 8;
   	public final static int FLOAT           = 9;
   	public final static int INT             = 10;
   	public final static int LONG            = 11;
   	public final static int OBJECT          = 12;
   	public final static int SHORT           = 13;
   	public final static int STRING          = 14;
   	public final static int TIME            = 15;
   	public final static int TIMESTAMP       = 16;
   	public final static int UNICODE_STREAM  = 17;
    
   public JdbcEntryInfo(String p_name, int p_type) {
		super(p_name, p_type);
    }
   
   /**
    * Matching ignores case, so "timestamp" and "TIMESTAMP" both give 16. A null argument matches
    * nothing, since equalsIgnoreCase(null) is false, and falls through to -1. The order of the
    * checks does not affect results, because every name is distinct.
    */
   public final static int strToType(String p_type) {
       if("ASCII_STREAM".equalsIgnoreCase(p_type)) return ASCII_STREAM;
       if("BIG_DECIMAL".equalsIgnoreCase(p_type)) return BIG_DECIMAL;
       if("BINARY_STREAM".equalsIgnoreCase(p_type)) return BINARY_STREAM;
       if("BOOLEAN".equalsIgnoreCase(p_type)) return BOOLEAN;
       if("BYTE".equalsIgnoreCase(p_type)) return BYTE;
       if("BYTES".equalsIgnoreCase(p_type)) return BYTES;
       if("DATE".equalsIgnoreCase(p_type)) return DATE;
       if("DOUBLE".equalsIgnoreCase(p_type)) return DOUBLE;
       if("STRING".equalsIgnoreCase(p_type)) return STRING;
       if("FLOAT".equalsIgnoreCase(p_type)) return FLOAT;
       if("INT".equalsIgnoreCase(p_type)) return INT;
       if("LONG".equalsIgnoreCase(p_type)) return LONG;
       if("OBJECT".equalsIgnoreCase(p_type)) return OBJECT;
       if("SHORT".equalsIgnoreCase(p_type)) return SHORT;
       if("TIME".equalsIgnoreCase(p_type)) return TIME;
       if("TIMESTAMP".equalsIgnoreCase(p_type)) return TIMESTAMP;
       if("UNICODE_STREAM".equalsIgnoreCase(p_type)) return UNICODE_STREAM;
       // JdbcLogStorageConfig checks for this -1 and turns it into a configuration error.
       return -1;
   }
}
