package mellano.uamsimpl.server.storage.rdbms;

/**
 * Class <code>UserObjectSchemaLink</code> implements the schema link
 * for the table &quot;Users&quot;.
 */

public class UserObjectSchemaLink extends DefObjectSchemaLink implements ObjectSchemaLink
{
    /**
     * Creates the &quot;users&quot; table link.
     */
    
    public UserObjectSchemaLink()
    {
        // This is the default user link in RdbmsManagerImpl. It is created reflectively, so it
        // must keep a public no-argument constructor.
        super( "users" );
    }
}
