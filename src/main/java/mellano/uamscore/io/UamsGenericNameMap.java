/*
 * Translates between classes and the names or wrapper classes listed in the
 * UamsObjectStreamConstans tables. The constructor loads every class named in WRAPPERS_NAME and
 * keeps its public constructor taking Object, keyed by the entry's class, for getWCtor. getName
 * and getMapClass map a class to its stream name and back over CLASSES_MAP, falling back to the
 * plain Java name. getWrapper and getMapName are further linear lookups over the same tables.
 */
package mellano.uamscore.io;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class UamsGenericNameMap implements UamsObjectStreamConstans {

    Map m_hash = new HashMap(WRAPPERS_NAME.length);

    /**
     * Fails with ClassNotFoundException or NoSuchMethodException if any listed wrapper class is
     * missing or lacks a public constructor taking Object.
     */
    public UamsGenericNameMap() throws ClassNotFoundException,
            NoSuchMethodException {
        Constructor cnst;
        Class cl;

        for (int i = 0; i < WRAPPERS_NAME.length; i++) {
            cl = Class.forName(WRAPPERS_NAME[i].name);
            cnst = cl.getConstructor(new Class[] { objectClass == null ? (objectClass = classForName("java.lang.Object"))
                    : objectClass });

            m_hash.put(WRAPPERS_NAME[i].cl, cnst);
        }

    }

    /**
     * Throws UamsIOException, rather than returning null, for a class without a registered
     * wrapper.
     */
    public Constructor getWCtor(Class cl) throws UamsIOException {
        Constructor cnst = (Constructor) m_hash.get(cl);

        if (cnst == null)
            throw new UamsIOException("No Wrraper for " + cl.getName()
                    + " class");
        return cnst;
    }

    public String getName(Class cl) {
        String ret = null;

        // Compares by identity, so only the exact listed class matches; for example, a class
        // absent from CLASSES_MAP yields its getName() value.
        for (int i = 0, l = UamsObjectStreamConstans.CLASSES_MAP.length; i < l; i++) {
            if (cl == UamsObjectStreamConstans.CLASSES_MAP[i].cl) {
                ret = UamsObjectStreamConstans.CLASSES_MAP[i].name;
                break;
            }
        }

        return ret == null ? cl.getName() : ret;
    }

    public String getWrapper(Class cl) {
        String ret = null;

        // Unlike getName, this returns null when no entry matches.
        for (int i = 0, l = WRAPPERS_NAME.length; i < l; i++) {
            if (cl == WRAPPERS_NAME[i].cl) {
                ret = WRAPPERS_NAME[i].name;
                break;
            }
        }
        return ret;
    }

    public Class getMapClass(String className) throws ClassNotFoundException {
        Class ret = null;

        for (int i = 0, l = UamsObjectStreamConstans.CLASSES_MAP.length; i < l; i++) {
            if (UamsObjectStreamConstans.CLASSES_MAP[i].name.equals(className)) {
                ret = UamsObjectStreamConstans.CLASSES_MAP[i].cl;
                break;
            }
        }

        // Unlisted names go to Class.forName, which may throw ClassNotFoundException.
        return ret == null ? Class.forName(className) : ret;
    }

    public String getMapName(String className) throws ClassNotFoundException {
        Class ret = null;

        for (int i = 0, l = UamsObjectStreamConstans.CLASSES_MAP.length; i < l; i++) {
            if (UamsObjectStreamConstans.CLASSES_MAP[i].name.equals(className)) {
                ret = UamsObjectStreamConstans.CLASSES_MAP[i].cl;
                break;
            }
        }
        return ret == null ? className : ret.getName();
    }

    static Class objectClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so the lazy load can sit inside an
     * expression.
     */
    static Class classForName(String className)

    {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

}
