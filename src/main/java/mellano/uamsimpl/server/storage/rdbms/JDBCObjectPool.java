package mellano.uamsimpl.server.storage.rdbms;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;

import java.util.Properties;

/**
 * Pool of JDBC connections
 */
public class JDBCObjectPool extends JDBCConnectionPool
{
    /** property name for the duplication key error code */
    protected static final String PN_KEY_DUPLICATION_CODE
		    		            = "rdbms.objectpool.error.code.duplication";
    /** SQL server duplication error code */
    protected static final int SQL_SERVER_KEY_DUPLICATION_CODE = 2627;

    /** oracle duplication error code */
    protected static final int ORACLE_KEY_DUPLICATION_CODE = 1;

    protected int m_keyDuplicationCode = ORACLE_KEY_DUPLICATION_CODE;
    
	/**
	 *	creates new connection pool based on the property file
	 */
    public JDBCObjectPool( Properties props)
    {
	    super.init( props);

        // get duplication key error code
        m_keyDuplicationCode = UamsSystem.getPropertyInt( PN_KEY_DUPLICATION_CODE, m_keyDuplicationCode);
    }
    
    /** constructor without initialization */
    public JDBCObjectPool()
    {
    }

    /** duplication error code */
    public int getKeyDuplicationCode()
    {
        return( m_keyDuplicationCode);
    }
}
