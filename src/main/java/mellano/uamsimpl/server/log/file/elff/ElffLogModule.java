/*
 * Module that sets up an ELFF file log service from its properties: directory, base file name,
 * extension, size limit in kilobytes, and the storage field layout. init builds the file writer
 * and the formatter factory from the same storage config, so the writer's columns line up with the
 * formatter's positions, and installs both with no filter. The service is exposed through
 * getService. On any failure it is set to null and init throws UamsOperationException.
 */
package mellano.uamsimpl.server.log.file.elff;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.log.LogFormatterFactoryImpl;
import mellano.uamsimpl.server.log.LogStorageConfig;
import mellano.uamsimpl.server.log.WriterLogService;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;

public class ElffLogModule extends UamsAbstractModule implements UamsModule {

    public static final String PN_AUDIT_DIR_NAME         =  "dir.name";
    public static final String PN_AUDIT_FILE_NAME        = "file.name";
    public static final String PN_AUDIT_FILE_EXT         = "file.extension";
    public static final String PN_AUDIT_FILE_MAX_SIZE    = "file.maxSize";


    protected UamsEnvironmentLoader env = null;
    public static final String  DEFAULT_AUDIT_DIR_NAME   = "mellano.system.home";
    /**
     * In kilobytes; init multiplies by 1024, so the default limit is 1048576 characters.
     */
    public static final int     DEFAULT_AUDIT_FILE_MAX_SIZE = 1024;
    
    protected ElffLogService service = null;

    public UamsModuleDescriptor introduce() {
        return null;
    }

    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
	service = new ElffLogService();
	String dirName, fileName, ext;
	long maxSize;
	try {
	    dirName = props.getString(PN_AUDIT_DIR_NAME, null);
	    if (dirName == null) {
		// Without dir.name, the directory comes from the environment's mellano.system.home, with a
		// trailing separator added. An empty value stays empty.
		env = (UamsEnvironmentLoader)ctx.lookup("system.properties");
		dirName = env.getProperty(DEFAULT_AUDIT_DIR_NAME, "");
                if(!(dirName.equals("") || dirName.endsWith("/") || dirName.endsWith("\\"))) {
                    dirName = dirName + "/";
		}
	    }

	    fileName = props.getString(PN_AUDIT_FILE_NAME, null);
	    // File name and extension have no default; if either is missing, init fails.
	    if (fileName == null) throw new UamsOperationException("Not configured: "+PN_AUDIT_FILE_NAME);

	    ext =  props.getString(PN_AUDIT_FILE_EXT, null);
	    if (ext == null) throw new UamsOperationException("Not configured: "+PN_AUDIT_FILE_EXT);

	    // Example: file.maxSize 512 gives 524288. The multiplication is done in long, so large
	    // settings do not overflow int.
	    maxSize = ((long)props.getInt(PN_AUDIT_FILE_MAX_SIZE, DEFAULT_AUDIT_FILE_MAX_SIZE)) * 1024;

            // getStorageFields must return an array whose runtime type is ElffEntryInfo[], or the
            // cast below fails.
            LogStorageConfig storageConfig = new ElffLogStorageConfig(props);

	    // Creating the writer opens the first log file, so file-system errors show up here.
	    service.init(new ElffFileWriter(dirName, fileName, maxSize, ext, (ElffEntryInfo[])storageConfig.getStorageFields()), 
			   new LogFormatterFactoryImpl("ELFF", storageConfig.getPosToAttrMap()), null);

	}
	catch (Exception e){
	    // Errors are printed and rethrown, so init fails when no writer was set.
	    e.printStackTrace();
	    service = null;
	    // Operation exceptions are rethrown as they are; other exceptions are wrapped using their
	    // toString.
	    if (e instanceof UamsOperationException) throw (UamsOperationException)e;
	    throw new UamsOperationException(e.toString());
	}
    }

    public void terminate() throws UamsOperationException {
        service = null;
    }

    public UamsService getService() {
        return service;
    }

	/**
	 * This inner subclass is the type that init creates and that the field holds, not the
	 * top-level ElffLogService in this package.
	 */
	public class ElffLogService extends WriterLogService {}
}
