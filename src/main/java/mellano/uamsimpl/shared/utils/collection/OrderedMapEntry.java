package mellano.uamsimpl.shared.utils.collection;

import mellano.uamsimpl.shared.utils.ExpirableCacheResult;

/**
 * The structure class for one entry in the ordered map used by the
 * expirable cache.
 *
 */
class OrderedMapEntry implements ExpirableCacheResult
{
  /**
   * The key associated with the value
   */
  Object  key;

  /**
   * The value associated with the key
   */
  Object  value;

  /**
   * The time (in milliseconds since Jan 1, 1970) at when the entry will expire;
   * zero means the entry never expires
   */
  long    expiredAt;

/**
 * Default constructor
 */
OrderedMapEntry( )
{
  key = "";
  value = "";
  expiredAt = 0;
}

/**
 * Constructor
 */
OrderedMapEntry( Object in_key, Object in_value, long in_expiredAt )
{
  // A null key is stored as the empty string, so getKey never returns null.
  key = (    in_key != null ) ?    in_key : "";
  value = in_value;
  expiredAt = in_expiredAt;
}

/**
 * Implementation for ExpirableCacheResult.getKey()
 */
public Object getKey( )     { return( key ); }

/**
 * Implementation for ExpirableCacheResult.getObject()
 */
public Object getObject( )  { return( value ); }

/**
 * Implementation for ExpirableCacheResult.isExpired()
 */
public final boolean isExpired( )
{
  // Zero means no expiry; otherwise the entry expires only once the clock is strictly past
  // expiredAt, so at exactly expiredAt it is still live.
  return(
    ( expiredAt == 0 ) ? false :
    ( System.currentTimeMillis() > expiredAt ) ? true : false );
}

}
