/*
 * Reads a log storage layout from configuration properties in its constructor and keeps, per event
 * bundle, a position-to-attribute array and its inverse. Each "storage.scheme" entry yields a
 * field info made by the subclass, a type code and a fixed pseudo-ID or NOT_DEFINED. Each
 * "bundle.list" entry names a bundle whose "bundle.<nickname>" list fills the NOT_DEFINED
 * positions in order. An optional "mandatory.attr.pos" list fills a position array for pseudo-IDs.
 * Any parse failure surfaces as UamsConfigurationException, and the getters return the built
 * structures themselves.
 */
package mellano.uamsimpl.server.log;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.module.UamsConfigProperties;

import java.util.Hashtable;
import java.util.StringTokenizer;

public abstract class LogStorageConfig implements UamsService {
    public static final String PN_STORAGE_SCHEME = "storage.scheme";
    public static final String PN_BUNDLE_LIST = "bundle.list";
    public static final String PN_BUNDLE_MAP = "bundle.";
    public static final String PN_MANDATORY_ATTR_POS = "mandatory.attr.pos";

    /**
     * Absence of the scheme property is caught right after the read and reported as a
     * configuration error.
     */
    public static final String[] DEFAULT_STORAGE_SCHEME = null;

    /**
     * One entry per scheme item in order, so index i here is the same position i used in every
     * attribute array.
     */
    protected LogRecordFieldInfo[] storageFields;
    // Hashtable of LogEventBundle to attribute ID per storage field
    protected Hashtable attributeMap;
    // Hashtable of LogEventBundle to predefined attribute position mapping
    protected Hashtable positionMap;
    /**
     * Indexed by MANDATORY_ATTR_COUNT plus a pseudo-ID; stays null when the property is absent or
     * empty.
     */
    protected int[] mandatoryAttrPos;

