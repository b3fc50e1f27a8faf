/*
 * Contract for creating stored objects from a DOM of object definitions.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsException;

import org.w3c.dom.Document;

public interface UamsObjectGenerator {

  public void generateObjects(Document objects) throws UamsException;
}
