package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * Components which needs to be notified late or in not conventional way when Uams Server is starting
 * need to implement this interface..
 * The <code>init</code> method will be called when AppProcess(Server) is initialized. 
 * The components will be called in undefined order. The components which needs 
 * some ordering needs to be bootstrap by module mechanism.
 *
 */
public interface  UamsInitializable {
	

	/**
	 * Called when the server process is initialized, in no set order among implementations, so
	 * none may rely on another having run. Failures are reported as UamsOperationException.
	 */
	public void init(UamsModuleManagmentContext mgmtContext,  UamsConfigProperties  configuration ) throws UamsOperationException; 

}
