package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsService;

/**
 * interface for object cache service
 */
public interface CachingManagerExtender
extends UamsService
{
  /**
   * invalidate entry
   * @param secret
   */
  void invalidate(Object secret, String objectName);
  
  /**
   * clear cache
   * @param secret
   */
  void clear(Object secret);
}
