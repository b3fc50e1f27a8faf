/*
 * Contract for building a UamsObjectSpec from one object element of the XML; the generator looks
 * up one implementation per className.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.storage.UamsObjectSpec;

import org.w3c.dom.Node;

public interface UamsObjectSpecGeneratorHandler {

  public UamsObjectSpec handleObjectSpecCreation(Node objectNode) throws UamsIllegalArgumentException;

}
