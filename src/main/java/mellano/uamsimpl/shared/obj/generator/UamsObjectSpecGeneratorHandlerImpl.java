/*
 * Turns one object element of the XML into a UamsObjectHashtableSpec. It finds the attributeList
 * element and reads key, dataType and value from each attribute element beneath it. Each value is
 * converted to the Java type named by dataType, and the results are collected in a UamsProperties
 * table that the spec wraps without copying.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.utils.StringParseHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UamsObjectSpecGeneratorHandlerImpl implements UamsObjectSpecGeneratorHandler {

  private final String DT_STRING = "String";
  private final String DT_BOOLEAN = "boolean";
  private final String DT_INT = "int";
  private final String DT_LONG = "long";
  private final String DT_FLOAT = "float";
  private final String DT_DOUBLE = "double";
  private final String DT_STRING_ARRAY = "String[]";
  private final String DT_INT_ARRAY = "int[]";
  private final String LIST_DELIMITER = ",";

  public UamsObjectSpec handleObjectSpecCreation(Node objectNode) throws UamsIllegalArgumentException {
    return new UamsObjectHashtableSpec(getAttributesValuesFromNode(objectNode));
  }

  protected UamsProperties getAttributesValuesFromNode(Node objectNode) throws UamsIllegalArgumentException {

    Element attrlistElement = (Element)objectNode;

    NodeList attributeListTag = attrlistElement.getElementsByTagName("attributeList");

    // Only the first attributeList is used; getElementsByTagName then collects attribute elements
    // at any depth below it, in document order.
    NodeList attributesTag = ((Element)attributeListTag.item(0)).getElementsByTagName("attribute");
    UamsProperties attrOfObjectFromDomNode = new UamsProperties();
    if (attributesTag != null) {
      for (int j = 0; j < attributesTag.getLength(); j++) {

        Node attributeNode = attributesTag.item(j);
        String key = getChildTagValue(attributeNode, "key");
        String dataType = getChildTagValue(attributeNode, "dataType");
        String value = getChildTagValue(attributeNode, "value");
        // An empty boolean value keeps giving false.
        if (dataType == null || (value == null && !dataType.equals(DT_BOOLEAN))) {
          // For example, dataType int with no value element fails here, while dataType boolean
          // with no value goes on with a null value.
          throw new UamsIllegalArgumentException("Missing dataType or value in attribute " + key);
        }

        // A repeated key overwrites the earlier entry, since the table keeps one value per key.
        setAttributeValue(attrOfObjectFromDomNode, key, value, dataType);

      }
    }
    return attrOfObjectFromDomNode;
  }

  /**
   * Same lookup as in the generator: the text of the first descendant with that tag, or null after
   * logging when it is absent or empty.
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

  /**
   * Dispatches on the exact, case-sensitive dataType name; for example, ("int", "42") stores
   * Integer 42, while "Int" falls through to the exception. The numeric wrappers throw
   * NumberFormatException for text they cannot parse, such as "4.2" for int, and that exception
   * passes straight out. Boolean(String) gives true only for "true" in any letter case, so null or
   * "yes" give false.
   */
  protected void setAttributeValue(UamsProperties attrToSet, String key, String value, String valType) throws UamsIllegalArgumentException {

    if (valType.equals(DT_STRING)) {

      attrToSet.put(key, value);
    } else if (valType.equals(DT_BOOLEAN)) {
      attrToSet.put(key, new Boolean(value));
    } else if (valType.equals(DT_INT)) {
      attrToSet.put(key, new Integer(value));
    } else if (valType.equals(DT_FLOAT)) {
      attrToSet.put(key, new Float(value));
    } else if (valType.equals(DT_DOUBLE)) {
      attrToSet.put(key, new Double(value));
    } else if (valType.equals(DT_STRING_ARRAY)) {

      // Both array types are split on a comma by StringParseHelper.
      attrToSet.put(key, StringParseHelper.parseStringArray(value, LIST_DELIMITER));
    } else if (valType.equals(DT_INT_ARRAY)) {
      attrToSet.put(key, StringParseHelper.parseIntArray(value, LIST_DELIMITER));
    } else if (valType.equals(DT_LONG)) {
      attrToSet.put(key, new Long(value));
    } else {
      throw new UamsIllegalArgumentException("Unsupported data type argument");
    }
  }
}
