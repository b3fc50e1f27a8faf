/*
 * Encodes a ticket and its attributes as one text string and parses such strings back. For
 * example, an initial ticket "ticket" with key1 holding val11 and val12 becomes
 * EXT<ticket;key1=val11:val12;>. Strings without the prefix count as plain initial tickets with no
 * attributes, but only if the ticket helper accepts them. The ticket, validity and principal
 * checks all reduce the ticket to its initial string and ask the helper. main checks that
 * encoding, parsing and re-encoding give the same string.
 */
package mellano.uamsimpl.shared.ticket;

import mellano.uams.UamsAttribute;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.ticket.UamsTicketAttribute;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.StringTokenizer;

public class TicketAttrHelperImpl extends AbstractTicketAttrHelperModule {
	//----------- Constants
	/**
	 * A prefix common to all extension tickets
	 */
	public static final String TICKET_PREFIX="EXT";
	
	//----------- Implementation
	protected String dataToTicket(Object caller, TicketAttributeData data)
		throws UamsOperationException {
		// Attributes appear in HashMap iteration order, and names are written without encoding. An
		// attribute with no values is written as "name=;".
		try {
			StringBuffer buff = new StringBuffer(TICKET_PREFIX);
			buff.append('<');
			UamsTicketAttribute[] attrs = data.toArray();
			buff.append(data.getInitTicket()).append(";");
			for(int i=0; i<attrs.length; i++) {
				UamsAttribute attr = attrs[i];
				buff.append(attr.getDN()).append('=');
				UamsEnumeration en = attr.getAll();
				// Values are URL-encoded, so a ':', ';', '=', '<' or '>' in them cannot split them.
				if(en.hasMore()) {
					buff.append(URLEncoder.encode((String)en.next(), "UTF-8"));
					while(en.hasMore()) buff.append(':').append(URLEncoder.encode((String)en.next(), "UTF-8"));
				}
				buff.append(';');
			} 
			// The closing '>' becomes the final token that ticketToData's loop stops on.
			buff.append('>');
			return buff.toString();
		} catch(UamsOperationException ex) { 
			throw ex; 
		} catch(Exception ex) { 
			throw new UamsOperationException(UamsException.getNestedMessage(ex));
		}
	}
	
	protected TicketAttributeData ticketToData(Object caller, String tkt) 
		throws UamsOperationException {
		try {
			if(!tkt.startsWith(TICKET_PREFIX)) {
				// Any exception here, including the format error below, is rewrapped by the outer
				// catch with its nested message.
				if(tktHelper.isTicket(caller,tkt)) {
					return new TicketAttributeDataImpl(tkt);
				} else {
					throw new UamsOperationException("Unexpected ticket format");
				}
			}
			// For EXT<ticket;k=a:b;>, the tokens are "EXT" with "<" as delimiter, then "ticket"
			// with "<;>". The loop then reads "k=a:b" and finally ">" with ";", each time skipping
			// the leading ';'.
			StringTokenizer st = new StringTokenizer(tkt);
			st.nextToken("<"); //Skip ticket_prefix
			String initTkt = st.nextToken("<;>");
			TicketAttributeData data = new TicketAttributeDataImpl(initTkt);
			while(true) {
				String pair = st.nextToken(";");
				if(pair.charAt(0) == '>') break;
				// The name is the text before the first '='. Values are then split on '=' or ':'
				// and URL-decoded, so "k=" yields an attribute with no values.
				StringTokenizer aSt = new StringTokenizer(pair,"=");
				UamsTicketAttributeImpl attr = new UamsTicketAttributeImpl(aSt.nextToken());
				while(aSt.hasMoreTokens())
					attr.add(URLDecoder.decode(aSt.nextToken("=:"), "UTF-8"));
				data.set(attr);
				// The loop also stops when the input ends without a closing '>'.
				if(!st.hasMoreTokens()) break;
			}
			return data;
		} catch(Exception ex) {
			throw new UamsOperationException(UamsException.getNestedMessage(ex));
		}
	}
	
