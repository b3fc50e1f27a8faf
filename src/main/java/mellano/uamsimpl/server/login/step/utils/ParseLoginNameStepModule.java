package mellano.uamsimpl.server.login.step.utils;

import mellano.uams.login.UamsLoginContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.StepLoginContext;

/**
 * This is an utility Step Server that will remove a delimiter on the 
 * login name, keeping only the part after the last delimiter.
 *
 */
public class ParseLoginNameStepModule
    extends mellano.uamsimpl.shared.login.step.AbstractStepModule {
  
  /**
   * Property of delimiter used.
   */
  public static final String PN_USER_NAME_DELIMITER = "user.name.delimiter";
  
  /**
   * The delimiter used to separate the username.
   */
  protected String delim;

  /**
   * @see mellano.uams.module.UamsModule#introduce()
   * @return the module introduction.
   */
  public mellano.uams.module.UamsModuleDescriptor introduce() {
    // No descriptor is supplied by this module.
    return null;
  }

  /**
   * @see mellano.uams.module.UamsModule#init(
   *    mellano.uams.module.UamsModuleManagmentContext,
   *    mellano.uams.module.UamsConfigProperties)
   * @param mmc the management context.
   * @param config the configuration properties.
   * @throws mellano.uams.UamsOperationException if initialization fails.
   */
  public void init(mellano.uams.module.UamsModuleManagmentContext mmc,
                      mellano.uams.module.UamsConfigProperties config)
     throws mellano.uams.UamsOperationException {
    super.init(mmc, config);
    // Read parameters
    delim = config.getString(
        PN_USER_NAME_DELIMITER, 
        null);
    
    // Validate
    if (delim == null || delim.trim().length() == 0) {
      // A blank or whitespace-only delimiter is rejected here, so login() can rely on delim being
      // non-empty.
      throw new mellano.uams.UamsConfigurationException(
          "User Name delimiter not defined: "+PN_USER_NAME_DELIMITER);
    }
  }

  /**
   * Inner class that implements the service. 
   */
  protected class ParseLoginNameStep extends AbstractStep {

    /**
     * Strips the login name up to and including the last delimiter.
     * @param context the step login context.
     * @param data the login information.
     * @return the login SP response.
     */
    public mellano.uams.login.UamsLoginSPResponse login(
        StepLoginContext context, mellano.uams.login.UamsLoginInputData data) {
      String name = null;
      name = data.getName();

      // Blank names fail before parsing, so lastIndexOf never runs on a null name.
      if (name == null || name.trim().equals("")) {
         return new SPResponse(setStatus(context, UamsLoginContext.FAILURE),
                new mellano.uams.UamsVerificationException(
                   "User name was not supplied."));
      }

      // Only the text after the last occurrence is kept: with delimiter "\" the name "a\b\jdoe"
      // becomes "jdoe".
      int delEndPos = name.lastIndexOf(delim);
      
      // A name without the delimiter (-1) skips both branches and is passed on unchanged.
      if ((delEndPos > -1) && (delEndPos + delim.length() < name.length())){
        name = name.substring(delEndPos + delim.length());
      } else if ((delEndPos > -1) && (delEndPos + delim.length() == name.length())) {
        // A delimiter at the end of the name would leave an empty name, so the step fails instead
        // of passing one on.
        return new SPResponse(setStatus(context, UamsLoginContext.FAILURE),
            new mellano.uams.UamsVerificationException(
               "After delimiter removed User name's length is zero:" + name));
      }
      
      // Set the name to be used in later plugins.
      data.setName(name);
      
      setStatus(context, UamsLoginContext.COMPLETE);
      return new SPResponse(context, null);
    }
  }
  
 /**
  * Creates the step service.
  * @return a service instance.
  */
  protected mellano.uams.UamsService createService() {
    return new ParseLoginNameStep();
  }


  /**
   * Terminates this module.
   */
  public void terminate() throws mellano.uams.UamsOperationException {
    super.terminate();
  }
}
