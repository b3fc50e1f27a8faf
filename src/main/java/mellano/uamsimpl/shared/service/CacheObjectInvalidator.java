package mellano.uamsimpl.shared.service;

import mellano.uams.UamsException;
import mellano.uams.UamsService;

/**
 * <code>CacheObjectInvalidator</code> represents a service mechanism to enable cache invalidation. A cache object
 * invalidator service can be implemented by developers of module implementing a cache (e.g. role hierarchy module). The
 * purpose of this service is to allow switchable cache synchronization mechanisms to be used in solutions.
 */
public interface CacheObjectInvalidator
    extends UamsService
{

  /**
   * Invalidates any cached information associated with the given object, identified by its name.
   * 
   * @param token
   *          The token object.
   * @param objectName
   *          The name of the object to invalidate.
   */
  public void invalidate(Object token, String objectName) throws UamsException;

  /**
   * Clears a cache from all cached information.
   * 
   * @param token
   *          The token object.
   */
  public void clear(Object token) throws UamsException;
}
