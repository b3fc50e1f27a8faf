package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsConfigurationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.server.log.LogRecordFieldInfo;
import mellano.uamsimpl.server.log.LogStorageConfig;

public class JdbcLogStorageConfig extends LogStorageConfig {
	public JdbcLogStorageConfig(UamsConfigProperties p_cfg) throws UamsConfigurationException{
		super(p_cfg);
	}

	/**
	 * Creating array of requested size
	 * @param size
	 * @return Array of objects occupying part of LogRecordFieldInfo hierarchy
	 */
	public LogRecordFieldInfo[] createFieldInfoArray(int size) throws UamsConfigurationException {
		// The runtime type matters, because JdbcLogModule casts the storage field array to
		// JdbcEntryInfo[].
		return new JdbcEntryInfo[size];
	}
	
	/**
	 * Creating new field info basing on inputs from configuration
	 * @param name
	 * @param typeStr
	 * @return Object occupying part of LogRecordFieldInfo hierarchy
	 */
	public LogRecordFieldInfo newFieldInfo(String name, String typeStr) throws UamsConfigurationException{
		// The -1 sentinel from strToType is turned into a configuration error, so every field
		// built carries a known JDBC type code.
		int type = JdbcEntryInfo.strToType(typeStr);
		if (type == -1)
			throw new UamsConfigurationException("Unexpected Jdbc type: "
						+typeStr);
		return new JdbcEntryInfo(name, type);
	}
}
