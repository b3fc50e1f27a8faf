/*
 * Declares lookups of configuration groups and parameters, either all of them or by group name,
 * and resets to defaults, either all or per group.
 */
package mellano.uamsx.acm.client.admin;

public interface ACMConfigContext {
   ACMConfigGroup[]     getConfigGroups();
   ACMConfigParameter[] getConfigParameters();
   ACMConfigParameter[] getConfigParameters(String group);   
   void    resetToDefaults();   
   void    resetToDefaults(String group);
}
