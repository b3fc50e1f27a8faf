/*
 * Returned by a module's introduce(); it exposes only a version string.
 */
package mellano.uams.module;

public interface UamsModuleDescriptor {
                

   String getVersion();
}
