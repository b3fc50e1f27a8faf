/*
 * Serves property lookups from a Hashtable that is stored by reference, so later changes to that
 * table show through.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsPropertiesReader;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;
import java.util.Hashtable;

public class UamsPropertiesReaderImpl implements UamsPropertiesReader, UamsSerializable, Serializable {

	static final long serialVersionUID = -1046602626212786200L;

	protected Hashtable props = null;

	/**
	 * With this constructor props stays null, so either getProperty throws NullPointerException
	 * until a subclass sets props.
	 */
	public UamsPropertiesReaderImpl(){}
	public UamsPropertiesReaderImpl( Hashtable source ){ props = source; }

	/**
	 * @return The property value or null
	 */
	public Object getProperty( String key ) {
		return props.get( key );
	}

	/**
	 * @return The property value or defaultValue
	 */
	public Object getProperty( String key, Object defaultValue ) {
		Object ret = props.get( key );
		// A key that is present but maps to null cannot occur, since Hashtable rejects null
		// values.
		return ( ret != null ) ? ret : defaultValue;
	}
}
