package mellano.uamsimpl.shared.utils;

/**
 * Expirable Cache result interface
 */
public interface ExpirableCacheResult extends CacheResult
{

  /**
   * checks the status of the result
   * @return true if cached result expired
   */
  public boolean isExpired();

}
