/*
 * Combo box that can check whether a role name exists, through a UamsDataManager supplied after
 * construction; its constructors pass straight to JComboBox.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsException;
import mellano.uams.UamsRole;
import mellano.uams.storage.UamsDataManager;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class WRoleComboBox extends JComboBox {

	protected UamsDataManager m_um = null;
	protected Object session = null;
	/**
	 * Stays -1 until setUamsManager obtains the role type id.
	 */
	protected int roleType = -1;

	WRoleComboBox() {
		super();
	}

	WRoleComboBox(Vector items) {
		super(items);
	}

	WRoleComboBox(Object[] items) {
		super(items);
	}

	WRoleComboBox(ComboBoxModel aModel) {
		super(aModel);
	}

	/**
	 * If getTypeId throws, the exception is printed and roleType keeps its old value, -1 on
	 * first use.
	 */
	void setUamsManager(Object session, UamsDataManager um) {
		m_um = um;
		this.session = session;
		try {
			roleType = m_um.getTypeId("mellano.uams.UamsRole");
		} catch (UamsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the lookup returns a non-null role without throwing. Any exception,
	 * including one from calling before setUamsManager, yields false.
	 */
	boolean verifyRole(String roleName) {
		try {
			UamsRole role = (UamsRole) m_um.getObject(session, roleName, roleType);
			if (role == null)
				return false;
		} catch (Exception ue) {
			return false;
		}
		return true;
	}
}
