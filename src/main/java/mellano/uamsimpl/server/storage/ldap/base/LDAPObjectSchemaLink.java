/*
 * Stores, reads, updates, removes and lists one kind of UAMS object in LDAP; the manager calls the
 * two-pool init on each session open, before any other method.
 */
package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;

public interface LDAPObjectSchemaLink {

	public void   addObject(UamsObject user)   throws UamsException;
	public void   removeObject(String name)               throws UamsException;
	public Object getObject(String name)                throws UamsException;
	public void   setObject(UamsObject user)   throws UamsException;
	/**
	 * The manager always passes a limit clamped to 1 through 512.
	 */
	public UamsEnumeration enumObjects(String filter, long limit) throws UamsException;
		
	// initialize with connection pools.
    public void init(LDAPConnectionPool mainPool);
    public void init(LDAPConnectionPool readPool, LDAPConnectionPool writePool);
	
}
