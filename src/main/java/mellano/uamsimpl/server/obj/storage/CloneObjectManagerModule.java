/*
 * Keeps callers and the delegate from sharing object instances. getObject returns a clone of the
 * delegate's result, and addObject and setObject hand the delegate a clone of the caller's object.
 * removeObject, getObjects and getNames are inherited and pass through uncloned.
 */
package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;

public class CloneObjectManagerModule extends DelegationObjectManagerModule{
	
  /**
   * This overrides the base accessor, so each call builds a new CloneImpl rather than returning
   * the service that init stored.
   */
  public UamsService getService(){
    return new CloneImpl();
  }
  
  private class CloneImpl extends DelegationObjectManagerModule.DelegationManagerService {
    private CloneImpl(){super();}
    
    public UamsObject getObject(Object session,String id) 
          throws UamsNotFoundException,UamsNotActiveException,UamsException{
      // The module's activeCheck runs before delegating, and setObject and addObject do the same.
      CloneObjectManagerModule.super.activeCheck();
      UamsObject object = super.getObject(session,id);
      try{
		return (UamsObject)object.clone();
      }catch(CloneNotSupportedException e){
        // A clone failure is printed to standard output and rethrown as UamsOperationException
        // with UNKNOWN_ERROR; setObject and addObject handle it the same way.
        String msg = UamsException.getNestedMessage(e);
        System.out.println(msg);
        throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,msg);
      }
    }
    
    public void setObject(Object session,UamsObject object) 
                throws UamsNotFoundException,UamsVerificationException,
                       UamsNotActiveException,UamsException{
	    CloneObjectManagerModule.super.activeCheck();
        
        try{
		  super.setObject(session,(UamsObject)object.clone());
        }catch(CloneNotSupportedException e){
          String msg = UamsException.getNestedMessage(e);
          System.out.println(msg);
          throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,msg);
        }
    }
    
    public void addObject(Object session,UamsObject object) throws UamsException{
	    CloneObjectManagerModule.super.activeCheck();
        
        try{
		  super.addObject(session,(UamsObject)object.clone());
        }catch(CloneNotSupportedException e){
          String msg = UamsException.getNestedMessage(e);
          System.out.println(msg);
          throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,msg);
        }
		
    }
    
  }
}
