package mellano.uamstools;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsObject;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;

/**
 * Copies the module configurations of the running setup, as the service UamsAdminManager gives
 * them (the file uams.modules), into the object store bound as UamsModulesTable (in conf/rdbms the
 * table UAMS_MODULES, one serialized UamsModuleContext per row). A module already stored is
 * replaced. A server started with mellano.uams.config.type=1 then reads its modules from there.
 * <p>
 * Usage: bin/uams --conf rdbms ModulesTableLoad
 */
public class ModulesTableLoad
{
    public static void main(String[] args) throws Exception
    {
        UamsObjectManager from = (UamsObjectManager)UamsSystem.getService(null, "UamsAdminManager");
        UamsObjectManager to = (UamsObjectManager)UamsSystem.getService(null, "UamsModulesTable");
        UamsEnumeration en = from.getObjects(null, null, 0L);
        int count = 0;
        while (en.hasMore())
        {
            UamsObject context = (UamsObject)en.next();
            try
            {
                to.addObject(null, context);
            }
            catch (UamsDuplicationException e)
            {
                to.setObject(null, context);
            }
            count++;
        }
        System.out.println(count + " module configurations stored");
        System.exit(0);
    }
}