    public LogStorageConfig(UamsConfigProperties params)
            throws UamsConfigurationException {

        try {
            String[] storageScheme = params.getStringArray(PN_STORAGE_SCHEME,
                    DEFAULT_STORAGE_SCHEME);
            if(storageScheme == null) {
                throw new UamsConfigurationException(PN_STORAGE_SCHEME +
                        " property was not found");
            }
            // Both abstract factories are called from this constructor, so a subclass's own field
            // initializers have not run yet when they execute.
            storageFields = createFieldInfoArray(storageScheme.length);
            int[] types = new int[storageScheme.length];
            int[] storageAttributes = new int[storageScheme.length];

            // parse storage scheme
            attributeMap = new Hashtable();
            positionMap = new Hashtable();
            for(int i = 0; i < storageScheme.length; i++) {
                // Entries need four colon-separated parts: field name, storage type passed to
                // newFieldInfo, event type name and attribute name; fewer parts throw
                // NoSuchElementException, wrapped below as a configuration exception.
                StringTokenizer s = new StringTokenizer(storageScheme[i], ":", false);
                String name = s.nextToken().trim();
                String typeName = s.nextToken().trim();
                storageFields[i] = newFieldInfo(name, typeName);
                types[i] = (LogFormatterFactoryImpl.stringToType(s.nextToken().trim()));
                storageAttributes[i] = (LogFormatterFactoryImpl.stringToAttr(s.nextToken().trim()));
            }

            // now parse mapping scheme
            String[] eventBundles = params.getStringArray(PN_BUNDLE_LIST, null);
            if(eventBundles == null) {
                throw new UamsConfigurationException(PN_BUNDLE_LIST +
                        " property was not found");
            }

            String name_ = PN_BUNDLE_MAP;
            for(int i = 0; i < eventBundles.length; i++) {
                StringTokenizer s = new StringTokenizer(eventBundles[i], ":", false);
                String bundleNickname = s.nextToken().trim();
                String bundleName = s.nextToken().trim();
                String storageMappingName = name_ + bundleNickname;

                // Unlike the factory, a bundle with no mapping list fails the whole configuration
                // rather than being skipped.
                String[] storageMapping = params.getStringArray(storageMappingName, null);
                if(storageMapping == null) {
                    throw new UamsConfigurationException(
                            storageMappingName + " property was not found");
                }
                int[] attrMapping = new int[types.length];
                UamsLogEventBundle bundle = UamsLogEventBundle
                        .getBundle(bundleName);
                // k advances only at open positions, so the mapping list holds names just for
                // those: with positions [TIMESTAMP, open, open] and list [text, num], j=1 takes
                // "text" and j=2 takes "num". A short list throws ArrayIndexOutOfBoundsException,
                // and extra names are ignored.
                for(int j = 0, k = 0; j < types.length; j++) {
                    if(storageAttributes[j] == LogFormatter.NOT_DEFINED) {
                        try {
                            attrMapping[j] = bundle
                                    .attributeNameToID(storageMapping[k++].trim());
                        } catch (UamsIllegalArgumentException uiae) {
                            attrMapping[j] = LogFormatter.NOT_DEFINED;
                        }
                    } else
                        attrMapping[j] = storageAttributes[j];
                }
                // now create position mapping for predefined attr
                int[] attrToPosMapping = new int[UamsLogEventBundle.MAX_ATTRIBUTE];
                // Inverse lookup from attribute ID to position, -1 where unmapped; pseudo-IDs are
                // negative and never match j. The inner loop keeps the last match, so an ID at
                // positions 1 and 3 maps to 3, and [-1, 4, 7] gives entry 4 = 1 and entry 7 = 2.
                for(int j = 0; j < attrToPosMapping.length; j++) {
                    attrToPosMapping[j] = -1;
                    for(int k = 0; k < attrMapping.length; k++) {
                        if(attrMapping[k] == j) {
                            attrToPosMapping[j] = k;
                        }
                    }
                }

                // check for mandatory attr mapping
                String[] mandatoryAttr = params.getStringArray(PN_MANDATORY_ATTR_POS, null);
                if(mandatoryAttr != null && mandatoryAttr.length != 0) {
                    // we found mandatory attr section - parse it
                    mandatoryAttrPos = new int[LogFormatter.MANDATORY_ATTR_COUNT];
                    for(int j = 0; j < mandatoryAttr.length; j++) {
                        String tmp = mandatoryAttr[j];
                        // each entry looks like attrName:number
                        StringTokenizer stk = new StringTokenizer(tmp, ":");
                        int ai = LogFormatterFactoryImpl.stringToAttr(stk.nextToken());
                        int pi = (Integer.parseInt(stk.nextToken()));
                        // Each entry is "attrName:position", with TIMESTAMP (-1) landing at index
                        // 9 and SESSION_ID (-10) at index 0; "TIMESTAMP:3" sets index 9 to 3.
                        // Names are not trimmed and an unknown one yields -11, so index -1 throws;
                        // unset indices stay 0.
                        mandatoryAttrPos[mandatoryAttrPos.length + ai] = pi;
                    }
                }

                attributeMap.put(bundle, attrMapping);
                positionMap.put(bundle, attrToPosMapping);
            }
        } catch (UamsConfigurationException e) {
            throw e;
        } catch (Exception e) {
            String msg = UamsException.getNestedMessage(e);
            System.out.println(msg);
            throw new UamsConfigurationException(msg);
        }
    }

    public abstract LogRecordFieldInfo newFieldInfo(String name, String type)
            throws UamsConfigurationException;

    public abstract LogRecordFieldInfo[] createFieldInfoArray(int n)
            throws UamsConfigurationException;

    public LogRecordFieldInfo[] getStorageFields() {
        return storageFields;
    }

    /**
     * Returns the live table, keyed by bundle, whose int arrays are indexed by position.
     */
    public Hashtable getPosToAttrMap() {
        return attributeMap;
    }

    /**
     * Returns the live table of inverse arrays indexed by attribute ID.
     */
    public Hashtable getAttrToPosMap() {
        return positionMap;
    }

    /**
     * May be null when no mandatory positions were configured.
     */
    public int[] getMandatoryAttrPosMap() {
        return mandatoryAttrPos;
    }
}

//  -----------------------------------------------------------------------
//  E N D   O F   F I L E
//  -----------------------------------------------------------------------
