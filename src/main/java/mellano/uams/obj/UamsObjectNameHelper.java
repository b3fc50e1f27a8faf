package mellano.uams.obj;

import mellano.uams.UamsService;

/**
 * The relation codes UNRALATED_NAMESPACES through CHILD_NAMESPACE run from 0 to 3.
 * RELATIONS_NUMBER is 4, their count, so it can size an array indexed by relation code.
 */
public interface UamsObjectNameHelper extends UamsService {
                
    /**
     * Returns a default root namespace
     */ 
    String getRootNamespace();
   

    
    /**
     * Returns an object namespace
     */
    String getObjectNamespace(String objectName);
    
    
    /**
     * Returns an object name
     */
    String getObjectName(String fullName);
    
    
    /**
     * Returns namespace name delimiter  
     */
    String getNamespaceNameDelimiter(String name);
    
    
     /**
      * Default delimiter between an object name and its namespace.
      */
     static final String DEFAULT_NAMESPACE_NAME_DELEMITER = "@";

    
    String getDefaultNamespaceNameDelimiter();
    
    
    

    
    /**
     * Returns a common form of a namepsace
     */
    String toCanonicalForm(String name);

    
    /**
     * Returns a common form of an object name in namespace
     */
    String toCanonicalForm(String name, String namespace);
    
    
    /**
     * Returns an original form of a namepsace of an object
     */
    String fromCanonicalForm(String name);
    
    
    
    
    
    /**
     * Returns unrelated namepsaces flag
     */
    public static final int UNRALATED_NAMESPACES = 0;
    
    
    /**
     * Returns ident namepsaces flag
     */
    public static final int SAME_NAMESPACE = 1;
    
    
    /**
     * Returns part - total namepsaces flag
     */
    public static final int PARENT_NAMESPACE = 2;
   

    /**
     * Returns total - part namepsaces flag
     */
    public static final int CHILD_NAMESPACE =3;
    
    
    /**
     * Returns relations number
     */
    public static final int RELATIONS_NUMBER = 4;
    
    
    /**
     * Returns relations between namepsaces
     */
    int isRelatedNamespaces(String namespace1, String namespace2);
    
    
}
