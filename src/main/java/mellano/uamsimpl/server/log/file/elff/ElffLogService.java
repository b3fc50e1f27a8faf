/*
 * Self-configuring ELFF log service that reads system properties under the log.file.elff prefix.
 * When a property is absent it uses the current directory, base name uams, extension log and a
 * limit of 1024 KB. Its fixed twelve-column layout in si is given to the file writer, and the
 * formatter factory is built from the prefix alone. A failure during construction is only printed,
 * and then init is never called.
 */
package mellano.uamsimpl.server.log.file.elff;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.log.LogFormatterFactoryImpl;
import mellano.uamsimpl.server.log.WriterLogService;

public class ElffLogService extends WriterLogService {

    private static final String BASE_NAME = "log.file.elff";
    public static final String PN_AUDIT_DIR_NAME         =  BASE_NAME + ".dir.name";
    public static final String PN_AUDIT_FILE_NAME        = BASE_NAME + ".file.name";
    public static final String PN_AUDIT_FILE_EXT         = BASE_NAME + ".file.extension";
    public static final String PN_AUDIT_FILE_MAX_SIZE    = BASE_NAME + ".file.maxSize";

    public static final String  DEFAULT_AUDIT_DIR_NAME   = "."; // current directory
    public static final String  DEFAULT_AUDIT_FILE_NAME  = "uams";
    public static final String  DEFAULT_AUDIT_FILE_EXT   = "log";
    public static final int     DEFAULT_AUDIT_FILE_MAX_SIZE = 1024;
    /**
     * Instance initializers run before the constructor body, so si is set before it is passed to
     * the writer.
     */
    ElffEntryInfo[] si = {
	    new ElffEntryInfo("date",ElffEntryInfo.DATE),
	    new ElffEntryInfo("time",ElffEntryInfo.TIME),
        new ElffEntryInfo("s-bundle",ElffEntryInfo.TEXT),
	    new ElffEntryInfo("s-eventid",ElffEntryInfo.INTEGER),
	    new ElffEntryInfo("s-severity",ElffEntryInfo.INTEGER), 
	    new ElffEntryInfo("s-facility",ElffEntryInfo.INTEGER),
	    new ElffEntryInfo("s-host",ElffEntryInfo.NAME),
	    new ElffEntryInfo("s-process",ElffEntryInfo.TEXT),
        new ElffEntryInfo("s-system",ElffEntryInfo.TEXT),
	    new ElffEntryInfo("c-uid",ElffEntryInfo.STRING),
	    new ElffEntryInfo("cs-user",ElffEntryInfo.STRING),
	    new ElffEntryInfo("cs-data",ElffEntryInfo.STRING)
    };


	public ElffLogService () {
		String dirName, fileName, ext;
		long maxSize;
	    try {
	        dirName = UamsSystem.getProperty(PN_AUDIT_DIR_NAME, DEFAULT_AUDIT_DIR_NAME);
            fileName = UamsSystem.getProperty(PN_AUDIT_FILE_NAME, DEFAULT_AUDIT_FILE_NAME);
            ext = UamsSystem.getProperty(PN_AUDIT_FILE_EXT, DEFAULT_AUDIT_FILE_EXT);
            // The property is in kilobytes: 2 gives a limit of 2048 characters.
            maxSize = ((long)UamsSystem.getPropertyInt(PN_AUDIT_FILE_MAX_SIZE, DEFAULT_AUDIT_FILE_MAX_SIZE)) * 1024;
            
		    init(new ElffFileWriter(dirName, fileName, maxSize, ext, si), 
                 new LogFormatterFactoryImpl(BASE_NAME), null);

		}
		catch (Exception e){
		    e.printStackTrace();
		}	
	}
}
