/*
 * Holds the serialized rows collected by enumObjects as byte arrays. Each next() removes the front
 * entry and deserializes it, so the enumeration is consumed once, in row order.
 */
package mellano.uamsimpl.server.storage.rdbms;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * simple non lazy enumeration of retrieved entires
 */
class ObjectEnumeration implements UamsEnumeration, Serializable
{
	protected Vector m_vector;

	public ObjectEnumeration( Vector v)
	{
		m_vector = v;
	}

	/** {@link UamsEnumeration#hasMore} */
	public boolean hasMore ()
	{
		return( m_vector.size() > 0);
	}
	/** {@link UamsEnumeration#next} */
	public Object next ()
	throws UamsException
	{
		Object found = null;
		// On an empty vector, firstElement throws NoSuchElementException, so check hasMore first.
		// A null entry, from an SQL NULL info column, returns null.
		byte[] buf = (byte[])m_vector.firstElement();
		m_vector.removeElementAt( 0);
		
		if( buf != null )
		{
			try
			{
				ByteArrayInputStream ba = new ByteArrayInputStream( buf);
				ObjectInputStream ois = new ObjectInputStream( ba);
				found = ois.readObject();

				ois.close();
			}
			catch( Exception e )
			{
				throw new UamsOperationException( e.getMessage());
			}
		}
		return( found);
	}
}
