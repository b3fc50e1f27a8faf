package mellano.uamsimpl.server.storage.rdbms;

/**
 * Class <code>RoleObjectSchemaLink</code> implements the schema link
 * for the table &quot;Roles&quot;.
 */

public class RoleObjectSchemaLink extends DefObjectSchemaLink implements ObjectSchemaLink
{
    /**
     * Creates the &quot;roles&quot; table link.
     */
    
    public RoleObjectSchemaLink()
    {
        // This is the default role link in RdbmsManagerImpl. It is created reflectively, so it
        // must keep a public no-argument constructor.
        super( "roles" );
    }
}
