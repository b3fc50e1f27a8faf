/*
 * Remote EJB view for adding, removing, reading and updating a single user or role object, and for
 * listing objects of one kind. Each call can fail with a RemoteException from the transport as
 * well as with the UAMS exceptions.
 */
package mellano.uamsimpl.server.ejb.admin;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsVerificationException;

/**
 * Remote interface for Enterprise Bean: ObjectManager
 */
public interface ObjectManager extends javax.ejb.EJBObject {
	/**
	 * Matched case-insensitively against the objtype argument of getObjects to list users.
	 */
	public static final String USER_DIR = "user";
	/**
	 * Matched case-insensitively against objtype in getObjects to list roles.
	 */
	public static final String ROLE_DIR = "role";
	public void addObject(UamsObject obj) throws java.rmi.RemoteException, UamsDuplicationException, UamsVerificationException, UamsException;
	public void removeObject(UamsObject obj) throws java.rmi.RemoteException, UamsNotFoundException, UamsException;
	public UamsObject getObject(UamsObject obj) throws java.rmi.RemoteException, UamsNotFoundException, UamsException;
	public void setObject(UamsObject obj) throws java.rmi.RemoteException, UamsNotFoundException, UamsVerificationException, UamsException;
	public UamsEnumeration getObjects(String objtype, String filter, long limit) throws java.rmi.RemoteException, UamsException;
}
