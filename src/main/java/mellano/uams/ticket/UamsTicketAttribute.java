/*
 * Memberless UamsAttribute subtype that UamsTicketAttrHelper takes and returns.
 */
package mellano.uams.ticket;

import mellano.uams.UamsAttribute;

public interface UamsTicketAttribute extends UamsAttribute {

}
