/*
 * Turns each configured log field, a name plus a type string, into an ElffEntryInfo for the shared
 * LogStorageConfig logic. A type string that cannot be parsed stops configuration with an
 * exception.
 */
package mellano.uamsimpl.server.log.file.elff;

import mellano.uams.UamsConfigurationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.server.log.LogRecordFieldInfo;
import mellano.uamsimpl.server.log.LogStorageConfig;

public class ElffLogStorageConfig extends LogStorageConfig {
	public ElffLogStorageConfig(UamsConfigProperties p_cfg) throws UamsConfigurationException {
		super(p_cfg);
	}
	
	/**
	 * Creating array of requested size
	 */
	public LogRecordFieldInfo[] createFieldInfoArray(int size) throws UamsConfigurationException {
		// The array's runtime type is ElffEntryInfo[], so storing any other LogRecordFieldInfo
		// subclass in it throws ArrayStoreException.
		return new ElffEntryInfo[size];
	}
	
	/**
	 * Creating new field info basing on inputs from configuration
	 */
	public LogRecordFieldInfo newFieldInfo(String name, String typeStr) throws UamsConfigurationException {
	    int type = ElffEntryInfo.strToType(typeStr);
		// A result of -1 is treated as an unrecognised type and rejected.
		if (type == -1)
			throw new UamsConfigurationException("Unexpected ELFF type: " + typeStr);
		return new ElffEntryInfo(name, type); 
	}	
}
