/*
 * Creates, or in delete mode removes, LDAP users named by a prefix plus each number of an
 * inclusive range read from command-line parameters. The entry point fetches the manager, opens a
 * session, runs the loop and then closes the session.
 */
package mellano.uamsimpl.server.storage.ldap.utils;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUserImpl;
import mellano.uamsimpl.server.storage.ldap.base.LDAPManagerImpl;
import mellano.uamsimpl.server.storage.ldap.credentials.PwdLDAPRefCredential;

/**
 * Creates or removes a numbered range of test users in the LDAP directory.
 */

public class BuildLDAPDirectory {

  public static void main(String[] args) {
      try {
        // Get the Manager instance ...
        LDAPManagerImpl manager = (LDAPManagerImpl)UamsSystem.getUamsManager();

        // open the session
        manager.openUamsSession(null);

        // Failures for single users are caught inside the loop, so the session still gets closed
        // unless opening it or reading a parameter throws.
        buildLDAPDirectory(args,manager);
        // close the session
        manager.closeUamsSession(null);
      }
      catch (Exception e) {
        System.out.println("Opps!");
        System.err.println(e);
        e.printStackTrace();
    }

    }

static void buildLDAPDirectory(String [] args,LDAPManagerImpl manager){
  if(args.length>0) {
    long start = Utils.getParameterLong(args,"start",0);
    long end = Utils.getParameterLong(args,"end",10000000);
    boolean onlyDelete = Utils.getParameterBoolean(args,"delete",false);
    String role = Utils.getParameterString(args,"role","role");
    String name = Utils.getParameterString(args,"name","test");
    boolean verb = Utils.getParameterBoolean(args,"verb",false);

    // The default start of 0 returns here, so a positive start must be passed; start equal to end
    // also returns, so at least two numbers are needed.
    if(start<=0) return ;
    if(start >= end) return ;

    // The end is included: start=1 and end=3 with the default name give test1, test2 and test3.
    for(long i=start; i<(end+1); i++) {
      String NameToCreate = name +i;
        try {
          if (onlyDelete) {
            // remove
            manager.removeUser(null,NameToCreate);
          }else{
          UamsUserImpl user1 = null;
          // Create and add the user
          try {
            user1 = new UamsUserImpl(NameToCreate);
            user1.setCredentials(new PwdLDAPRefCredential(NameToCreate));
            user1.addRole(role);
            user1.setProperties(new UamsProperties());
            // For i=5 the stored value is "value5".
            user1.setProperty("key",new String("value"+i));
            user1.getProperties().put("uid",NameToCreate);
            // The match ignores case, so a role of "Admin" also gets expiration 16.
            if (role.equalsIgnoreCase("admin")) {
              user1.setExpiration(16);
            }
            manager.addUser(null,user1);
            if(verb) System.out.println(user1);
            user1 = null;
          }catch (UamsDuplicationException ed) {
            System.out.println("Object with the name " + NameToCreate + " already exists.");
          }
        }
      }
      catch (Exception e) {
        System.err.println(e);
        e.printStackTrace();
      }
    }   // for
  }   // if
}

} // BuildLDAPDirectory
