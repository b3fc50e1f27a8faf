/*
 * String constants naming the XML elements used to represent UAMS objects, their class and object
 * names, attribute lists, and attributes with key, data type, value and resource type; classes use
 * them by implementing this interface or by qualified reference.
 */
package mellano.uamsimpl.shared.utils.xml;

public interface UamsXmlTags{

	public final static String tag                =""                  ;
	public final static String tagUAMS_OBJECTS    ="uamsObjects"       ;
	public final static String tagUAMS_OBJECT     ="uamsObject"        ;
	public final static String tagCLASS_NAME      ="className"         ;
	public final static String tagOBJECT_NAME     ="objName"           ;
	public final static String tagATTRIBUTE_LIST  ="attributeList"     ;
	public final static String tagATTRIBUTE       ="attribute"         ;
	public final static String tagKEY             ="key"               ; 
	public final static String tagDATA_TYPE       ="dataType"          ;
	public final static String tagVALUE           ="value"             ;
	public final static String tagRES_TYPE        ="resourseType"      ;
}
