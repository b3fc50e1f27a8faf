/*
 * Describes one column of an ELFF log record: a field name and one of nine value types. The file
 * writer uses the type to choose how each value is formatted.
 */
package mellano.uamsimpl.server.log.file.elff;

import mellano.uamsimpl.server.log.LogRecordFieldInfo;

public class ElffEntryInfo extends LogRecordFieldInfo {

    public static final int    INTEGER   = 1;
    public static final int    FIXED     = 2;
    public static final int    URI       = 3;
    public static final int    DATE      = 4;
    public static final int    TIME      = 5;
    public static final int    STRING    = 6;
    public static final int    TEXT      = 7;
    public static final int    NAME      = 8;
    public static final int    ADDRESS   = 9;
    
    public ElffEntryInfo(String name, int type) {
	super(name,type);
    }

    /**
     * Case-insensitive lookup: "date" gives DATE (4), while unknown names and null give -1.
     */
    public static final int strToType(String type) {
        if ("INTEGER".equalsIgnoreCase(type)) return INTEGER;
        if ("FIXED".equalsIgnoreCase(type)) return FIXED;
        if ("URI".equalsIgnoreCase(type)) return URI;
        if ("DATE".equalsIgnoreCase(type)) return DATE;
        if ("TIME".equalsIgnoreCase(type)) return TIME;
        if ("STRING".equalsIgnoreCase(type)) return STRING;
        if ("TEXT".equalsIgnoreCase(type)) return TEXT;
        if ("NAME".equalsIgnoreCase(type)) return NAME;        
        if ("ADDRESS".equalsIgnoreCase(type)) return ADDRESS;        
        return -1;
    }
        
}
