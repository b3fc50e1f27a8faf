package mellano.uamsimpl.tools.support;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.storage.UamsDataManager;

/**
 * This class checkis all the stored objects serializability
 * It tries to receive all the store objects and prints which object can't be retrieved
 */

public class UamsObjectSerializationChecker  {
    
    /**
     * Never assigned in this class, so every service call below passes a null secret.
     */
    private static Object m_secret = null;    
    
    /**
     * @param args optionally contains the id of the type to check
     */
    public static void main(String[] args) throws Exception {
        //Login
        InteractiveLoginService loginService = (InteractiveLoginService) UamsSystem.getService(null, "UamsLogin");
        UamsLoginContext context = loginService.login();
        // Only status 1 counts as a successful login; any other status is printed and the process
        // exits with code 0.
        if(context.getStatus() != UamsLoginContext.COMPLETE)
        {
            System.out.println("login failed: status "+context.getStatus());
            System.exit(0);
        }
        
        UamsDataManager manager = (UamsDataManager) UamsSystem.getService(m_secret, "UamsDataManager");
        //if there is no arguments to the program we'll check all the types in the system
        if(args == null || args.length <= 0)
        {
            // With no argument every type id from 0 to getTypeCount() - 1 is checked, so a count
            // of 3 checks types 0, 1 and 2. A type whose names cannot be listed (e.g. no store is
            // configured for it) is reported and the next type is checked.
            int types = manager.getTypeCount();
            for(int type = 0; type < types; type++)
            {
                try{
        	        checkObject(type, manager);
                }catch(UamsException e){
                    System.out.println("Failed to list objects of type " + type + ": " + e.getMessage());
                }
                System.out.println("<< End type " + type);
            }
        }
        else
        {
            // A non-numeric first argument throws NumberFormatException out of main; any further
            // arguments are ignored.
            int type = Integer.parseInt(args[0]);
    	    checkObject(type, manager);
        }
    }

    /**
     * This method checks all the objects of a certain type
     */
    private static void checkObject(int type, UamsDataManager manager)throws Exception {
        System.out.println(">> Start type " + type);
        UamsEnumeration objectNames = manager.getNames(m_secret, null, 9223372036854775797L, type);
        while(objectNames.hasMore())
        {
            String objectName = (String)objectNames.next();
            // A UamsException for one object is printed and the scan goes on with the next name;
            // any other exception ends the run.
            try{
                UamsObject userObj = manager.getObject(m_secret, objectName, type);
                System.out.println("Object " + objectName + " was successfully retrieved. Object is instance of " + userObj.getClass().getName() );
            }catch(UamsException e){
                System.out.println("Failed to get object " + objectName );
                e.printStackTrace();
            }
        }
    }
}
