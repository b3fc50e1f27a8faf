/*
 * Declares a service that reads and writes string properties by key, where each call also takes a
 * caller object. It offers single-key get, set and remove, where get takes a default string. It
 * also has bulk operations that read, add or remove entries as a Hashtable.
 */
package mellano.uamsimpl.shared.service.config;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

import java.util.Hashtable;

public interface UamsLocalPropertiesManager extends UamsService {
	
	public String get(Object caller, String key, String defaults) 
		throws UamsSecurityException,UamsOperationException;
	
	public void remove(Object caller, String key)
				throws UamsSecurityException,UamsIllegalArgumentException,
				UamsOperationException;

	
	public void set(Object caller, String key, String val)
				throws UamsSecurityException,UamsIllegalArgumentException,
				UamsOperationException;
	
	public Hashtable getEntries(Object caller)
			throws UamsSecurityException,UamsOperationException;
	
	/**
	 * The entries are passed as a raw Hashtable, so the interface itself puts no type limit on
	 * keys or values.
	 */
	public void putAll(Object caller, Hashtable entries)
			throws UamsSecurityException,UamsOperationException;
	
	public void removeAll(Object caller)
			throws UamsSecurityException,UamsOperationException;
}
