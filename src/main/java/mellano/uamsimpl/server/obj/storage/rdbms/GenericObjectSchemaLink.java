/*
 * Stores named UamsObject instances in relational tables, keyed by a numeric oid and found by
 * their full path. init reads the table names and the object type from configuration and must run
 * before any other call, because every later method builds its SQL from those fields. addObject,
 * getObject, setObject and deleteObject each turn off auto-commit on the caller's connection and
 * resolve the path to an oid through the NAME table. Each then hands the row work to a protected
 * my* method and commits, or on a UamsException rolls back and rethrows; a finally block switches
 * auto-commit back on. New oids come from the FREE_OID table first and the sequence second, and
 * deleted oids are recorded in FREE_OID for reuse.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 *    Implementation Note: the tables used by this class are:
 *      1. OID table - maps an oid to the object type, so that the oid
 *         sequence can be shared among more than one object table.
 *
 *      2. NAME table - maps the object names to the oid; a row holds the
 *         namespace id, the object's own name, its full path and the oid.
 *
 *      3. the oid sequence - generates new oids.
 *
 *      4. FREE_OID table - holds all the freed oids - used to recycle an oid.
 */
public class GenericObjectSchemaLink implements  ExtObjectSchemaLink{

    // getting the name of the table to store the objects state.
    public static final String PN_OBJECT_TABLE = "object.table";

    // getting the name of the table view used as a general enumeration for
    // small objects
    public static final String PN_OBJECT_VIEW = "object.view";
    // getting the name of the OID table that is used to map oid to the
    // objects using a foreign key
    public static final String PN_OID_TABLE = "oid.table";

    // getting the name of the NAME table that is used to map object name to
    // the oid
    public static final String PN_NAME_TABLE = "name.table";

    // getting the name of the free oid table to store the free oid
    public static final String PN_FREE_OID_TABLE = "free.oid.table";

    // getting thename of the sequence to generate oid
    public static final String PN_FREE_OID_SEQUENCE = "free.oid.sequence";

    // getting the value of the object type for the OID table row
    public static final String PN_OBJECT_TYPE = "object.type";

    // getting the type of the table field used to store the object
    public static final String PN_SERDATA_TYPE = "serdata.type";

    // preffix for the tables to be used
    public static final String PN_TABLE_PREFFIX = "table.preffix";
    /**
     * init joins these defaults to the prefix, so with the default prefix the tables are
     * UAMS_OBJECT, UAMS_NAME and UAMS_FREE_OID and the sequence is UAMS_OID_SQ.
     */
    public static final String DEFAULT_TABLE_PREFFIX = "UAMS_" ;
    public static final String DEFAULT_OID_TABLE = "OBJECT" ;
    public static final String DEFAULT_NAME_TABLE = "NAME" ;
    public static final String DEFAULT_FREE_OID_TABLE = "FREE_OID" ;
    public static final String DEFAULT_FREE_OID_SEQUENCE = "OID_SQ" ;



    /**
     * Path of the root namespace. getObjectOID looks it up in place of an empty name, splitName
     * gives it as the namespace of any name without a usable slash, and both enumerations leave
     * its row out.
     */
    public static final String DEFAULT_NS_NAME  = "$" ;

    protected String     m_table = null;
    protected String     m_table_view = null;
    protected String     m_oid_table = null;
    protected String     m_name_table = null;
    protected String     m_free_oid_table = null;
    protected String     m_free_oid_sequence = null;
    /**
     * Type value that addObject writes as a quoted literal into each OID table row it creates.
     */
    protected String     m_type = null;
    protected String     m_preffix = null;
    /**
     * Column type code passed to UamsRdbmsHelper.updateObject whenever SER_DATA is written; init
     * defaults it to 0.
     */
    protected int        m_serdata = -1;
    /**
     * Indexes into the two-element array that splitName returns.
     */
    protected final int  OBJ_NAME  = 0;
    protected final int  NS_NAME   = 1;
    protected final int  NAME_COUNT = 2;

