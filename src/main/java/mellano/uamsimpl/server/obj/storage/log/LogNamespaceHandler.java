/*
 * Supplies the namespace variant of the object log handler: every event is tagged with the "NS"
 * object type and carries a details value of zero.
 */
package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsObject;

public class LogNamespaceHandler  extends LogObjectHandlerImpl {
  public static final String NAMESPACE_OBJECT_TYPE = "NS";
  public LogNamespaceHandler() {
  }
  public long bringHistory(UamsObject oldObject, UamsObject newObject) {
    // Namespaces carry no role history
    return 0;
  }
  public void setObjectType() {
    objectType = NAMESPACE_OBJECT_TYPE;
  }
}
