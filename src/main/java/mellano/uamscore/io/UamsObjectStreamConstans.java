package mellano.uamscore.io;

/**
 * Stream codes and class name tables of the UAMS object stream.
 */
public interface UamsObjectStreamConstans {
	/** null reference */
	byte TC_NULL = 123;
	/** object: UTF name of its class (UamsGenericNameMap.getName), then a KIND_ byte */
	byte TC_OBJECT = 111;
	/** string */
	byte TC_STRING = 115;
	/** string array */
	byte TC_STRINGARRAY = 114;
	/** vector wrapper */
	byte TC_VECTOR = 127;
	/** hashtable wrapper */
	byte TC_HASH = 126;
	/** string too long for writeUTF: int length, then the chars */
	byte TC_LONGSTRING = 116;
	/** boxed primitive: its type code ('I', 'J', 'Z'...), then the value */
	byte TC_PRIMITIVE = 118;
	/** array of objects: byte dimensions, UTF name of the innermost element class, int length, elements */
	byte TC_ARRAY = 97;
	/** one-dimensional primitive array: int length, its type code, then the values */
	byte TC_PRIMARRAY = 112;
	/** java.util.Date: the time as a long */
	byte TC_DATE = 100;
	/** other java.io.Serializable object: int length, then its Java serialization bytes */
	byte TC_SERIALIZED = 106;

	/** After TC_OBJECT and the class name: the object writes itself (writeExternal) */
	byte KIND_EXTERNAL = 101;
	/** After TC_OBJECT and the class name: a class with a wrapper, which writes it */
	byte KIND_WRAPPED = 119;
	/** After TC_OBJECT and the class name: the field count, then each persistent field */
	byte KIND_FIELDS = 102;

	/** First short of every stream */
	short STREAM_MAGIC = 0x5541;
	/** Second short of every stream */
	short STREAM_VERSION = 1;

	/**
	 * A class and the name that stands for it.
	 */
	public static class ClassEntry {
		public String name;
		public Class cl;

		public ClassEntry(String name, Class cl) {
			this.name = name;
			this.cl = cl;
		}
	}

	/**
	 * Wrapped class to its wrapper class name; the wrapper has a public (Object) constructor.
	 */
	ClassEntry[] WRAPPERS_NAME = {
		new ClassEntry("mellano.uamscore.io.UamsWVector", java.util.Vector.class),
		new ClassEntry("mellano.uamscore.io.UamsWHash", java.util.Hashtable.class)
	};

	/**
	 * Short wire names of frequently sent classes.
	 */
	ClassEntry[] CLASSES_MAP = {
		new ClassEntry("S", String.class),
		new ClassEntry("V", java.util.Vector.class),
		new ClassEntry("H", java.util.Hashtable.class)
	};
}
