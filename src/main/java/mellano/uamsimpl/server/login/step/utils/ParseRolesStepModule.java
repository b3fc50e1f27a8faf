package mellano.uamsimpl.server.login.step.utils;

import mellano.uams.login.UamsLoginContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.StepLoginContext;

/**
 * This is an Step Server plugin will parse the Role field of the input data and 
 * find the matching role that is applicable to the application.
 * 
 *
 */
public class ParseRolesStepModule
    extends mellano.uamsimpl.shared.login.step.AbstractStepModule {
 
  /**
   * The Object Factory Property STRING
   */
  public static final String PN_OBJECT_FACTORY = "object.factory";
  
  /**
   * The role list STRING.
   */
  public static final String PN_ROLE_LISTS = "role.lists";
  
  /**
   * The roles delimiter listed in PN_ROLE_LISTS
   */
  public static final String PN_ROLES_DELIMITER = "roles.delimiter";
  
  /**
   * The Input Roles Delimiter which is supplied to UAMS with the login request.
   */
  public static final String PN_INPUT_ROLES_DELIM = "input.roles.delim";
  

  /**
   * This delimiter is used to separate the application id and the roles 
   * assigned to it in the role list.
   */
  public static final String PN_APPL_ROLE_DELIMITER = "application.role.delimiter";
    
  /**
   * The object factory looked up at initialization.
   */
  protected mellano.uams.storage.UamsObjectFactory factory = null;
  
  /**
   * Secret holder; not set by this module.
   */
  protected java.lang.Object m_secret;

  /**
   * The array of lists of roles applications.
   */
  protected String [] roleLists;

  /**
   * The maped roles per application.
   */
  protected java.util.Properties roleProperties = null;
  
  /**
   * Delimiter used to separate roles in the role array of each list.
   */
  protected String rolesDelimiter;

  /**
   * The Input Roles Delimiter which is supplied to UAMS with the login request.
   */
  protected String inputRoleDelim = null;

  /**
   * Delimiter used to separate application id and roles in the role array of 
   * each list.
   */
  protected String applRoleDelim;
  
  /**
   * @see mellano.uams.module.UamsModule#introduce()
   * @return the module introduction.
   */
  public mellano.uams.module.UamsModuleDescriptor introduce() {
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
    String opName = config.getString(PN_OBJECT_FACTORY, null);
    if (opName == null) {
      // The factory name is required; a missing value stops initialization.
      throw new mellano.uams.UamsConfigurationException(
          "Object factory is not configured: "+PN_OBJECT_FACTORY);
    }
    
    // Locate the factory.
    factory = (mellano.uams.storage.UamsObjectFactory) mmc.lookup(opName);
    
    // validate
    if (factory == null) {
      throw new mellano.uams.UamsConfigurationException(
          "Object factory was not found: "+opName);
    }
    
    // With the empty-array default, an absent role.lists leaves roleProperties empty, and every
    // login then fails at the role match.
    this.roleLists = config.getStringArray(PN_ROLE_LISTS, new String[0]);
    if (this.roleLists == null) {
      throw new mellano.uams.UamsConfigurationException(
          "Role Lists where not configured: "+PN_ROLE_LISTS);
    }

    this.rolesDelimiter = config.getString(PN_ROLES_DELIMITER, null);
    
    if (this.rolesDelimiter == null) {
      throw new mellano.uams.UamsConfigurationException(
      "Roles Delimiter was not configured: "+PN_ROLES_DELIMITER);
    }

    this.inputRoleDelim = config.getString(PN_INPUT_ROLES_DELIM, null);
    
    if (this.inputRoleDelim == null) {
      throw new mellano.uams.UamsConfigurationException(
      "Input Roles Delimiter was not configured: "+PN_INPUT_ROLES_DELIM);
    }
    
    this.applRoleDelim = config.getString(PN_APPL_ROLE_DELIMITER, null);
    if (this.applRoleDelim == null) {
        throw new mellano.uams.UamsConfigurationException(
            "Input Roles Delimiter was not configured: "+PN_APPL_ROLE_DELIMITER);
    }
      
    // Create the Role List.
    this.roleProperties = new java.util.Properties();
  
    // Run the list of applications.
    for(int loop=0; loop<this.roleLists.length; loop++) {
      // The first delimiter splits the entry, so the application id cannot contain it but the role
      // list may: with "=", "crm=admin,user" maps "crm" to "admin,user".
      int delimPosition = this.roleLists[loop].indexOf(this.applRoleDelim);
      // Position > 0 rejects an empty id, and the upper bound rejects an empty role list; either
      // case, or no delimiter at all, aborts initialization.
      if ((delimPosition > 0) && 
          ((delimPosition + this.applRoleDelim.length()) < this.roleLists[loop].length())) {
        String appIdKey     = this.roleLists[loop].substring(0, delimPosition);
        String roleListVal  = this.roleLists[loop].substring(
            delimPosition + this.applRoleDelim.length());
        // A repeated application id overwrites the earlier entry, so the last one wins.
        this.roleProperties.setProperty(appIdKey, roleListVal);
      } else {
        throw new mellano.uams.UamsConfigurationException(
        "Role List was not defined with a KEY=VALUE: "+this.roleLists[loop]);
      }
    }
  }

  /**
   * Create and execute a Parse Role Step Service instance.
   */
  protected class ParseRoleStep extends AbstractStep {

    /**
     * Matches the supplied roles against the roles of the application.
     * @param context the step login context.
     * @param data the login information.
     * @return the login SP response.
     */
    public mellano.uams.login.UamsLoginSPResponse login(
        StepLoginContext context, mellano.uams.login.UamsLoginInputData data) {
      String              applId  = null;
      java.util.Hashtable indata  = null;
      String              inRole  = null;
      java.util.Hashtable hTab    = null;
      
      indata = data.getIndata();
      if (indata == null || !(indata instanceof java.util.Hashtable)) {
        return new SPResponse(setStatus(context, UamsLoginContext.FAILURE),
               new mellano.uams.UamsVerificationException(
               "Input data was not supplied or is invalid."));
       
      }
      hTab    = indata;
      applId  = (java.lang.String)hTab.get("appId");
      if (applId == null) {
        return new SPResponse(setStatus(context, UamsLoginContext.FAILURE),
               new mellano.uams.UamsVerificationException(
               "Application Id was not supplied or key is invalid."));
      }
     
      // An unknown application id yields null here; parseAndMatchRoles then returns null and the
      // login fails as "No matching role found".
      String roleList = (String)ParseRolesStepModule.this.roleProperties.get(applId);
      
      inRole = (java.lang.String)hTab.get("role");

      // Do we have roles to verify
      if (inRole == null) {
        return new SPResponse(setStatus(context, UamsLoginContext.FAILURE),
               new mellano.uams.UamsVerificationException(
               "Role List was not supplied or application id key is invalid."));

      } 

      // Create the parser and go through the user roles.
      String foundRole = parseAndMatchRoles(roleList, inRole);
      // On success the "role" entry of the caller's input table is replaced by the single matched
      // role, so later steps see only that one.
      if (foundRole == null) {
        return new SPResponse(setStatus(context, UamsLoginContext.FAILURE),
               new mellano.uams.UamsVerificationException(
               "No matching role found. User has no role."));

      }
      
      // Replace the supplied role list with the matched role.
      hTab.put("role", foundRole);
 
      setStatus(context, UamsLoginContext.COMPLETE);
      return new SPResponse(context, null);
    }
    
    /**
     * Returns the first configured application role that the user also holds, so the configured
     * order decides priority, not the user's order. With configured "admin,user" and input
     * "user;admin" it returns "admin". Both sides are trimmed and compared case-sensitively.
     */
    private String parseAndMatchRoles(String roleList, String inRole) {
      String foundRole = null;
      String applRole  = null;
      String userRole  = null;
      
      if (roleList == null) {
        // Unknown application id: no roles to match against.
        return null;
      }

      // StringTokenizer treats each character of the delimiter string as a separator and skips
      // empty tokens, so "a,,b" yields two roles.
      java.util.StringTokenizer applTokens = 
        new java.util.StringTokenizer(roleList, rolesDelimiter);

      // Checking foundRole in both loop conditions stops the search at the first match.
      while((applTokens.hasMoreElements() && (foundRole == null))){
        applRole = ((String)applTokens.nextElement()).trim();
        // The user tokenizer is rebuilt for each application role because a StringTokenizer can be
        // walked only once.
        java.util.StringTokenizer userTokens = 
          new java.util.StringTokenizer(inRole, inputRoleDelim);
        while((userTokens.hasMoreElements() && (foundRole == null))){
          userRole = ((String)userTokens.nextElement()).trim();
          if (userRole.equals(applRole)) {
            foundRole = applRole;
          }
        }
      }
      return foundRole;
    }
  }
  
  /**
   * Creates the step service.
   * @return a service instance.
   */
  protected mellano.uams.UamsService createService() {
    return new ParseRoleStep();
  }


  /**
   * Terminates this module.
   */
  public void terminate() throws mellano.uams.UamsOperationException {
    super.terminate();

    // Release factory.
    this.factory = null;
  }
}
