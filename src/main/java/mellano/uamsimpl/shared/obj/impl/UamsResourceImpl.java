/*
 * Resource object whose dynamic properties come from AbstractPropertiesOwnerImpl. Equality first
 * requires the other side to be a UamsResourceImpl before deferring to the inherited comparison.
 */
package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.obj.UamsResource;

/**
 * the simplest implementation of UamsResource interface.
 */
public class UamsResourceImpl extends
    AbstractPropertiesOwnerImpl implements UamsResource {

  static final long serialVersionUID = 2762842663250886424L;

  /**
   * The name comes from the inherited default constructor; setName can assign it later, and verify
   * rejects a null or blank name.
   */
  public UamsResourceImpl() {
  }

  public UamsResourceImpl(String name) {
    super(name);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof UamsResourceImpl))
      return false;

    return super.equals(obj);
  }
}
