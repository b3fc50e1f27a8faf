package mellano.uamsimpl.shared.utils.io;

import mellano.uams.UamsPropertiesReader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

/**
* Input stream that replaces %name% tokens with values taken from a properties reader.
*/
public class SubstInputStream extends FilterInputStream {
	
	protected UamsPropertiesReader reader = null;
	protected StringReader substValue = null;
	protected boolean strict = false;
	
	/**
	* Constructor for the SubstInputStream object
	*/
	public SubstInputStream(InputStream in, UamsPropertiesReader reader) {
		this(in, reader, false);
	}
	
	/**
	* Constructor for the SubstInputStream object
	*
	* @param strict whether a missing value raises an IOException
	*/
	public SubstInputStream(
	InputStream in,
	UamsPropertiesReader reader,
	boolean strict
	) {
		super(in);
		this.reader = reader;
		this.strict = strict;
	}
	
	public int read() throws IOException {
		if (substValue == null) {
			int c = super.read();
			if (c != '%') {
				return c;
			}
			
			/*read uptil the next % sign*/
			StringWriter pname = new StringWriter();
			while ((c = super.read()) != -1 && c != '%') {
				pname.write(c);
			}
			
			if (c == -1) {
				throw new IOException("Unexpected end of stream");
			}
			
			String pluginValue;
			String pname_str = pname.toString();
			pluginValue = (String)reader.getProperty(pname_str);
			
			if (pluginValue == null) {
				if (strict)
					throw new IOException(
							"Value for '" + pname_str + "' is missing");
				else {
					return read();
				}
			}
			
			substValue = new StringReader(pluginValue);
			/*an empty value falls through to the underlying stream*/
			return read();
		} else {
			int c = substValue.read();
			if (c != -1)
				return c;
			else {
				substValue = null;
				return read();
			}
		}
	}
	
	/**
	* Read a byte array
	*/
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	
	/*This implementation actually reads byte-by-byte into the array*/
	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || off > b.length || len < 0
			|| off + len > b.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;  /*Nothing to read*/

		}
		/*Read the first byte*/
		int c = read();
		if (c == -1) {
			return -1;
		}
		b[off] = (byte)c;
		int i;
		
		for (i = 1; i < len; i++) {
			c = read();
			if (c == -1) {
				break;
			}
			if (b != null)
				b[off + i] = (byte)c;
		}
		return i;
	}
}
