/*
 * Stores environment items as table rows. The scope and type go into their own columns, and the
 * whole object is written to SER_DATA by OID afterwards, both on insert and on update.
 */
package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ACMEnvItemSchemaLink extends ACMObjectSchemaLink
{
	protected void myAddObject(Object ctx,Connection conn, long doid,
								UamsObject obj) throws UamsException, SQLException, Exception
	{
		PreparedStatement st = null;
		try
		{
			st = conn.prepareStatement(
				"insert into " + m_table +
				" values( ?, SYSDATE, SYSDATE, ?, ?, ?, ?, ?, ?, null )");
			// The statement has seven placeholders: 1 is the OID and 6 and 7 are scope and type,
			// so positions 2 to 5 are left for the control fields starting at index 2.
			fillControlFields(ctx, st, 2, true);
			st.setLong(1, doid);
			ACMEnvironmentItem x = (ACMEnvironmentItem)obj;
			st.setString(6, x.getScope());
			st.setString(7, x.getType());
			st.executeUpdate();
			// SER_DATA is written by a separate update keyed by OID, so it must follow the insert
			// that creates the row.
			UamsRdbmsHelper.updateObject(conn,
						m_table, "OID", new Long(doid),
						"SER_DATA", obj, m_serdata);
		}
		finally
		{
			if(st != null) { st.close(); }
		}
	}

	protected void mySetObject(Object ctx,Connection conn, long doid,
								UamsObject obj) throws UamsException, SQLException, Exception
	{
		PreparedStatement st = null;

		try
		{
			st = conn.prepareStatement(
				"update " + m_table +
				" set SYS_UPDATE_DATE=SYSDATE, OPERATOR_ID=?, APPLICATION_ID=?, DL_SERVICE_CODE=?, DL_UPDATE_STAMP=?, SCOPE_ID=?, TYPE=? where OID=" + doid);
			fillControlFields(ctx, st, 1, false);
			ACMEnvironmentItem x = (ACMEnvironmentItem)obj;
			st.setString(5, x.getScope());
			st.setString(6, x.getType());
			st.executeUpdate();
			UamsRdbmsHelper.updateObject(conn,
						m_table, "OID", new Long(doid),
						"SER_DATA", obj, m_serdata);

		}
		finally
		{
			if(st != null) { st.close(); }
		}
	}

};