    public void init(UamsModuleManagmentContext mgr, UamsConfigProperties cfg)
        throws UamsOperationException {
        // The object table, view and type have no default, so a missing one aborts init with
        // UamsConfigurationException.
        m_table = cfg.getString(PN_OBJECT_TABLE, null);
        if (m_table == null) {
            throw new UamsConfigurationException(
                   "Object table name not configured.");
        }
        m_table_view = cfg.getString(PN_OBJECT_VIEW, null);
        if (m_table_view == null) {
            throw new UamsConfigurationException(
                    "Object view name not configured.");
        }

        m_type = cfg.getString(PN_OBJECT_TYPE, null);
        if (m_type == null)
            throw new UamsConfigurationException(
                   "Object type not configured.");

        // An explicitly configured table or sequence name is used as is; only the defaults get the
        // prefix. For example, prefix "X_" with no oid.table set gives "X_OBJECT".
        m_preffix = cfg.getString(PN_TABLE_PREFFIX, DEFAULT_TABLE_PREFFIX);
        m_oid_table = cfg.getString(PN_OID_TABLE,
                m_preffix+DEFAULT_OID_TABLE);
        m_name_table = cfg.getString(PN_NAME_TABLE,
                m_preffix+DEFAULT_NAME_TABLE);
        m_free_oid_table = cfg.getString(PN_FREE_OID_TABLE,
                m_preffix+DEFAULT_FREE_OID_TABLE);
        m_free_oid_sequence = cfg.getString(PN_FREE_OID_SEQUENCE,
                m_preffix+DEFAULT_FREE_OID_SEQUENCE);

        m_serdata = cfg.getInt(PN_SERDATA_TYPE, 0);
    }

