package mellano.uamsimpl.server.obj.startup;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.UamsConfigProperties;

/**
 * Interface used by UamsStartupModule to execute callback's on startup.
 */
public interface UamsStartupCallback
{
   /**
    * Called on Callback startup by UamsStartupModule.
    *
    * @param services providing access to registered services.
    * @param props Configuration properties used by this callback.
    *
    * @exception UamsSecurityException Thrown if an illegal action was performed.
    * @exception UamsOperationException Thrown if any other error occured.
    */
   public void onStartup(UamsProperties services, UamsConfigProperties props)
      throws UamsSecurityException, UamsOperationException;
}
