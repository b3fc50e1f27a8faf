/*
 * Exposes the value held by a cached entry through getObject.
 */
package mellano.uamsimpl.shared.utils;

public interface CacheResult
{
  public Object getObject();
}
