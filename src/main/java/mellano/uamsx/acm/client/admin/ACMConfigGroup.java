package mellano.uamsx.acm.client.admin;

/**
 * A named category that parameters refer to through ACMConfigParameter.getGroup().
 */
public interface ACMConfigGroup {
   
   /**
    * The group name.
    * Parameters belong to a group or category.  This
    * is used to identify the category.
    */
   public String getName();

   /**
    * Description is used to describe what the group is for.
    * Encouraged to be a description for a specific release of
    * software.
    */
   public String getDescription();

}
