package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Default implementation of the UAMS hashtable schema interface.
 *
 */
public class DefaultHashSchemaLink implements HashSchemaLink {

    /**
     *  Add an object to UAMS hashtable storage.
     */
    public void setObject(Hashtable store, UamsObject o) throws UamsOperationException {
        try {
            String encoded = obj2str(o);
            store.put(o.getName(), encoded);
        } catch (Exception e) {
            String mes = UamsException.getNestedMessage(e);
            System.out.println(mes);
            throw new UamsOperationException(mes);
        }
    }

    /**
     *  Get a UAMS object from the hashtable storage.
     */
    public UamsObject getObject(Hashtable store, String name) throws UamsNotFoundException, UamsOperationException {

        String encoded = (String) store.get(name);
        if (encoded == null) throw new UamsNotFoundException("name=" + name);
         try {
            return (UamsObject) str2obj(encoded);
        } catch (Exception e) {
            String mes = UamsException.getNestedMessage(e);
            System.out.println(mes);
            throw new UamsOperationException(mes);
        }
    }

    /**
     *  Remove a UAMS object from the hashtable storage. If the object does not
     *  exist the method returns without any error.
     */
    public void removeObject(Hashtable store, String name) {
        store.remove(name);
    }

    
    /**
     *  Get a name for all UAMS objects in the hashtable storage.
     */
    public Enumeration getNames(Hashtable store, String filter) {
        return store.keys();
    }

	protected String obj2str(Object obj) throws Exception {
	   	ByteArrayOutputStream fos = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(fos);
	   	ObjectOutputStream oos = new ObjectOutputStream(zip);
	   	oos.writeObject(obj);
	   	oos.flush();
	   	zip.finish();
		return NonRFCBase64.encode(fos.toByteArray());
	}


	protected Object str2obj(String buf) throws Exception {
		byte[] bbuf = NonRFCBase64.decode(buf);
    	ByteArrayInputStream fis = new ByteArrayInputStream(bbuf);
 		GZIPInputStream zip = new GZIPInputStream(fis);
  		ObjectInputStream ois = new ObjectInputStream(zip);
  		return ois.readObject();
	}
}
