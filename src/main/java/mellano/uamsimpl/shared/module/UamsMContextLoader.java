package mellano.uamsimpl.shared.module;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;

import java.util.Vector;

/** Module configurations loader known by 
*   UAMS System Startup module.
*   
* @see UamsAbstractModule
* 
*/
public interface UamsMContextLoader extends UamsService {
  
  /** Returns system modules configurations.
  * Returns
  * Vector of <i>UamsModuleContext</i>
  * @see UamsModuleContext
  */
   public Vector getModuleCofigurations()
     throws UamsOperationException;
     
   
  /** Sets system modules configurations.
  * @param confs list of modules configurations.
  */
   public void setModuleConfigurations(Vector confs)
     throws UamsOperationException;
}
