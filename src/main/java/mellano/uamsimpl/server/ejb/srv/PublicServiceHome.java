package mellano.uamsimpl.server.ejb.srv;

/**
 * Home interface for Enterprise Bean: PublicService
 */
public interface PublicServiceHome extends javax.ejb.EJBHome {
	/**
	 * Creates a default instance of Session Bean: PublicService
	 */
	public PublicService create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
