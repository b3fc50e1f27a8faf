package mellano.uamsx.acm.client.admin;

import mellano.uams.UamsIllegalArgumentException;

/**
 * Values are read and set as strings for every type. The min and max apply to INTEGER_TYPE, and
 * getValidValues applies to the array types.
 */
public interface ACMConfigParameter {

   /**
    * Codes returned by getType().
    */
   public static final int STRING_TYPE = 0;
   public static final int STRING_ARR_TYPE = 1;
   public static final int INTEGER_TYPE = 2;
   public static final int INTEGER_ARR_TYPE = 3;
   public static final int BOOLEAN_TYPE = 4;

   /**
    * The UI name of the configuration parameter.
    */
   public String getName();

   /**
    * The name of the group this parameter belongs to.
    */
   public String getGroup();

   /**
    * The textual description of the parameter.
    * Descriptions are recommended to explain how the
    * parameter/property is used.
    */
   public String getDescription();

   /**
    * The string representation of the default value.
    */
   public String getDefaultValue();
   
   /**
    * This should be the UamsExtraProperty key in the
    * properties for the parameters name.  It is used
    * for creating UamsExtraProperty.UamsProperty objects
    * and UamsExtraProperty.UamsFile objects.
    * This key is also the filename for
    * UamsExtraProperty.UamsProperty objects.
    */
   public String getKey();   

   /**
    * String value of the parameter.
    * String representation of the parameter value.
    */
   public String getValue();   

   /**
    * Set the value of the configuration parameter.
    */
   public void   setValue(String newValue) 
      throws UamsIllegalArgumentException;  

   /**
    * Get the type of the parameter.
    * Data type of the parameter.
    */
   public int    getType();

   /**
    * The minimum integer value for INTEGER_TYPE.
    */
   public int    getIntMinValue();

   /**
    * The maximum integer value for INTEGER_TYPE.
    */
   public int    getIntMaxValue();

   /**
    * The values corresponding to STRING_ARR_TYPE and INTEGER_ARR_TYPE.
    * Used in case of attribute of the a types STRING_ARR_TYPE and INTEGER_ARR_TYPE.
    */
   public String[] getValidValues();   
   
   /**
    * Reset value to DefaultValue
    */
   public void resetToDefault();   
}
