/*
 * Rewrites every stored ACMRole from the naming scheme of the "UamsOldMangler" service to that of
 * "UamsNewMangler". For each role, the names of the roles it holds are split by the old mangler
 * into base name, type and scope and rebuilt by the new mangler, and then the role's own name is
 * converted the same way. A role whose name does not change is saved in place; a renamed role is
 * added under its new name and then removed under its old one. Each service or type lookup failure
 * prints a message and returns before any role is touched, while a failure on a single role is
 * printed and the loop moves on.
 */
package mellano.uamsx.acm.tools.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsx.acm.shared.obj.ACMRole;
import mellano.uamsx.acm.shared.obj.ACMRoleNameMangler;

import java.util.ArrayList;
import java.util.Enumeration;

public class ConventionChange
{
    ACMRoleNameMangler oldMangler = null,
        newMangler = null;
    UamsDataManager mn;

    static public void main (String[] args)
    {
        ACMRoleNameMangler oldMangler = null;
        ACMRoleNameMangler newMangler = null;
        UamsDataManager dataManager = null;

        try
        {
            dataManager = (UamsDataManager)UamsSystem.getService (null, "UamsDataManager");
        }
        catch (UamsException e)
        {
            System.out.println ("Couldn't get the manager");
            e.printStackTrace();
            return;
        }

        int oldTypeId;

        try
        {
            oldMangler = (ACMRoleNameMangler)UamsSystem.getService (null, "UamsOldMangler");
			newMangler = (ACMRoleNameMangler)UamsSystem.getService (null, "UamsNewMangler");
        }
        catch (UamsException e)
        {
            System.out.println ("Couldn't get mangler");
            e.printStackTrace();
            return;
        }

        try
        {
            // The type id comes from the ACMRole class name and is the key for every get, set, add
            // and remove call below.
            oldTypeId = dataManager.getTypeId (((acmRoleClass == null) ? (acmRoleClass = loadClass("mellano.uamsx.acm.shared.obj.ACMRole")) : acmRoleClass).getName());
        }
        catch (UamsException e)
        {
            System.out.println ("Can't get type id's - wrong configuration");
            e.printStackTrace();
            return;
        }
        long maxNames = new Long (10000);
        UamsEnumeration names;
        try
        {
            // The names are fetched once, before any change, so roles added under new names during
            // the loop are not in this enumeration.
            names = dataManager.getNames (null, null, maxNames, oldTypeId);
        }
        catch (UamsException e)
        {
            System.out.println ("Can't get names");
            e.printStackTrace();
            return;
        }

        try
        {
            System.out.println ("Starting role conversion");
            // A UamsException from hasMore skips to the outer catch and stops the whole
            // conversion; one from a single role is handled inside.
            while (names.hasMore())
            {
                try
                {
                    String currentName = (String)names.next();

                    ACMRole currentRole = (ACMRole)dataManager.getObject (null, currentName, oldTypeId);
                    Enumeration roles = currentRole.getRoles();
                    ArrayList rolenames = new ArrayList();
                    while (roles.hasMoreElements())
                    {
                        rolenames.add (roles.nextElement());
                    }

                    for (int i = 0; i < rolenames.size(); ++i)
                    {
                        String currentRoleName = (String)rolenames.get(i);
                        // Base name, type and scope are each decoded from the old name and passed
                        // unchanged to the new mangler, so only the encoding changes.
                        String baseName = oldMangler.getBaseName (currentRoleName);
                        String scope = oldMangler.getScope (currentRoleName);
						String newRoleName = newMangler.createName (baseName, oldMangler.getType(currentRoleName), scope);

                        //the role names were copied above, so removing and adding
                        //here does not disturb the roles enumeration
                        currentRole.removeRole (currentRoleName);
                        currentRole.addRole (newRoleName);
                    }

                    //rename the role here
                    String oldRoleName = currentRole.getName();
                    String newRoleName = newMangler.createName (
                            oldMangler.getBaseName (oldRoleName),
                            oldMangler.getType (oldRoleName),
                            oldMangler.getScope (oldRoleName));

                    // Null-safe equality: the role is rewritten in place only when both names are
                    // null or equal.
                    if ((oldRoleName == null) ? (newRoleName == null) : oldRoleName.equals (newRoleName))
                    //base name is not changed, just rewrite the object
                    {
                        dataManager.setObject (null, currentRole, oldTypeId);
                    }
                    else
                    {
                        // The add comes before the remove, so if addObject throws, removeObject is
                        // skipped and the old role stays stored; if only the remove fails, both
                        // names remain stored.
                        currentRole.setName (newRoleName);
                        //add the object
                        dataManager.addObject (null, currentRole, oldTypeId);
                        //delete the old one
                        dataManager.removeObject (null, oldRoleName, oldTypeId);
                    }

                    // These lines print only after the store calls succeeded, since any
                    // UamsException jumps straight to the catch below.
                    System.out.println ("Converted successfully role: " + oldRoleName);
                    System.out.println ("\tNew role name: " + newRoleName);
                }
                catch (UamsException e)
                {
                    System.out.println ("Failed to convert role");
                    e.printStackTrace();
                }
            }
            System.out.println ("Role conversion has finished.");
        }
        catch (UamsException e)
        {
            System.out.println ("error");
            e.printStackTrace();
            return;
        }
    }

    //-----------------------------------------------
    static Class acmRoleClass;
    static Class loadClass(String className)
    { 
        try
        {
            // A missing class becomes NoClassDefFoundError, which main does not catch.
            return Class.forName (className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError (e.getMessage());
        }
    };
};