    /**
     * Wraps Connection.setAutoCommit so the public methods can toggle transactions while throwing
     * only UamsOperationException with JDBC_ERROR.
     */
    protected void setAutoCommit (Connection con, boolean commit)
        throws UamsOperationException {
        try {
            con.setAutoCommit(commit);

        } catch (SQLException e) {
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
                                     UamsException.getNestedMessage(e));
        }
    }

    /**
     * Returns an oid for a new object: a recycled one, read and deleted from the free table if any
     * row exists, otherwise the sequence's next value, or -1 if neither yields a row. It runs on
     * the caller's connection, so the delete from the free table belongs to addObject's
     * transaction and is undone by its rollback.
     */
    protected long getFreeId(Object ctx, Connection con)
        throws UamsOperationException {
        long        free = -1;
        Statement         s = null;
        PreparedStatement ps = null;
        ResultSet         rs = null;
        try {
            try {
                s = con.createStatement();
                rs =
                    s.executeQuery("select OID from "+m_free_oid_table);
                // Only the first row the database returns is used; the query has no ORDER BY, so
                // the database decides which freed oid is reused.
                if (rs.next()) {
                    free = rs.getLong("OID");
                    StringBuffer statement = new StringBuffer("delete from ");
                    statement.append(m_free_oid_table).append(" where OID=?");
                    ps = con.prepareStatement(statement.toString());
                    ps.setLong(1, free);
                    ps.executeUpdate();
                } else {
                    // The first result set is closed before the same Statement runs the sequence
                    // query.
                    rs.close();
                    rs =
                        s.executeQuery(
                                "select "+
                                m_free_oid_sequence +".NEXTVAL from DUAL");
                    if (rs.next()) {
                        // read by position: only Oracle labels the column NEXTVAL
                        free = rs.getLong(1);
                    }
                }
            } finally {
                // Closing happens in finally so statements are released even when a query throws;
                // an SQLException raised while closing is wrapped like the others.
                if (rs != null) rs.close();
                if (s != null) s.close();
                if (ps != null) ps.close();
            }
        } catch (SQLException e) {
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
                                             UamsException.getNestedMessage(e));

        }

        return free;
    }

    /**
     * Records a freed oid for reuse by getFreeId. Any SQLException is dropped, so deleteObject
     * still commits and that oid is simply not recycled.
     */
    protected void setFreeId(Object ctx, Connection con, long id) {
        PreparedStatement ps = null;
        try {
            try {
                StringBuffer statement = new StringBuffer("insert into ");
                statement.append(m_free_oid_table).append(" values (?)");

                ps = con.prepareStatement(statement.toString());
                ps.setLong(1, id);
                ps.executeUpdate();
            } finally {
                if (ps != null) ps.close();
            }
        } catch (SQLException e) {
        }

    }

    /**
     * Looks up the oid of the NAME row whose PATH matches exactly. It never returns -1: a missing
     * path raises UamsNotFoundException and a JDBC failure raises UamsOperationException.
     */
    protected long getObjectOID(Object ctx, Connection con, String name)
        throws UamsNotFoundException, UamsOperationException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            try {
                StringBuffer statement = new StringBuffer("select OID from ");
                statement.append(m_name_table).append(" where PATH=?");

                stmt = con.prepareStatement(statement.toString());
                // An empty name is read as the root namespace, so "" and "$" find the same row.
                if (name.equals(""))
                    name = DEFAULT_NS_NAME; // must be a namespace op
                stmt.setString(1, name);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    return rs.getLong("OID");
                }
                throw new UamsNotFoundException(
                    "Uams object " + name + " was not found.");
            } finally {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            }
        } catch (SQLException e) {
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
                                     UamsException.getNestedMessage(e));

        }
    }

    /**
     * Reverse of getObjectOID: returns the PATH stored in the NAME table for an oid, or raises
     * UamsNotFoundException when no row matches.
     */
    protected String getObjectPath(Object ctx, Connection con, long oid)
        throws UamsNotFoundException, UamsOperationException {
        PreparedStatement      stmt = null;
        ResultSet    rs = null;
        String             name = null;
        try {
            try {
                StringBuffer statement = new StringBuffer("select PATH from ");
                statement.append(m_name_table).append(" where OID=?");
                stmt = con.prepareStatement(statement.toString());

                stmt.setLong(1, oid);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    return (rs.getString("PATH"));
                }
                throw new UamsNotFoundException("Uams object with OID " + oid +
                                                " was not found.");
            } finally {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            }
        } catch (SQLException e) {
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
                                     UamsException.getNestedMessage(e));

        }
    }

    /**
     * Splits a path at its last slash into namespace and own name; for "a/b/c" the namespace is
     * "a/b" and the name is "c". A slash at position 0 or at the end does not count, so "/x" and
     * "a/" keep the whole string as the name with namespace "$", as does a name with no slash.
     */
    protected String[] splitName(String name) {
        String buff[] = new String[NAME_COUNT];
        buff[OBJ_NAME] = name;
        buff[NS_NAME] = DEFAULT_NS_NAME;
        int sp = name.lastIndexOf('/');
        if (sp > 0 && sp < (name.length()-1)) {
            buff[NS_NAME] = name.substring(0, sp);
            buff[OBJ_NAME] = name.substring(sp+1, name.length());
        }
        return buff;
    }

    /**
     * Creates an object in one transaction: it rejects an existing path, takes an oid, inserts the
     * OID table row, the object row and the NAME row in that order, then commits. The namespace
     * part of the path must already exist as an object, so "$" has to be added before any
     * top-level object and "a" before "a/b". A JDBC error whose vendor code equals
     * keyDuplicationCode becomes UamsDuplicationException, and any failure rolls back everything,
     * including the oid taken from the free table.
     */
    public void addObject(Object ctx, Connection con, UamsObject obj,
                          int keyDuplicationCode)
        throws UamsException {

        setAutoCommit(con, false);

        long            oid = -1;
        PreparedStatement  ps1 = null;
        PreparedStatement  ps2 = null;
        try {
            try {
                // The trimmed name is both the key for the duplicate check and the PATH that is
                // stored, so leading or trailing spaces never reach the table.
                String       name = obj.getName().trim();
                String buff[] = splitName(name);
                try {
                    // getObjectOID throws when the path is absent, so oid stays -1 here exactly
                    // when the name is free.
                    oid = getObjectOID(ctx, con, name);
                } catch (UamsNotFoundException e) {
                    // fine
                }
                if (oid != -1) {
                    throw new UamsDuplicationException(
                                "Uams object " + name + " already exists.");
                }

                oid = getFreeId(ctx, con);

                try {
                    StringBuffer statement = new StringBuffer("insert into ");
                    // m_type is spliced into the SQL text as a literal; only the oid is a bound
                    // parameter.
                    statement.append(m_oid_table).append(" values (?, '").
                            append(m_type).append("')");


                    ps1 = con.prepareStatement(statement.toString());
                    ps1.setLong(1, oid);
                    ps1.executeUpdate();
                } finally {
                    if (ps1 != null) ps1.close();
                }

                // insert the object itself without any data
                myAddObject(ctx, con, oid, obj);
                // insert the contentns of this object (may be namespace)
                try {
                    long ns_id = -1;
                    // The root namespace has no parent, so its NAME row points at its own oid.
                    if (name.equals(DEFAULT_NS_NAME)) {
                        ns_id = oid; // insert itself as an reference (top
                                         // level of namespace
                    } else {
                        // For "a/b" this looks up "a"; for a name with no slash it looks up "$".
                        ns_id = getObjectOID(ctx, con, buff[NS_NAME]);
                    }
                    if (ns_id == -1) {
                        throw new UamsNotFoundException("Namespace " +
                            buff[NS_NAME] + " was not found");
                    }
                    StringBuffer sb = new StringBuffer("insert into ");
                    // Values are bound in column order: namespace oid, own name, full path, oid.
                    // For example, "a/b" with new oid 7 under parent oid 3 gives (3, "b", "a/b",
                    // 7).
                    sb.append(m_name_table).append(" values( ?, ?, ?, ?)");

                        ps2 = con.prepareStatement(sb.toString());
                        ps2.setLong(1, ns_id);
                        ps2.setString(2, buff[ OBJ_NAME ]);
                        ps2.setString(3, name);
                        ps2.setLong(4, oid);
                        ps2.executeUpdate();
                } finally {
                    if (ps2 != null) ps2.close();
                }

                con.commit();
            } catch (SQLException e) {
              // Duplicate-key codes differ between databases, so the caller supplies the code to
              // match; any other SQL error becomes JDBC_ERROR.
              if (e.getErrorCode()== keyDuplicationCode) {
                  throw new UamsDuplicationException(UamsException.
                                                     getNestedMessage(e));
              }
              throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
                                               UamsException.getNestedMessage(e));

             } catch (UamsException e) {
               // UamsExceptions are rethrown unchanged so the outer handler can roll back; other
               // exceptions become UNKNOWN_ERROR and reach the same rollback.
               throw e;
             } catch (Exception e) {
               throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
                                             UamsException.getNestedMessage(e));
             }
        } catch (UamsException e) {
            try {
                // A failed rollback is ignored so that the caller sees the original exception.
                if (con != null) con.rollback();
            } catch (SQLException e1) {}
            throw e;
        } finally {
            // Runs on every exit path, so the connection is left with auto-commit on.
            setAutoCommit(con, true);
        }
    }

    /**
     * Inserts the object row with a null SER_DATA, then has UamsRdbmsHelper.updateObject write the
     * object into SER_DATA of the row with that OID, using column type m_serdata. The insert
     * assumes the object table has exactly two columns, OID then SER_DATA.
     */
    protected void myAddObject(Object ctx, Connection con, long oid,
                               UamsObject obj)
        throws UamsException, SQLException, Exception {
        PreparedStatement ps = null;
        try {
            StringBuffer sb = new StringBuffer("insert into ");
            sb.append(m_table).append(" values( ?, null )");

                ps = con.prepareStatement(sb.toString());
                ps.setLong(1, oid);
                ps.executeUpdate();
                UamsRdbmsHelper.updateObject(con, m_table, "OID", new Long(oid),
                                     "SER_DATA", obj, m_serdata);
        } finally {
            if (ps != null) ps.close();
        }
    }


    /**
     * Resolves the trimmed path to an oid and reads the stored object through myGetObject inside a
     * transaction. A missing path raises UamsNotFoundException; other failures are wrapped and
     * rolled back.
     */
    public Object getObject(Object ctx, Connection con, String path)
        throws UamsException {

        setAutoCommit(con, false);

        UamsObject obj = null;
        long       oid = -1;
        try {
            try {
                oid = getObjectOID(ctx, con, path.trim());
                if (oid == -1) {
                    throw new UamsNotFoundException("Uams object " + path +
                                                    " was not found.");
                }
                obj = myGetObject(ctx, con, oid, path);
                // The commit ends the read transaction before finally restores auto-commit.
                con.commit();
                return obj;
            } catch (UamsException e) {
                throw e;
            } catch (SQLException e) {
              throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
                                       UamsException.getNestedMessage(e));

            } catch (Exception e) {
              throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
                                          UamsException.getNestedMessage(e));

            }
        } catch (UamsException e) {
            try {
                if (con != null) con.rollback();
            } catch (SQLException e1) {}
            throw e;
        } finally {
            setAutoCommit(con, true);
        }
    }

    /**
     * Reads SER_DATA for one oid and turns it back into a UamsObject with
     * UamsRdbmsHelper.getObject. If the stored value is not a UamsObject, the cast throws
     * ClassCastException, which the public callers wrap as UNKNOWN_ERROR.
     */
    protected UamsObject myGetObject(Object ctx, Connection con, long oid,
                                     String path)
        throws UamsException, SQLException, Exception {

        PreparedStatement stmt = null;
        UamsObject           obj = null;
        ResultSet        rs = null;
        try {

            StringBuffer statement = new StringBuffer("select OID, SER_DATA from ");
            statement.append(m_table).append(" where OID=?");

            stmt = con.prepareStatement(statement.toString());
            stmt.setLong(1, oid);
            rs = stmt.executeQuery();
            if (rs.next()) {
                obj = (UamsObject)UamsRdbmsHelper.getObject(rs,  "SER_DATA");
            } else {
                throw new UamsNotFoundException("Uams object with OID " + oid+
                                                " was not found.");
            }
            return obj;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }

    /**
     * Replaces the stored data of an existing object found by its trimmed name. The NAME and OID
     * table rows are not touched, so this cannot rename or move an object.
     */
    public void setObject(Object ctx, Connection con, UamsObject obj)
        throws UamsException {

        setAutoCommit(con, false);

        long            oid = -1;
        try {
            try {
                String name = obj.getName().trim();
                oid = getObjectOID(ctx, con, name);
                if (oid == -1) {
                    throw new UamsNotFoundException(
                              "Uams object " + name + " was not found.");
                }
                mySetObject(ctx, con, oid, obj);
                con.commit();
            } catch (UamsException e) {
              throw e;
            } catch (SQLException e) {
              throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
                                        UamsException.getNestedMessage(e));

            } catch (Exception e) {
              throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
                                        UamsException.getNestedMessage(e));

            }
        } catch (UamsException e) {
            try {
                if (con != null) con.rollback();
            } catch (SQLException e1) {}
            throw e;
        } finally {
            setAutoCommit(con, true);
        }
    }

    /**
     * Overwrites SER_DATA in the row keyed by oid through UamsRdbmsHelper, with the same column
     * type used when the object was added.
     */
    protected void mySetObject(Object ctx, Connection con, long oid,
                               UamsObject obj) throws UamsException,
                                             SQLException, Exception {
        Statement     stmt = null;
        try {
              UamsRdbmsHelper.updateObject(con, m_table, "OID", new Long(oid),
                                   "SER_DATA", obj, m_serdata);

        } finally {
            if (stmt != null)
                stmt.close();
        }
    }


    /**
     * Removes an object by path: it deletes the object's OID table row through myDelObject,
     * records the oid in the free table, and commits both together.
     */
    public void deleteObject(Object ctx, Connection con, String path)
        throws UamsException {

        setAutoCommit(con, false);

        long            oid = -1;
        try {
            try {
                oid = getObjectOID(ctx, con, path.trim());
                if (oid == -1) {
                    throw new UamsNotFoundException("Uams object " + path +
                                                    " was not found.");
                }
                myDelObject(ctx, con, oid, path);
                // Freeing comes only after the delete succeeded, so an oid that was not found is
                // never offered for reuse.
                setFreeId(ctx, con, oid);
                con.commit();
            } catch (UamsException e) {
                throw e;
            } catch (SQLException e) {
              throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
                                        UamsException.getNestedMessage(e));

            } catch (Exception e) {
              throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
                                          UamsException.getNestedMessage(e));

            }
        } catch (UamsException e) {
            try {
                if (con != null) con.rollback();
            } catch (SQLException e1) {}
            throw e;
        } finally {
            setAutoCommit(con, true);
        }
    }

    /**
     * Deletes only from the OID table; zero affected rows means the oid had no row there, which is
     * reported as UamsNotFoundException.
     */
    protected void myDelObject(Object ctx, Connection con, long oid,
                               String path)
        throws UamsException, SQLException, Exception {

        PreparedStatement stmt = null;
        try {

            StringBuffer statement = new StringBuffer("delete from ");
            statement.append(m_oid_table).append(" where OID=?");

            stmt = con.prepareStatement(statement.toString());
            stmt.setLong(1, oid);
            if (stmt.executeUpdate() == 0) {
                throw new UamsNotFoundException("object " + path +
                                                " was not found.");
            }
        } finally {
            if (stmt != null) stmt.close();
        }
    }

    /**
     * Reads up to max_count objects from the configured view, skipping the root namespace row. A
     * non-null name_pattern is joined to the WHERE clause after AND as raw SQL text, e.g. "PATH
     * like 'a/%'". A max_count of 0 returns no objects here, and any failure, including a failed
     * cast, is wrapped as JDBC_ERROR.
     */
    public UamsEnumeration enumObjects(Object ctx, Connection con,
                                    String name_pattern,
                                    long max_count) throws UamsException {
        Statement    stmt = null;
        ResultSet     rs = null;
        Vector        v = null;

        try {
            stmt = con.createStatement();
            StringBuffer strBuf = new StringBuffer("select  SER_DATA from ");
            strBuf.append(m_table_view).append(" where NOT PATH='").append(DEFAULT_NS_NAME).
                append("'").append(
                (name_pattern == null)? "":" AND " +name_pattern);
            rs = stmt.executeQuery(strBuf.toString());
            v = new Vector();
            int i = 0;
            // The count test comes after rs.next(), so the cursor moves one row past the limit
            // before the loop stops; that row is not read.
            while (rs.next() && (i < max_count)) {
                UamsObject obj = (UamsObject)UamsRdbmsHelper.getObject(rs,  "SER_DATA");
                 v.addElement(obj);
                 i++;
            }
            // On success resources are closed and nulled here, so the finally block closes them
            // only after a failure.
            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
        } catch (Exception e) {
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
                                     UamsException.getNestedMessage(e));
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (SQLException e1) {}
        }

        return new UamsVectorEnumeration(v);
    }

    /**
     * Runs the same query as enumObjects but returns the PATH strings in a Vector instead of the
     * objects.
     */
    public Vector getObjectsNames(Object ctx, Connection con,
                                  String name_pattern,
                                  long max_count) throws UamsException {
        Statement    stmt = null;
        ResultSet     rs = null;
        Vector            v = null;

        // Here 0 means no limit, unlike in enumObjects.
        if (max_count == 0) max_count = Long.MAX_VALUE;
        try {
            stmt = con.createStatement();
            StringBuffer strBuf = new StringBuffer("select PATH from ");
            strBuf.append(m_table_view).append(" where NOT PATH='").append(DEFAULT_NS_NAME).
                append("'").append(
                (name_pattern == null)? "":" AND " +name_pattern);

            rs = stmt.executeQuery(strBuf.toString());

            v = new Vector();
            int i = 0;

            while (rs.next() && (i < max_count)) {
                 String name = rs.getString("PATH");
                 v.addElement(name);
                 i++;
            }

            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
        } catch (Exception e) {
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
                                     UamsException.getNestedMessage(e));
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (SQLException e1) {}
        }

        return v;

    }

}
