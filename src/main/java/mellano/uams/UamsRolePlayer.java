/*
 * Declares role membership for an account: roles can be added, removed and tested either as a
 * Principal or by name, and listed as an Enumeration.
 */
package mellano.uams;

import java.security.Principal;
import java.util.Enumeration;

public interface UamsRolePlayer {
	
	public boolean addRole(Principal role);
	
	public boolean addRole(String name);

	
	public boolean removeRole(Principal role);

	
	public boolean removeRole(String name);

	
	public boolean isInRole(Principal role);

	
	public boolean isInRole(String name);

	
	public Enumeration getRoles();
}
