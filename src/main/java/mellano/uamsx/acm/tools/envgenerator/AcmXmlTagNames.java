/*
 * Holds the element and attribute names that ACMObjectGenerator looks for in the input DOM; as
 * interface fields they are implicitly public, static and final. The indentation follows the
 * nesting expected in the input, for example envItem inside envItems inside environment.
 */
package mellano.uamsx.acm.tools.envgenerator;

public interface AcmXmlTagNames {

final String tag				= "";
//environments.xml
final String	tagENVIRONMENTS		 	= "environments";
final String 	tagENVIRONMENT 			= "environment";
final String		tagTYPES					= "types";
final String		  tagTYPE					= "type";
final String		  tagENVID					= "envId";
final String		  tagNAME					= "name";
final String		  tagDESCRIPTION			= "description";
final String		  tagMULTISESSION			= "multiSession";
final String			tagTIMERESTRICTION		= "timeRestriction";
final String			tagENVITEMS				= "envItems";
final String				tagENVITEM				= "envItem";
/**
 * The generator reads the type element's first attribute by position and does not look it up by
 * this name.
 */
final String					attrTYPENAME			= "typeName";
final String					tagVALUESET				= "valueSet";
final String			tagUSERS    			= "users";
final String				tagUSER      			= "user";
final String					tagUSERFULLNAME			= "userFullName";
final String					tagEFFECTIVEDATE		= "effectiveDate";
final String					tagEXPIRATIONDATE		= "expirationDate";
final String					tagUSERID				= "userID";
final String					tagPASSWORD				= "password";
final String				tagROLES				= "roles";
final String					tagROLE					= "role";
final String						tagROLENAME				= "roleName";
final String						tagAPLLICATION			= "application";
final String						tagSECURITYIREMS		= "securityItems";
final String						tagROLETYPE				= "roleType";
final String						tagROLEDESCRIPTION		= "roleDescription";
final String						tagINNERROLES			= "innerRoles";
final String							tagINNERROLE			= "innerRole";
/**
 * Has the same value as tagSECURITYIREMS, so both constants match the same element.
 */
final String						tagSECITEMS				= "securityItems";
final String							tagSECITEM				= "securityItem";
final String								tagSECITEMKEY			= "secItemKey";
final String								tagSECITEMVALUE			= "secItemValue";
final String		tagACMPENV				= "acmEnv";
final String		tagACMLENV				= "acmLE";
final String			tagPHYSICALENV			= "physicalEnv";
final String			tagBE					= "BE";
final String		tagCLASSNAME            = "className";

final String		tagSPECIALTYPE1			= "PB_SC";
final String		tagSPECIALTYPE2			= "PB_AR";
/**
 * Has the same value as tagAPLLICATION, so both constants match the same element.
 */
final String		tagAPPLICATION			= "application";
final String		tagOVERRIDES			= "overrides";
final String		tagNEWOBJECTS			= "newObjects";
/**
 * Inside an envItem of the newObjects section, these two tags name the stored physical environment
 * that the item is attached to.
 */
final String		tagPHYSICAL_ENV_CLASSNAME	= "PEclassName";
final String		tagPHYSICAL_ENV_NAME		= "PEname";

}
