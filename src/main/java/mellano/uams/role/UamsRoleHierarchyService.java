/*
 * Answers role questions within a caller-given context: whether a role player holds a named role,
 * and which roles it holds. The player can be passed as an object or by name, and every method can
 * throw UamsException.
 */
package mellano.uams.role;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;

public interface UamsRoleHierarchyService extends UamsService {
   
    boolean isInRole(Object context, UamsRolePlayer rolePlayer, String role) throws UamsException;

    UamsEnumeration getRoles(Object context, UamsRolePlayer rolePlayer) throws UamsException;
    
    
    
    UamsEnumeration getRoles(Object context, String rolePlayerName) throws UamsException; 
    
    
    boolean isInRole(Object context, String rolePlayerName, String role) throws UamsException; 
    
    
}
