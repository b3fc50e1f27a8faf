/*
 * Builds and stores objects described in an XML DOM. init must run first, because it supplies the
 * data manager, the caller, the per-class handler table and the delete flag. generateObjects then
 * walks the uamsObject elements and reads each one's className and objName. It asks the handler
 * registered for that className to turn the element into a UamsObjectSpec, and passes the spec to
 * createObject, which stores it through the data manager. An object that already exists is either
 * left alone or replaced, depending on the delete flag.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectSpec;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UamsObjectGeneratorImpl implements UamsObjectGenerator {
  protected UamsDataManager m_dataManager = null;
  protected UamsConfigProperties m_props = null;
  protected Object m_caller = null;
  protected boolean m_deleteFirst = false;

  /**
   * Maps a className string from the XML to the UamsObjectSpecGeneratorHandler that builds specs
   * for that class.
   */
  protected Hashtable m_handlers = null;
  protected UamsObjectSpecGeneratorHandler specHandler= null;

  public void init(UamsDataManager dataManager, Object caller, 
                   Hashtable handlers, boolean deleteIfExists) {

    m_handlers = handlers;

    m_dataManager = dataManager;
    m_caller = caller;
    m_deleteFirst = deleteIfExists;

    specHandler = new UamsObjectSpecGeneratorHandlerImpl();
  }

  public void generateObjects(Document objectsDOM) throws UamsException {

    if (null == objectsDOM) {
      throw new UamsIllegalArgumentException("DOM of objects definitions cannot be null.");
    }

    Element root = objectsDOM.getDocumentElement();

    if (null == root) {
      throw new UamsIllegalArgumentException("Root element cannot be null.");
    }
    // getElementsByTagName matches at any depth below the root, in document order, so nested
    // uamsObject elements are processed too.
    NodeList objectsTag = root.getElementsByTagName("uamsObject");

    if (objectsTag != null) {

      for (int i = 0; i < objectsTag.getLength(); i++) {
        Node objectNode = objectsTag.item(i);

        String className = getChildTagValue(objectNode, "className");
        String objName = getChildTagValue(objectNode, "objName");

        // A missing name stops the whole run, and objects created by earlier iterations stay
        // stored.
        if (null == className || null == objName) {
          throw new UamsIllegalArgumentException("Object definition must have className and objName.");
        }

        // ask the handler to create the spec
        UamsObjectSpecGeneratorHandler oh = (UamsObjectSpecGeneratorHandler)m_handlers.get(className);
        UamsObjectSpec spec = oh.handleObjectSpecCreation(objectNode);

        //construct object with it's spec
        createObject(className, objName, spec);
      }
    }
  }

  /**
   * Reads the text of the first descendant element named valueName; for example, a className
   * element containing Resource gives Resource. A missing or empty element raises a
   * NullPointerException, which is caught, logged to standard output and turned into a null
   * result.
   */
  protected String getChildTagValue(Node objectNode, String valueName) {
    String result = null;

    try {
      NodeList valueList = ((Element)objectNode).getElementsByTagName(valueName);
      result = valueList.item(0).getFirstChild().getNodeValue();
    } catch (NullPointerException e) {
      System.out.println("Missing value " + valueName + " in node " +
                         objectNode.getFirstChild().getNodeName());
    }

    return result;
  }


  protected Object createObject(String className, String objName, UamsObjectSpec spec) throws UamsException {
    UamsObject object = null;
    UamsObject existing = null;
    Object result = null;
    int objectTypeId = m_dataManager.getTypeId(className);

    // The object is built before the existence check because the lookup and removal use its
    // getName() result, not objName.
    object = m_dataManager.newObject(m_caller, objName, spec, objectTypeId);

    try { // check if it doesn't exist
      existing = m_dataManager.getObject(m_caller, object.getName(), objectTypeId);
      // When the object is found and not being replaced, this returns null, so callers can tell a
      // skipped object from an added one.
      if (!m_deleteFirst) {
        return result;
      } else {
        m_dataManager.removeObject(m_caller, object.getName(), objectTypeId);
        existing = null;
      }
    } catch (UamsNotFoundException e1) {
    }

    // existing is null both when the lookup threw UamsNotFoundException and after a removal, so
    // both paths reach the add.
    if (existing == null) // non-exist object
      try {
        m_dataManager.addObject(m_caller, object, objectTypeId);
        result = object;
      } catch (UamsException e2) {
        throw e2;
      }

    return result;
  }

}
