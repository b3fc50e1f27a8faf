/*
 * Declares a permission as a UAMS object that also owns properties.
 */
package mellano.uams;

public interface UamsPermission extends UamsObject, UamsPropertiesOwner
{

}
