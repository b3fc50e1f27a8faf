/*
 * Reads module configurations from a database table over JDBC. init checks the connection settings
 * and can instantiate a named driver class. getObjects then opens a new connection for each call,
 * selects every row of the table, and turns each "info" column into one element through
 * UamsRdbmsHelper. A configured driver receives the whole properties object. Without one,
 * DriverManager is used with url, user and password.
 */
package mellano.uamsimpl.shared.module;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * This class implements rdbms storage for aplication context definitions.
 */
public class UamsMContextRdbmsStorage {

    public static final String URL = "url";
    public static final String USER = "user";
    public static final String PASSWORD = "password";
    public static final String DRIVER = "driverClassName";
    public static final String TABLE = "table";
    /**
     * Used when the properties have no table entry.
     */
    public static final String DEFAULT_TABLE = "uams_modules";

    private String url = null;
    private String user = null;
    private String password = null;
    private String table = null;
    private Driver driver = null;
    private Properties info = null;

    /**
     * Default Constructor.
     *
     * @param props - connetion parameters as Properties.
     * @throws UamsOperationException
     */
    public UamsMContextRdbmsStorage(Properties props) throws UamsOperationException {
        init(props);
    }

    /**
     * Inits Jdbc parameters
     *
     * @param props - Properties connection parameters
     * @throws UamsOperationException
     */
    public void init(Properties props) throws UamsOperationException {
        // The whole properties object is kept and later passed to Driver.connect, so it also
        // carries the driver and table entries.
        info = props;
        url = props.getProperty(URL);
        // url, user and password are required, and each missing one throws with the key in the
        // message; empty strings pass.
        if (url == null)
            throw new UamsConfigurationException("Failed to set property " + URL);
        user = props.getProperty(USER);
        if (user == null)
            throw new UamsConfigurationException("Failed to set property " + USER);
        password = props.getProperty(PASSWORD);
        if (password == null)
            throw new UamsConfigurationException("Failed to set property " + PASSWORD);
        // The table name is inserted into the query text exactly as given.
        table = props.getProperty(TABLE) == null ? DEFAULT_TABLE : props.getProperty(TABLE);
        String className = props.getProperty(DRIVER);
        // Without a driver class name, createConnection relies on drivers that DriverManager can
        // already find.
        if (className != null)
            try {
                Class clss = Class.forName(className);
                driver = (Driver) clss.newInstance();
            } catch (Exception e) {
                throw new UamsOperationException(UamsException.getNestedMessage("Driver " + className + " couldn't be loaded/initiated", e));
            }

    }

    /**
     * Obtains all modules configurations from rdbms
     *
     * @return Vector with UamsModuleContext
     * @throws UamsOperationException
     */
    public Vector getObjects() throws UamsOperationException {
        Connection con = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            try {
                con = createConnection();
                st = con.createStatement();
                // Each row adds one element, in the order the result set returns the rows.
                rs = st.executeQuery("select  length, info from " + table);
                Vector mContexts = new Vector();
                while (rs.next())
                    mContexts.addElement(UamsRdbmsHelper.getObject(rs, "info"));
                return mContexts;
            } finally {
                // The finally block runs on both success and failure, and any failure there is
                // converted by the outer catch.
                if (con != null)
                    con.close();
                if (rs != null)
                    rs.close();
                if (st != null)
                    st.close();
            }
        } catch (Exception e) {
            // Keeps only the message and the JDBC_ERROR code of the underlying exception.
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR, e.getMessage());
        }
    }

    /**
     * Helper method to create a Jdbc connection
     *
     * @return Connection
     * @throws UamsOperationException
     */
    protected Connection createConnection() throws UamsOperationException {
        Connection connection = null;
        try {
            // Per JDBC, Driver.connect returns null for a URL it does not accept, which the check
            // below turns into an exception.
            if (driver != null)
                connection = driver.connect(url, info);
            else
                connection = DriverManager.getConnection(url, user, password);
        } catch (Exception e) {
            // The underlying exception's details are not kept in this message.
            throw new UamsOperationException("Failed to create a JDBC connection.");
        }
        if (connection == null)
            throw new UamsOperationException("Failed to create a JDBC connection.");
        return connection;
    }
}