	protected boolean onIsTicket(Object caller, String tkt) 
			throws UamsSecurityException, UamsOperationException {
		if(tkt == null) return false;
		if(!tkt.startsWith(TICKET_PREFIX)) 
			return tktHelper.isTicket(caller,tkt);
		// A prefixed string that fails to parse throws instead of returning false. The helper then
		// checks only the initial ticket, with a null caller.
		TicketAttributeData data = getTicketData(caller, tkt);
		return tktHelper.isTicket(null,data.getInitTicket());
	}
	
	protected boolean onIsValid(Object caller, String tkt) 
		throws UamsSecurityException, UamsOperationException {
		if(tkt == null) return false;
		if(tkt.startsWith(TICKET_PREFIX)) {
			TicketAttributeData data = getTicketData(caller,tkt);
			tkt = data.getInitTicket();
		}
		// The caller is not passed on, here or for prefixed tickets.
		return tktHelper.isValid(null,tkt);
	}
	
	protected String onGetPrincipalName(Object caller, String tkt) 
		throws UamsSecurityException, UamsOperationException {
		if(tkt == null) return null;
		if(tkt.startsWith(TICKET_PREFIX)) {
			TicketAttributeData data = getTicketData(caller,tkt);
			tkt = data.getInitTicket();
		}
		try {
			return tktHelper.getPrincipalName(caller, tkt);
		} catch(UamsSecurityException ex) {
			throw ex;
		} catch(UamsOperationException ex) {
			throw ex; 
		} catch(UamsException ex) {
			// Other UamsException types, such as the dummy helper's UamsNotImplementedException,
			// come out as UamsOperationException.
			throw new UamsOperationException(UamsException.getNestedMessage(ex));
		}
	}
	
	public static void main(String[] args) {
		try {
			// Never initialised, so tktHelper is null; this works only because prefixed tickets
			// never reach the helper.
			TicketAttrHelperImpl impl = new TicketAttrHelperImpl();
			TicketAttributeData data = new TicketAttributeDataImpl("ticket");
			UamsTicketAttributeImpl attrData  = new UamsTicketAttributeImpl("key1");
			attrData.add("val11");
			attrData.add("val12");
			data.set(attrData);
			attrData  = new UamsTicketAttributeImpl("key2");
			attrData.add("val21");
			attrData.add("val22");
			data.set(attrData);
			
			String tkt = impl.dataToTicket(null,data);
			String rTkt = impl.dataToTicket(null,impl.ticketToData(null,tkt));
			if(tkt.equals(rTkt)) System.out.println("OK!");
			else System.out.println("Problem");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	//--------------- Implementation of data
	static class TicketAttributeDataImpl implements TicketAttributeData {
		/**
		 * The initial ticket string, either the text between '<' and the first ';' or a whole
		 * plain ticket.
		 */
		protected String tkt;
		/**
		 * Keyed by the exact DN string, so set replaces an attribute with the same name and case
		 * only.
		 */
		protected HashMap detAttrs = new HashMap();
		
		TicketAttributeDataImpl(String initTkt) {
			tkt = initTkt;
		}
		
		public String getInitTicket() throws UamsOperationException {
			return tkt;
		}
		
		public UamsTicketAttribute get(String attrDn)
					throws UamsOperationException {
			return (UamsTicketAttribute) detAttrs.get(attrDn);
		}
		
		public void set(UamsTicketAttribute attr)
						throws UamsOperationException {
			detAttrs.put(attr.getDN(),attr);
		}
		
		public void remove(String attrDn)
				throws UamsOperationException,UamsNotImplementedException {
			detAttrs.remove(attrDn);
		}
		
		public UamsTicketAttribute[] toArray()
			throws UamsOperationException,UamsNotImplementedException {
			Object[] res = detAttrs.values().toArray();
			// If a stored attribute is not a UamsTicketAttributeImpl, arraycopy throws
			// ArrayStoreException.
			UamsTicketAttributeImpl[] result = new UamsTicketAttributeImpl[res.length];
			System.arraycopy(res,0,result,0,res.length);
			return result;
		}
		
		public Object clone() throws CloneNotSupportedException {
			TicketAttributeDataImpl data = (TicketAttributeDataImpl) super.clone();
			// The map is copied, so adding or removing entries on the copy leaves the original
			// alone; the attribute objects themselves are shared.
			data.detAttrs = (HashMap) detAttrs.clone();
			return data;
		}
		
	}	
}
