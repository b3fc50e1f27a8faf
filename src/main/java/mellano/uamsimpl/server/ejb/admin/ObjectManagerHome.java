package mellano.uamsimpl.server.ejb.admin;

/**
 * Home interface for Enterprise Bean: ObjectManager
 */
public interface ObjectManagerHome extends javax.ejb.EJBHome
{
	/**
	 * Takes no arguments; the bean opens its startup session in ejbCreate.
	 */
	public ObjectManager create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
