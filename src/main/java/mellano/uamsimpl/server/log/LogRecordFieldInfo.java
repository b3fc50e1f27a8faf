/*
 * Holds the name and type code of one storage field, readable through final getters; the protected
 * constructor leaves creation to subclasses and package code.
 */
package mellano.uamsimpl.server.log;

/**
 * Abstract representation of log field
 */

public class LogRecordFieldInfo {

	public static final int	ILLEGAL_TYPE = -1;
	
	protected String	m_name;
	protected int		m_type;
	
	protected LogRecordFieldInfo(String name, int type) {
		m_name = name;
		m_type = type;
	}
	
	public final String getName() {
		return m_name;
	}
	
	public final int getType() {
		return m_type;
	}
}
