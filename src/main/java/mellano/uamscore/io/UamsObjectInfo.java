/*
 * Builds stream metadata for one class: its mapped name, an object id and which kind it is
 * (serializable, externalizable or externalizable wrapper). For serializable classes it also holds
 * a case-insensitively sorted field list with one type code per field. The main constructor
 * decides the kind, then init gathers fields into m_list from the class and its superclasses up to
 * Object, and the constructor sorts them and calls computeFieldInfo. The byte-typed constructor
 * sets the kind directly and skips type codes. Class objects for the checks are loaded on first
 * use into static fields.
 */
package mellano.uamscore.io;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UamsObjectInfo {

    private long ObjectID;

    private String className;

	private boolean serializable = false;

	private boolean externalizable = false;

	private boolean externalizableWrap = false;

	private Class m_ofClass;

    /**
     * Accumulator that init fills across the class and its superclasses before it is copied into
     * m_fields.
     */
    private List m_list = new ArrayList(); 

	private Field[] m_fields;


	public static final Field[] NO_FIELDS = {};
    /**
     * Holds one code per entry of m_fields, in the same order: JVM descriptor letters for
     * primitives, '[' for arrays and 'L' for other references. Stays null when there are no fields
     * or computeFieldInfo never ran.
     */
    char primFieldTypecodes[];

	public UamsObjectInfo(Class classVal, long id, UamsGenericNameMap map) {
        className   = map.getName(classVal);

		// A zero id is replaced by a fixed non-zero default.
		ObjectID    = (id == 0L ) ? -6120832682080437368L : id;

		m_ofClass    = classVal;

		// To count as externalizable, a class must first be assignable to UamsExternalizable and
		// then have a public writeExternal(UamsObjectOutput), which getMethod also finds when
		// inherited.
		externalizable =
        (externalizableClass == null ? (externalizableClass = classForName("mellano.uamscore.io.UamsExternalizable")) : externalizableClass)
            .isAssignableFrom(classVal);

		if(externalizable) {
            try {
                classVal.getMethod("writeExternal",
                                   new Class[]
                                   { objectOutputClass == null ?     (objectOutputClass = classForName("mellano.uamscore.io.UamsObjectOutput")) : objectOutputClass});
            }
            catch(java.lang.NoSuchMethodException ex) {
                // Without writeExternal, the class drops to the serializable test, which passes
                // because UamsExternalizable extends UamsSerializable.
                externalizable = false;
            }
            catch(java.lang.SecurityException ex) {
                ex.printStackTrace();
            }
        }

		// Externalizable classes are never also serializable, so at most one of the three kind
		// flags ends up true.
		serializable = 
        externalizable ? false : ( serializableClass == null ?
                                 (serializableClass = classForName("mellano.uamscore.io.UamsSerializable")) : serializableClass )
            .isAssignableFrom(classVal);

		if(externalizable) {

			externalizableWrap = (externalizableWrapperClass == null ?         (externalizableWrapperClass = classForName("mellano.uamscore.io.UamsExternalizableWrapper"))      : externalizableWrapperClass).isAssignableFrom( classVal );
			// Classes that implement the wrapper interface get externalizableWrap instead, which
			// keeps the two flags exclusive.
			externalizable = ! externalizableWrap;

            // Neither of these kinds collects fields, so m_fields stays null and
            // primFieldTypecodes stays unset.
            return;

		} else if(! serializable ) {

			return;
		}

		init();

		m_fields = new Field[m_list.size()];

		m_list.toArray(m_fields);

		// Sorting by lowercased name gives an order that does not depend on getDeclaredFields; for
		// example, Name, age and count become age, count, Name.
		if(m_fields.length > 1) {
            Arrays.sort(m_fields, new FieldComparator());
        }

        computeFieldInfo(m_fields);

    }

    /**
     * Type 2 marks serializable, 3 wrapper and 4 externalizable; any other value leaves all flags
     * false and the field list empty. className is the raw Java name, ObjectID stays 0, and
     * computeFieldInfo is not called.
     */
    public UamsObjectInfo(byte type, Class classVal) {

        if( type == 2 ) serializable = true;
        if( type == 4 ) externalizable = true;
        if( type == 3 ) externalizableWrap = true;

        m_ofClass = classVal;
        className = classVal.getName();
        init();

        m_fields = new Field[m_list.size()];

        m_list.toArray(m_fields);

        if(m_fields.length > 1) {
            Arrays.sort(m_fields, new FieldComparator());
        }

    }

    protected static boolean isArrayObj(Object obj) {
		return obj.getClass().isArray();
	}

    protected static boolean isPrimitiveObj(Object obj) {
		return isPrimitiveObj(obj.getClass());
	}

	/**
	 * True only for String and the eight boxed primitive classes, compared by identity.
	 */
	protected static boolean isPrimitiveObj(Class cl) {

		return
			cl == (stringClass == null ?                 (stringClass = classForName("java.lang.String"))            : stringClass) || 
			cl == (booleanClass == null ?                (booleanClass = classForName("java.lang.Boolean"))          : booleanClass) ||
			cl == (integerClass == null ?                (integerClass = classForName("java.lang.Integer"))          : integerClass)  || 
			cl == (byteClass == null ?                   (byteClass = classForName("java.lang.Byte") )               : byteClass ) || 
			cl == (shortClass == null ?                  (shortClass = classForName("java.lang.Short"))              : shortClass) || 
			cl == (characterClass == null ?              (characterClass = classForName("java.lang.Character"))      : characterClass ) || 
			cl == (longClass == null ?                   (longClass = classForName("java.lang.Long"))                : longClass) || 
			cl == (doubleClass == null ?                 (doubleClass = classForName("java.lang.Double"))            : doubleClass) || 
			cl == (floatClass == null ?                  (floatClass= classForName("java.lang.Float"))               : floatClass);
	}


    public long getOID(){
		return ObjectID;
	}

    public String getClassName(){
        return className;
    }


    boolean isSerializable(){
		return serializable;
	}

	boolean isExternalizable(){
		return externalizable;
	}

	boolean isExternalizableW(){
		return externalizableWrap;
	}


	public Field[] getFields(){
		return m_fields;
	}
	

	private void init(){

		if(m_fields != null) { // has completed
            return;
        }

		if( !serializable ){

			m_fields = NO_FIELDS;

		} else if( serializable ) {

			try {

				// A static serialPersistentFields array, honoured only when it is private, static
				// and final, chooses which fields to keep.
				Field fld = m_ofClass.getDeclaredField("serialPersistentFields");
				fld.setAccessible(true);
				// The argument is ignored for a static field; a value of another array type raises
				// ClassCastException, and init then falls back to the full scan.
				Field[] pFields = (Field[]) fld.get(m_ofClass);

				int modifiers = fld.getModifiers();

				if (Modifier.isPrivate(modifiers) &&
				    Modifier.isFinal(modifiers) &&
				    Modifier.isStatic(modifiers)) {
						m_fields = pFields;
				}

			} catch(NoSuchFieldException  e) {
                m_fields = null;
            }
            catch(IllegalAccessException  e) {
                m_fields = null;
            }
            catch(IllegalArgumentException e) {
                m_fields = null;
            }
            catch(ClassCastException e) {
                m_fields = null;
            }

			if(m_fields == null) {

				// The fallback keeps every declared non-static, non-transient field of this class,
				// whatever its access.
				Field[] queryFields = m_ofClass.getDeclaredFields();

				for (int i=0 ; i < queryFields.length ; i++) {                    
					int mod = queryFields[i].getModifiers();
					if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
						m_list.add(queryFields[i]);
					}
				}

			}	else {

				Field qfields[] = new Field[ m_fields.length];

				java.lang.reflect.Field ff = null;

				// Each listed name must exist in this class with the same type; for example, a
				// listed long count against a declared int count is dropped, and unknown names are
				// skipped.
				for (int i=qfields.length-1 ; i >= 0 ; i-- ) {

					try {

						ff = m_ofClass.getDeclaredField(m_fields[i].getName());

						if (m_fields[i].getType() == ff.getType()) {
						    m_list.add(ff);
						}

					} catch (java.lang.NoSuchFieldException e) {
					}
				}
			}

			// Resetting to null lets the recursive call below pass the guard at the top of init.
			m_fields = null; // Come Back to normal 

			// Inspect Super Classes for Fields 

			Class superCl = m_ofClass.getSuperclass();

			// Every superclass below Object is scanned, whether or not it implements
			// UamsSerializable.
			if(	superCl != (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass) && 
				superCl != null) {

				Class framedClass = m_ofClass;

				// m_ofClass is swapped for the call and restored afterwards, because init reads
				// the class to scan from it.
				m_ofClass = superCl;

				init();
                m_ofClass = framedClass;

			}
		}
    }
	
    private void computeFieldInfo(Field[] fields) {

        // Skipped when m_ofClass is null; otherwise the counter i must end equal to the field
        // count.
        if (m_ofClass == null)
            return;

        int pf = fields.length;

        if (pf > 0) {
            // With no fields, the array is never allocated and the loop body never runs.
            this.primFieldTypecodes = new char[pf];
        }

        int i = 0;

        try {
            for (int n = 0; n < fields.length; n++) {

                Field fld = fields[n];
                Class type = fld.getType();

                if (type.isPrimitive()) {
                    // For example, sorted fields count:int, data:byte[] and name:String yield I, [
                    // and L.
                    if (type == Integer.TYPE) {
                        primFieldTypecodes[i++] = 'I';
                    } else if (type == Byte.TYPE) {
                        primFieldTypecodes[i++] = 'B';
                    } else if (type == Long.TYPE) {
                        primFieldTypecodes[i++] = 'J';
                    } else if (type == Float.TYPE) {
                        primFieldTypecodes[i++] = 'F';
                    } else if (type == Double.TYPE) {
                        primFieldTypecodes[i++] = 'D';
                    } else if (type == Short.TYPE) {
                        primFieldTypecodes[i++] = 'S';
                    } else if (type == Character.TYPE) {
                        primFieldTypecodes[i++] = 'C';
                    } else if (type == Boolean.TYPE) {
                        primFieldTypecodes[i++] = 'Z';
                    }
                } else if (type.isArray()) {
                    primFieldTypecodes[i++] = '[';
                } else {
                    primFieldTypecodes[i++] = 'L';
                }

            }
        }

        catch (ArrayIndexOutOfBoundsException e) {

            // An overflow of the code array is reported as the same InternalError as a count
            // mismatch.
            throw new InternalError("field count mismatch for class " + m_ofClass.getName());
            
        }

        if (i != pf) {
            throw new InternalError("field count mismatch for class " + m_ofClass.getName());            
        }
    }

	static Class booleanClass;
	static Class integerClass; 
	static Class floatClass;
	static Class characterClass;
	static Class byteClass;
	static Class shortClass;
	static Class stringClass;
	static Class longClass;
	static Class doubleClass;
	static Class objectClass;
	static Class externalizableClass;
	static Class objectOutputClass;
	static Class serializableClass;
	static Class externalizableWrapperClass;

	/**
	 * Converts ClassNotFoundException to NoClassDefFoundError so the lazy loads can sit inside
	 * expressions.
	 */
	static Class classForName(String className) {

		try {
            return Class.forName(className);
        } catch( java.lang.ClassNotFoundException e ) {
            throw new java.lang.NoClassDefFoundError( e.getMessage() );
        }
    }


}
