/*
 * Stores user objects in relational tables and adds a link table that maps each user to pairs of
 * an environment and a role. Adding or updating a user writes its row through shared helpers that
 * fill the statement parameters. It then stores the serialized object in SER_DATA and rewrites the
 * link rows from role names of the form environment@role. Reading and enumeration do the reverse:
 * once the base class has built the user, its roles are cleared and rebuilt from the link table by
 * turning the stored OIDs back into PATH names. Deletion removes the link rows before the base
 * class deletes the object, and init must run first because it sets the link table name.
 */
package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserInfo;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;
import mellano.uamsx.acm.shared.obj.ACMUserView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ACMUserSchemaLink extends ACMObjectSchemaLink
{
    /**
     * Configuration key for the name of the user/environment/role link table; when the key is
     * absent, the default below is used.
     */
    public static final String PN_USER_ENV_ROLE_TABLE = "user.lenv.role.table";
    public static final String DEFAULT_USER_ENV_ROLE_TABLE = "user_lenv_role_r";

    /**
     * Stays null until init runs, so every SQL statement built from it needs init to have been
     * called first.
     */
    protected String m_user_env_role_table = null;

    public void init( UamsModuleManagmentContext uamsContext,
                      UamsConfigProperties props
                    ) throws UamsOperationException
    {
        super.init( uamsContext, props );

        m_user_env_role_table = props.getString( PN_USER_ENV_ROLE_TABLE,
                                                 DEFAULT_USER_ENV_ROLE_TABLE
                                               );
    }

    /**
     * Replaces all link rows for this user: it deletes every existing row for the OID and then
     * inserts one row per well-formed role name, so the table ends up matching the user's current
     * roles.
     */
    protected void setEnvRole( Object caller, Connection conn, long oid, UamsObject o)
        throws SQLException, Exception
    {
        UamsUser user = (UamsUser)o;

        PreparedStatement delPs = null;

        PreparedStatement setPs = null;

        delPs = conn.prepareStatement( new StringBuffer().append( "delete from " ).
                                                              append(m_user_env_role_table).
                                                              append(" where USER_OID=?").
                                                              toString() );

        delPs.setLong( 1, oid );

        Enumeration roles = user.getRoles();

        try
        {
            delPs.executeUpdate();

            // Parameter slots are 1 for the user OID, 2 for the environment OID, 3 for the role
            // OID and 4 to 7 for the control fields.
            setPs = conn.prepareStatement( new StringBuffer ().append("insert into " ).append( m_user_env_role_table ).
                                           append(" values (?, ?, ?, SYSDATE, SYSDATE, ?, ?, ?, ?)" ).toString() );

            while (roles.hasMoreElements())
            {
                String name = (String)roles.nextElement();

                // indexOf finds the first '@', so "a@b@c" splits into environment "a" and role
                // "b@c".
                int ind = name.indexOf('@');

                // If either name lookup throws UamsNotFoundException, that entry alone is skipped
                // and the loop goes on to the next role.
                try
                {
                    // Requires text on both sides of the '@': for "env@admin", ind=3 gives "env"
                    // and "admin", while "@admin" (ind=0), "env@" (ind at the last char) and a
                    // name without '@' (ind=-1) are skipped.
                    if (ind > 0 & ind < name.length()-1)
                    {
                        String lenvName = name.substring(0,ind);
                        String roleName = name.substring(ind+1, name.length());

                        long lenvOid = getObjectOID(caller, conn, lenvName);

                        long roleOid = getObjectOID(caller, conn, roleName);

                        // The same statement is reused for each role, so every parameter is set
                        // again before each executeUpdate.
                        fillControlFields(caller, setPs, 4, true);

                        setPs.setLong(1, oid);

                        setPs.setLong(2, lenvOid);

                        setPs.setLong(3, roleOid);

                        setPs.executeUpdate();
                    }
                }
                catch (UamsNotFoundException e)
                {

                }
            }
        }
        finally
        {
            if (delPs != null)
                delPs.close();

            if (setPs != null)
                 setPs.close();

        }
    }

    /**
     * Inserts the user row, writes its serialized form, then rewrites its link rows; an exception
     * from the insert propagates before setEnvRole is reached.
     */
    protected void myAddObject( Object caller,
                                Connection conn,
                                long oid,
                                UamsObject o
                              ) throws UamsException, SQLException, Exception
    {
        PreparedStatement ps = null;

        try
        {
            StringBuffer sb = new StringBuffer();

            // Thirteen placeholders follow the two SYSDATE columns: slot 1 is the OID, 2 to 5 are
            // control fields and 6 to 14 are the nine values written by fillUserData.
            sb.append( "insert into " ).append( m_table ).
               append( " values( ?, SYSDATE, SYSDATE, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null )" );

            ps = conn.prepareStatement( sb.toString() );

            UamsUser user = (UamsUser)o;

            // Runs before fillUserData so the OperatorID property is already set when fillUserData
            // reads the user.
            setUserOperatorId( caller, conn, oid, user );
            
            fillControlFields( caller, ps, 2, true );

            fillUserData( ps, oid, 6, user );

            ps.setLong( 1, oid );

            ps.executeUpdate();

            // SER_DATA is filled by a separate update keyed on OID, so the row has to exist first.
            UamsRdbmsHelper.updateObject( conn, m_table, "OID", new Long(oid),
                                          "SER_DATA", o, m_serdata );

        }
        finally
        {
          if (ps != null)
            ps.close();
        }

        setEnvRole( caller, conn, oid, o);
    }

    /**
     * Defaults OperatorID to the object's OID and keeps any value already present; the cast keeps
     * only the low 32 bits, so an OID of 42 becomes 42, but OIDs above Integer.MAX_VALUE do not
     * round-trip.
     */
    protected void setUserOperatorId(Object caller, Connection conn, long oid, UamsUser user)
      throws UamsException
    {
      if(user.getProperty("OperatorID") == null)
        user.setProperty("OperatorID",new Integer((int)oid));
    }
    
    /**
     * Same flow as myAddObject, but it updates the existing row and keeps its original creation
     * date.
     */
    protected void mySetObject( Object caller,
                                Connection conn,
                                long oid,
                                UamsObject o
                              ) throws UamsException, SQLException, Exception
    {
        PreparedStatement ps = null;

        try
        {
            StringBuffer sb = new StringBuffer();

            // Slots 1 to 4 are the control fields, 5 to 13 the user data and 14 the OID in the
            // where clause.
            sb.append( "update " ).append( m_table ).append( " set " ).
               append( "SYS_UPDATE_DATE=SYSDATE, " ).
               append( "OPERATOR_ID=?, " ).
               append( "APPLICATION_ID=?, " ).
               append( "DL_SERVICE_CODE=?, " ).
               append( "DL_UPDATE_STAMP=?, " ).
               append( "ACCOUNT_LOCKED=?," ).
               append( "ACCOUNT_DISABLED=?," ).
               append( "ACCOUNT_ACTIVE=?," ).
               append( "EXPIRATION_DATE=?," ).
               append( "EFFECTIVE_DATE=?," ).
               append( "LAST_LOGIN_DATE=?," ).
               append( "USER_OPERATOR_ID=?," ).
               append( "FULL_NAME=?," ).
               append( "WORKPOSITION=?" ).
               append( "where OID=?" );

            ps = conn.prepareStatement( sb.toString() );

            UamsUser user = (UamsUser)o;

            setUserOperatorId(caller, conn, oid, user);

            fillControlFields( caller, ps, 1, false );

            fillUserData( ps, oid, 5, user);

            ps.setLong( 14, oid );

            ps.executeUpdate();

            UamsRdbmsHelper.updateObject( conn, m_table, "OID",
                                          new Long( oid ),
                                          "SER_DATA", o, m_serdata
                                        );
        }
        finally
        {
            if (ps != null)
                ps.close();
        }

        setEnvRole( caller, conn, oid, o);
    }

    /**
     * Writes nine consecutive parameters starting at slot i: three 0/1 account flags, expiration,
     * effective and last-login dates, operator id, full name and work position.
     */
    protected void fillUserData( PreparedStatement ps, long oid, int i, UamsUser user)
      throws SQLException, UamsException, UamsIllegalArgumentException
    {
      int j = i;
      ps.setInt(  j++, (user.getFlags( UamsUserInfo.ACCOUNT_LOCKED )?1:0) );
      ps.setInt(  j++, (user.getFlags( UamsUserInfo.ACCOUNT_DISABLED )?1:0) );
      ps.setInt(  j++, (user.getFlags( UamsUserInfo.ACCOUNT_ACTIVE )?1:0) );
      long exp = user.getExpiration();
                                //  0 is stored as the latest possible date
      if(exp==0)
        exp = Long.MAX_VALUE;
      // java.sql.Date takes milliseconds since the epoch, so the Long.MAX_VALUE substitute becomes
      // the furthest date it can represent.
      ps.setDate( j++, new java.sql.Date(exp) );
      ps.setDate( j++, new java.sql.Date(user.getEffectiveDate()) );
      ps.setDate( j++, new java.sql.Date(user.getLoginDate(true)) );
      ACMUserView userView = new ACMUserView();
      userView.get(user);
      ps.setInt(  j++, userView.getOperatorID()   );
      String s = userView.getFullName();
      // A null or empty value is written as a single space, so neither text column ever receives
      // null or an empty string.
      if(s==null || "".equals(s))
        s = " ";
      ps.setString(j++, s);
      s = userView.getWorkposition();
      if(s==null || "".equals(s))
        s = " ";

      ps.setString(j++, s);
    }

    /**
     * Rebuilds the user's role list from the link table, replacing whatever roles the loaded
     * object carried.
     */
    protected void setUserRoles(Object caller, Connection conn, long oid, String name, UamsUser user)
        throws UamsException, SQLException, Exception
    {
        Enumeration en = user.getRoles();

        // Roles are copied into a list before removal so that the role enumeration is not walked
        // while removeRole changes it.
        List lst = new ArrayList();

        while (en.hasMoreElements()) lst.add(en.nextElement());
        Iterator it = lst.iterator();

        while (it.hasNext()) user.removeRole((String)it.next());

        PreparedStatement selectPs = null;
        PreparedStatement names = null;

        ResultSet rs = null;
        ResultSet nameRs = null;

        try
        {
            selectPs = conn.prepareStatement ( new StringBuffer().append( "select LENV_OID, ROLE_OID from ").append( m_user_env_role_table ).append( " where USER_OID=?").toString() );

            selectPs.setLong( 1, oid);

            // Prepared once and reused for both the environment and the role lookup of every link
            // row.
            names = conn.prepareStatement( new StringBuffer().append( "select PATH from " ).append( m_name_table ).append( " where OID=?" ).toString() );

            rs = selectPs.executeQuery();

            while (rs.next())
            {
                long lenvOid = rs.getLong("LENV_OID");

                long roleOid = rs.getLong("ROLE_OID");

                String lenvPath = null;

                String rolePath = null;

                names.setLong( 1, lenvOid);

                try
                {
                  nameRs = names.executeQuery();

                  if (nameRs.next()) lenvPath = nameRs.getString("PATH");
                  
                } finally {
                  // Closed before the role lookup reuses the same variable, so only one nested
                  // result set is open at a time.
                  if (nameRs != null) nameRs.close();
                }
                try
                {
                  names.setLong( 1, roleOid);

                  nameRs = names.executeQuery();

                  if (nameRs.next()) rolePath = nameRs.getString("PATH");
                } finally {

                  if (nameRs != null) nameRs.close();

                }

                // A link row whose environment or role OID has no PATH entry is dropped instead of
                // producing a partial name.
                if (lenvPath != null && rolePath != null) user.addRole(new StringBuffer(lenvPath).append("@").append(rolePath).toString() );

            }
        }
        finally
        {
            if (rs != null) rs.close();

            if (selectPs != null) selectPs.close();
          
            if (names != null) names.close();
        }
    }

    /**
     * Roles come only from the link table; whatever the base load put in the role list is cleared
     * by setUserRoles.
     */
    protected UamsObject myGetObject(Object caller, Connection conn, long oid, String name)
        throws UamsException, SQLException, Exception
    {
        UamsUser user = (UamsUser)super.myGetObject(caller, conn, oid, name);

        setUserRoles(caller, conn, oid, name, user);

        return user;
    }

    /**
     * Builds the whole result in memory, and each user costs an OID lookup plus the link and name
     * queries.
     */
    public UamsEnumeration enumObjects( Object caller, Connection connection,
                                        String prefix, long flags ) throws UamsException
    {
      UamsEnumeration resEnum = super.enumObjects(caller,connection,prefix,flags);
      
      Vector v = new Vector();
      
      //  now enum and add roles
      while(resEnum.hasMore())
      {
        UamsUser user = (UamsUser)resEnum.next();
        // The base enumeration returns objects without their OIDs, so each one is looked up by
        // name before its roles are loaded.
        long objOid = getObjectOID(caller,connection,user.getName());
        
        try {
            setUserRoles(caller, connection, objOid, user.getName(), user);
        }
        catch (UamsException ue) {
            throw ue;
        }
        catch (Exception e) {
            // Checked non-Uams failures, such as SQLException, are wrapped so the method only
            // declares UamsException.
            throw new UamsOperationException(UamsException.getNestedMessage(e));
        }
        
        v.add(user);
      }
      
      return new UamsVectorEnumeration(v);
    }
    
    protected void myDelObject(Object caller, Connection conn, long oid, String name)
        throws UamsException, SQLException, Exception
    {
        PreparedStatement ps = conn.prepareStatement( new StringBuffer().append( "delete from " ).
                                                                         append( m_user_env_role_table ).
                                                                         append( " where USER_OID=?").
                                                                         toString()
                                                    );
        ps.setLong( 1, oid );

        try
        {
          ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }

        // Runs only after the link rows are gone; if their delete fails, the object itself is not
        // deleted.
        super.myDelObject( caller, conn, oid, name);
    }
}
