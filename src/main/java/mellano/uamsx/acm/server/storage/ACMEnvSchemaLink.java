/*
 * Extends the base environment object storage with a link table that records which environment
 * items belong to each environment. Add and set first run the base row write and then replace all
 * link rows. Get reads the base object and fills its item paths from the links, and delete removes
 * the links before calling a configured database routine. Items are stored by object id but
 * exchanged as paths, resolved through getObjectOID and getObjectPath.
 */
package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class ACMEnvSchemaLink extends ACMObjectSchemaLink
{
	public static final String PN_ENV_ENVITEM_TABLE = "env.envitem.table";
	public static final String PN_ENV_DEL_FUNC = "env.del.func";
	public static final String DEFAULT_ENV_ENVITEM_TABLE = "uams_env_envitem_r";
	public static final String DEFAULT_ENV_DEL_FUNC = "uams_env_del_fc";

	protected String m_env_envitem_table = null;
	protected String m_env_del_func = null;

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException
	{
		super.init(ctx, props);
		// Both names fall back to the defaults when the properties are absent and are spliced into
		// the SQL text as given.
		m_env_envitem_table = props.getString(PN_ENV_ENVITEM_TABLE, DEFAULT_ENV_ENVITEM_TABLE);
		m_env_del_func = props.getString(PN_ENV_DEL_FUNC, DEFAULT_ENV_DEL_FUNC);
	}
	

	protected void setEnvItems(Object ctx, Connection conn, long doid,
									UamsObject obj) throws SQLException, Exception
	{
		ACMEnvironment env = (ACMEnvironment)obj;
		PreparedStatement insertlink = null;
		PreparedStatement dellinks = conn.prepareStatement(
			"delete from " + m_env_envitem_table + " where ENV_OID=?"
			);
		dellinks.setLong(1, doid);
		String[] settings = env.getEnvItems();
		try
		{
			// Links are replaced rather than merged: all old rows for this environment go first,
			// so an empty item array leaves none.
			dellinks.executeUpdate();
			insertlink = conn.prepareStatement(
				"insert into " + m_env_envitem_table + " values (?, ?, SYSDATE, SYSDATE, ?, ?, ?, ?)");
			for(int j = 0; j < settings.length; j++)
			{
				try
				{
					// A path that resolves to no object is skipped with no row and no error, so
					// the stored list may be shorter than the object's item array. Example: paths
					// a, missing, b store two links.
					Long oid = new Long(getObjectOID(ctx, conn, settings[j]));
					// Positions 1 and 2 hold the environment and item ids; the four control fields
					// start at 3.
					fillControlFields(ctx, insertlink, 3, true);
					insertlink.setLong(1, doid);
					insertlink.setLong(2, oid.longValue());
					insertlink.executeUpdate();
				}
				catch(UamsNotFoundException ex)
				{
				}
			}
		}
		finally
		{
			if(dellinks != null) { dellinks.close(); }
			if(insertlink != null) { insertlink.close(); }
		}
	}

	protected String[] getEnvItems(Object ctx, Connection conn, long doid) throws SQLException, Exception
	{
			PreparedStatement st = null;
			ResultSet rs = null;
		try
		{
			st = conn.prepareStatement(
				"select ENVITEM_OID from " + m_env_envitem_table +
				" where ENV_OID=?");
			st.setLong(1, doid);
			rs = st.executeQuery();

			Vector names = new Vector();

			while(rs.next())
			{
				long oid = rs.getLong("ENVITEM_OID");
				try
				{
					// Ids whose object no longer exists are dropped, so the returned array only
					// holds paths that still resolve.
					names.add(getObjectPath(ctx, conn, oid));
				}
				catch(UamsNotFoundException ex)
				{
				}
			}
			// The array is sized from the vector, so no rows gives an empty array, not null.
			String[] settings = new String[names.size()];
			Enumeration vecEnum = names.elements();
			for(int i = 0; i < settings.length && vecEnum.hasMoreElements(); i++)
			{
				settings[i] = (String)vecEnum.nextElement();
			}
			return settings;
		}
		finally
		{
			if(rs != null) { rs.close(); }
			if(st != null) { st.close(); }
		}
	}

	protected void myAddObject(Object ctx, Connection conn, long doid, UamsObject obj)
		throws UamsException, SQLException, Exception
	{
		super.myAddObject(ctx, conn, doid, obj);
		setEnvItems(ctx, conn, doid, obj);
	}

	protected void mySetObject(Object ctx, Connection conn, long doid, UamsObject obj)
		throws UamsException, SQLException, Exception
	{
		super.mySetObject(ctx, conn, doid, obj);
		setEnvItems(ctx, conn, doid, obj);
	}

	protected UamsObject myGetObject(Object ctx, Connection conn, long doid, String path)
		throws UamsException, SQLException, Exception
	{
		UamsObject obj = super.myGetObject(ctx, conn, doid, path);
		ACMEnvironment env = (ACMEnvironment)obj;
		String[] envItems = getEnvItems(ctx, conn, doid);
		env.setEnvItems(envItems);
		return obj;
	}

	protected void myDelObject(Object ctx, Connection conn, long doid, String path)
			throws UamsException, SQLException, Exception
	{
		PreparedStatement del = conn.prepareStatement(
			"delete from " + m_env_envitem_table + " where ENV_OID=?");

		del.setLong(1, doid);
		CallableStatement cs = conn.prepareCall(
			"call " + m_env_del_func + "(" + doid + ")");

		try
		{
			// The links for doid are deleted before the routine is called with the id written into
			// the call text.
			del.executeUpdate();
			cs.execute();
		}
		finally
		{
			del.close();
			cs.close();
		}
	}
};
