package mellano.uamsimpl.server.storage.sync;

/**
 * This interface defines minimum synchronisation interface for storage.
 */
public interface SyncStorage
{
   public void addObject(Object obj);
   public void setObject(Object obj);
   public void removeObject(Object obj);
}
