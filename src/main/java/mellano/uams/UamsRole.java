package mellano.uams;

/**
 * This common interface is mean to set and get role, which is defined by this object.
 * To define role of some parties has some reasons. Because some parties may be have
 * one of some it is useful set some roles to users in one action. 
 * All of roles of users have common properties and methods.
 * To Consider. It is an interface by policy objects. 
 *** This is not really necessary because RolePlayer can play almost everything.
 *** Let's skip it. The philosophy of Uams is simplifying, so what the hell?
 * @see mellano.uams.UamsRolePlayer
 */
public interface UamsRole extends UamsPropertiesOwner, UamsRolePlayer, UamsObject
{

}
