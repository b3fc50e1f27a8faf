/*
 * Wraps another direct login context and replaces only its ticket. Status, level, user status,
 * profile and error message are read from the wrapped context on each call, while getTicket
 * returns the ticket given here. writeExternal and readExternal carry the ticket first and the
 * wrapped context second, each behind a type code, so writer and reader must keep that order.
 */
package mellano.uamsimpl.shared.login;

import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamscore.io.UamsObjectStreamConstans;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public class ExtTicketDirectLoginContext implements UamsDirectLoginContext , UamsExternalizable {

static final long serialVersionUID = 4611791364505749799L;

/**
 * Nothing checks this for null; if it is null, which readExternal can cause, every delegating
 * getter throws NullPointerException.
 */
private UamsDirectLoginContext loginCtx = null;

private String ticket = null;
  
public  ExtTicketDirectLoginContext (UamsDirectLoginContext ctx, String ticket) {
    this. loginCtx = ctx;
    this. ticket = ticket;
  }

public int getStatus() {
    return loginCtx.getStatus();
  }

public int getAuthLevel() {
    return loginCtx.getAuthLevel();
  }

public long getUserStatus() {
    return loginCtx.getUserStatus();
  }

public String getTicket() {
    // The wrapped context's own ticket is never returned.
    return ticket;
  }

public Hashtable getProfile() {
    return loginCtx.getProfile();
  }


public String getErrorMessage() {
  return loginCtx.getErrorMessage();
}

public void writeExternal(UamsObjectOutput out) throws IOException {
    // 115 marks a string value, 111 an object, 123 a null value
    if (ticket != null) {
        out.writeCode(UamsObjectStreamConstans.TC_STRING);
        out.writeUTF(ticket);
      } else {
        out.writeCode(UamsObjectStreamConstans.TC_NULL);
      }

    if (loginCtx != null) {
        out.writeCode(UamsObjectStreamConstans.TC_OBJECT);
        // Written as a nested object; the read side casts it back to UamsDirectLoginContext, which
        // throws ClassCastException if the stream holds another type.
        out.writeObject(loginCtx);
      } else {
        out.writeCode(UamsObjectStreamConstans.TC_NULL);
      }
  }

public Object readExternal(UamsObjectInput in) throws IOException {

    byte code = in.readCode();
    switch (code) {
      case UamsObjectStreamConstans.TC_STRING: ticket  = in.readUTF(); break;
      case UamsObjectStreamConstans.TC_NULL: ticket  = null; break;
      default :
        // A code other than the two expected ones stops the read with EOFException; fields
        // assigned before this point keep their new values.
        throw new EOFException("Unexpected code : " + code);
    }

    code = in.readCode();
    switch (code) {
      case UamsObjectStreamConstans.TC_OBJECT: loginCtx  = (UamsDirectLoginContext) in.readObject(); break;
      case UamsObjectStreamConstans.TC_NULL: loginCtx  = null; break;
      default :
        throw new EOFException("Unexpected code : " + code);
    }

    return this;
  }
}
