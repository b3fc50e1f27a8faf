package mellano.uamsimpl.shared.ticket;

import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.ticket.UamsTicketAttribute;

/**
 * Each ticket is a combination of an initial ticket string and a number of named attributes.
 * This structure represents both initial ticket and a set of optional attributes that come after
 * ticket issuance. 
 */
public interface TicketAttributeData extends Cloneable {
	/**
	* Returnes an initial ticket.
	* @return an initial ticket string
	* @throws UamsOperationException
	*/
	String getInitTicket() throws UamsOperationException;
	/**
	* Returns an attribute with a specified name.
	* @param attrDn an attribute name.
	* @return an attribute or null if there is no one in the structure.
	* @throws UamsOperationException
	*/
	UamsTicketAttribute get(String attrDn) throws UamsOperationException;
	/**
	* Set a given attribute in the structure
	* @param attr an attribute value
	* @throws UamsOperationException
	*/
	void set(UamsTicketAttribute attr) throws UamsOperationException;
	/**
	* Removes an attribute with a given name.
	* @param attrDn an attribute DN to be removed
	* @throws UamsOperationException
	* @throws UamsNotImplementedException if this ticket format
	* does not allow attribute removal 
	* 	(ex. for the tickets that are accumulating 
	* 	history of multiple authentications)
	*/
	void remove(String attrDn) 
		throws UamsOperationException,UamsNotImplementedException;
	/**
	* Converts the structure into an array of attributes
	* @throws UamsOperationException
	* @throws UamsNotImplementedException if this ticket format
	* does not support it
	*/
	UamsTicketAttribute[] toArray() 
		throws UamsOperationException,UamsNotImplementedException;
	/**
	* Makes an independent copy of the structure.
	*/
	Object clone() throws CloneNotSupportedException;
}
