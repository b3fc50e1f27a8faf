/*
 * Keeps WebLogic role assignments in an in-memory Properties table and rewrites the whole table to
 * the file uams.wlroles after each setRole or removeRole. The constructor loads that file when it
 * exists; otherwise it seeds five global roles, each seeding call writing the file. Each key joins
 * role and resource as "role,resource", and each value is a comma-joined list of principal names.
 * The public methods are synchronized, so edits and the file writes that follow them happen one
 * caller at a time.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsEnumeration;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import weblogic.security.WLSPrincipals;
import weblogic.security.spi.Resource;

/**
 * A database for setting entries for Weblogic security roles,
 * persisted in a properties file.
 */
class UamsWLRoleDatabase implements UamsWLResourceHelper 
{

  private File database;
  /**
   * Holds entries such as "Admin,global" mapped to "Administrators,Ops"; getRoles recovers both
   * parts by splitting at the first comma.
   */
  private Properties roles = new Properties ();
  
    public synchronized void setRole(Resource r, String role, String[] principals)
    {
        String princs = "";
        // Principals are trimmed and comma-joined, e.g. {" Ops", "Dev "} becomes "Ops,Dev"; an
        // empty array stores "", and the role still exists.
        for (int i=0; i<principals.length; i++) {
            if (i>0) princs += ",";
            princs += principals[i].trim();
        }
        roles.setProperty(getRoleKey(r,role),princs);
        updatePersistentState();
    }


    public synchronized void removeRole(Resource r, String role)
    {
        // Removing an absent key still rewrites the file.
        roles.remove(getRoleKey(r,role));
        updatePersistentState();
    }


    public synchronized boolean roleExists(Resource r, String role)
    {
        return roles.containsKey(getRoleKey(r,role));
    }

    public synchronized UamsEnumeration getPrincipalsForRole(Resource r, String role)
    {
        String princstr = roles.getProperty(getRoleKey(r,role));
        Vector prims = new Vector();
        // A missing role gives an empty enumeration; a stored empty string also yields none, since
        // the tokenizer finds no tokens.
        if (princstr == null) {
            return new UamsVectorEnumeration(prims);
        }
        StringTokenizer st = new StringTokenizer(princstr,",");
        while (st.hasMoreTokens()) {
            prims.add(st.nextToken().trim());
        }
        return new UamsVectorEnumeration(prims);
    }

    public synchronized UamsEnumeration getRoles(Resource r)
    {
        String res = getResourceKey(r);
        Vector rels = new Vector();
        Enumeration enm = roles.propertyNames();
        while (enm.hasMoreElements()) {
            String roleres = (String)enm.nextElement();
            // Text after the first comma is compared with the resource key and text before it is
            // the role, e.g. "Admin,global" lists Admin for resource global.
            if (res.equals(roleres.substring(roleres.indexOf(",")+1)))
                rels.add(roleres.substring(0,roleres.indexOf(",")));
        }
        return new UamsVectorEnumeration(rels);
    }

    private String getResourceKey(Resource r)
    {
        // A null resource and an empty toString both map to global, so they share one set of
        // roles.
        if (r!=null) {
            String str = r.toString();
            if (str.length() > 0) return str;
        }
        return "global";
    }

    // Key format: "role,resource"
    private String getRoleKey(Resource r, String role)
    {
        return role + "," + getResourceKey(r);
    }
    
    private void updatePersistentState()
    {
      try {
        FileOutputStream fos = new FileOutputStream(database);
          try {
            roles.store(fos,database.getName() +
            " PersistentState, format: role,[global|resource.toString()]=user,group...");
          } finally {
            fos.close();
          }
        
      } catch (IOException ex) {
        // The IOException is rethrown unchecked with only its text, after the in-memory change has
        // already been made.
        throw new RuntimeException(ex.toString());
      }

    }

    
    public UamsWLRoleDatabase ()
    {
      // Relative path, so the file lives in the working directory; it is assigned before the
      // seeding setRole calls because each of them writes to it.
      database = new File ("uams.wlroles");
      if (!database.exists ()) {
        setRole (null, "Admin", new String[]{WLSPrincipals.getAdministratorsGroupname()});
        setRole (null, "Deployer", new String[]{"Deployers"});
        setRole (null, "Operator", new String[]{"Operators"});
        setRole (null, "Monitor", new String[]{"Monitors"});
        setRole (null, "Anonymous", new String[]{WLSPrincipals.getEveryoneGroupname()});

      } else {
        try {
          FileInputStream fin = new FileInputStream (database);
          try {
            roles.load (fin);
          } finally {
            fin.close();
          }
        } catch (IOException ex) {
          throw new RuntimeException(ex.toString());
        }

      }
    }


}
