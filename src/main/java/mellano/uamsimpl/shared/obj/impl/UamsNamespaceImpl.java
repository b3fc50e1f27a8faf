/*
 * Namespace object whose dynamic properties come from AbstractPropertiesOwnerImpl. Equality also
 * requires the other side to be a UamsNamespaceImpl before deferring to the inherited comparison.
 */
package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.obj.UamsNamespace;

/**
 * the simplest implementation of UamsNamespace interface.
 */
public class UamsNamespaceImpl extends
    AbstractPropertiesOwnerImpl implements UamsNamespace {

  static final long serialVersionUID = 777786276707706322L;

  /**
   * constructor
   */
  public UamsNamespaceImpl(String name) {
    super(name);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof UamsNamespaceImpl))
      return false;

    return super.equals(obj);
  }
}
