/*
 * Module that, after init, provides a stateless service that encodes a role's type, application
 * scope and base name into one string and decodes it again. Application roles take the form 'PB:'
 * or 'PR:', then the application id, ':' and the base name; business roles are just the trimmed
 * base name. getService is null before init and after terminate. main runs init with null
 * arguments and prints each encoded name with its decoded parts.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * an utility module that converts name of role (base or application bounded) to unique canonical
 * representation and vice versa
 */
public class ACMRoleNameManglerModule extends UamsAbstractModule {

  public static final String DELIMITER = ":";
  /**
   * Each prefix already ends with the delimiter, so an application role name holds two delimiters
   * before the base name, e.g. 'PB:APP_1:KOPOBA'.
   */
  public static final String PUBLIC_APP_PREFIX = "PB" + DELIMITER;
  public static final String PRIVATE_APP_PREFIX = "PR" + DELIMITER;


  protected UamsService service = null;

  public UamsModuleDescriptor introduce () {
    return null;
  }

  public void init (UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
    service = createService();
  }

  public void terminate () throws UamsOperationException {
    service = null;
  }

  public UamsService getService () {
    return service;
  }


  protected UamsService createService () {
    return new RoleNameMangler();
  }


  protected class RoleNameMangler implements ACMRoleNameMangler {

    /**
     * Example from main: base 'KOPOBA' and app 'APP_1' give 'KOPOBA' for business,
     * 'PB:APP_1:KOPOBA' for public and 'PR:APP_1:KOPOBA' for private. A name that already carries
     * the matching prefix and scope is returned unchanged, so encoding twice gives the same
     * result. An unknown type returns the base name as given.
     */
    public String createName (String baseRoleName, int type, String appID) {
      String result = baseRoleName;
      if (appID == null) appID = "";
      switch (type) {
        default:
          break;
        case ACMRole.BUSINESS_ROLE_TYPE:
          result = baseRoleName.trim();
          break;
        case ACMRole.PUBLIC_APP_ROLE_TYPE:
          if (!baseRoleName.startsWith(PUBLIC_APP_PREFIX + appID + DELIMITER)) {
            result = PUBLIC_APP_PREFIX + appID + DELIMITER + baseRoleName;
          }
          break;
        case ACMRole.PRIVATE_APP_ROLE_TYPE:
          if (!baseRoleName.startsWith(PRIVATE_APP_PREFIX + appID + DELIMITER)) {
            result = PRIVATE_APP_PREFIX + appID + DELIMITER + baseRoleName;
          }
          break;
      }
      return result;
    }


    /**
     * The private prefix is tested first; any name without 'PR:' or 'PB:' counts as a business
     * role, even one that contains ':'.
     */
    public int getType (String absoluteRoleName) {
      int result = ACMRole.BUSINESS_ROLE_TYPE;
      if (absoluteRoleName.startsWith(PRIVATE_APP_PREFIX)) {
        result = ACMRole.PRIVATE_APP_ROLE_TYPE;
      } else {
        if (absoluteRoleName.startsWith(PUBLIC_APP_PREFIX)) {
          result = ACMRole.PUBLIC_APP_ROLE_TYPE;
        }
      }
      return result;
    }

    /**
     * Business roles give null. For application roles the public case falls through into the
     * private one to pick the prefix. The scope is the text between the prefix and the next ':',
     * e.g. 'APP_1' from 'PB:APP_1:KOPOBA'. The name must hold that second ':'; otherwise indexOf
     * returns -1 and substring throws.
     */
    public String getScope (String absoluteRoleName) {
      int type = getType(absoluteRoleName);
      String prefix = null;
      String result = null;

      switch (type) {
        // An unknown code prints a message and falls into the business case, so the result stays
        // null.
        default:
          System.out.println("<< UAMS >> : unknown role type : " + type);
        case ACMRole.BUSINESS_ROLE_TYPE:
          break;

        case ACMRole.PUBLIC_APP_ROLE_TYPE:
          // No break: control falls through to the private case, whose null check keeps this
          // prefix.
          prefix = PUBLIC_APP_PREFIX;
        case ACMRole.PRIVATE_APP_ROLE_TYPE:
          if (prefix == null) prefix = PRIVATE_APP_PREFIX;
          int prefixLength = prefix.length();
          result = absoluteRoleName.substring(prefixLength, absoluteRoleName.indexOf(DELIMITER, prefixLength));
          break;
      }
      return result;
    }

    /**
     * Business names are returned whole. For application roles the base name is everything after
     * the ':' that ends the scope, e.g. 'KOPOBA' from 'PR:APP_1:KOPOBA'; without that ':', indexOf
     * gives -1 and the whole name comes back.
     */
    public String getBaseName (String absoluteRoleName) {
      int type = getType(absoluteRoleName);
      String prefix = null;
      String result = null;

      switch (type) {
        default:
          System.out.println("<< UAMS >> : unknown role type : " + type);
          break;
        case ACMRole.BUSINESS_ROLE_TYPE:
          result = absoluteRoleName;
          break;

        case ACMRole.PUBLIC_APP_ROLE_TYPE:
          prefix = PUBLIC_APP_PREFIX;
        case ACMRole.PRIVATE_APP_ROLE_TYPE:
          if (prefix == null) prefix = PRIVATE_APP_PREFIX;
          int prefixLength = prefix.length();
          // skip the delimiter that follows the scope
          result = absoluteRoleName.substring(absoluteRoleName.indexOf(DELIMITER, prefixLength) + 1);
          break;
      }
      return result;
    }
  }


  /**
   * the entry method for test running
   */
  public static void main (String[] args) throws Exception {
    ACMRoleNameManglerModule mm = new ACMRoleNameManglerModule();
    // init ignores its arguments, so nulls are enough to build the service.
    mm.init(null, null);

    // getService returns the mangler that createService built, so the cast to the inner class
    // holds.
    ACMRoleNameManglerModule.RoleNameMangler nm = (ACMRoleNameManglerModule.RoleNameMangler) mm.getService();
    int appID = 1;
    String str = "KOPOBA";

    String strB = nm.createName(str, ACMRole.BUSINESS_ROLE_TYPE, "APP_" + appID);
    System.out.println("Bname: " + strB);
    String strPB = nm.createName(str, ACMRole.PUBLIC_APP_ROLE_TYPE, "APP_" + appID);
    System.out.println("PBname: " + strPB);
    String strPR = nm.createName(str, ACMRole.PRIVATE_APP_ROLE_TYPE, "APP_" + appID);
    System.out.println("PRname: " + strPR);

    System.out.println("BType: " + nm.getType(strB));
    System.out.println("PBType: " + nm.getType(strPB));
    System.out.println("PRType: " + nm.getType(strPR));

    System.out.println("BScope: " + nm.getScope(strB));
    System.out.println("PBScope: " + nm.getScope(strPB));
    System.out.println("PRScope: " + nm.getScope(strPR));

    System.out.println("BName: " + nm.getBaseName(strB));
    System.out.println("PBName: " + nm.getBaseName(strPB));
    System.out.println("PRName: " + nm.getBaseName(strPR));

    System.exit(0);
  }
}
// eof
