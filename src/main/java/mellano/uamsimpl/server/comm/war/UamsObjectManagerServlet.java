package mellano.uamsimpl.server.comm.war;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uamscore.io.ClassFilterObjectInputStream;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server side of <code>client.manager.http.HTTPUamsManager</code> (and of the roles admin
 * applet): users and roles over HTTP, served by <code>UamsSystem.getUamsManager()</code>.
 * <p>
 * Request headers: <code>UamsTicket</code> (the caller's ticket, opened as the manager session),
 * <code>UamsObjType</code> (<code>user</code> or <code>role</code>), <code>UamsRequest</code>
 * (<code>add</code>, <code>del</code>, <code>get</code>, <code>set</code>, <code>enum</code>),
 * <code>UamsGetFilter</code> and <code>UamsGetMax</code> (for <code>enum</code>). The body is a
 * Java serialized UamsObject: the object to add or set, or an object carrying only the name to get
 * or delete. The <code>UamsURL</code> header the clients may add names the applet's target; this
 * servlet always serves the UamsSystem of its own JVM and does not read it.
 * <p>
 * Reply headers: <code>UamsStatus</code> (see the <code>*_STATUS</code> constants) and, on a
 * failure, <code>UamsErrMessage</code>. The body is the serialized UamsUser or UamsRole of a
 * <code>get</code>, or a serializable UamsEnumeration of an <code>enum</code>.
 */
public class UamsObjectManagerServlet extends HttpServlet
{
  /** The request could not be read or named no known operation. */
  public final static int FAIL_STATUS = 0;
  /** The operation was done. */
  public final static int SUCCESS_STATUS = 1;
  /** The named object does not exist. */
  public final static int NOT_FOUND_STATUS = 2;
  /** An object of that name already exists. */
  public final static int DUPLICATION_STATUS = 3;
  /** The object was refused by a verification or policy. */
  public final static int NOT_VERIFIED_STATUS = 4;
  /** The manager failed with another UamsException. */
  public final static int UAMS_FAIL_STATUS = 5;

  /**
   * Runs the requested operation and writes the status headers, then the result, if any.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    int status = SUCCESS_STATUS;
    String message = null;
    Object result = null;
    try {
      ObjectInputStream in = new ClassFilterObjectInputStream(request.getInputStream());
      UamsObject object = (UamsObject) in.readObject();
      in.close();
      result = perform(request, object);
    }
    catch (UamsNotFoundException e) {
      status = NOT_FOUND_STATUS;
      message = e.getMessage();
    }
    catch (UamsDuplicationException e) {
      status = DUPLICATION_STATUS;
      message = e.getMessage();
    }
    catch (UamsVerificationException e) {
      status = NOT_VERIFIED_STATUS;
      message = e.getMessage();
    }
    catch (UamsException e) {
      status = UAMS_FAIL_STATUS;
      message = UamsException.getNestedMessage(null, e);
    }
    catch (Exception e) {
      status = FAIL_STATUS;
      message = UamsException.getNestedMessage("UamsObjectManagerServlet: ", e);
    }

    response.setHeader("UamsStatus", Integer.toString(status));
    if (message != null) {
      // a header value must stay on one line
      response.setHeader("UamsErrMessage", message.replace('\r', ' ').replace('\n', ' '));
    }
    response.setContentType("application/octet-stream");
    ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream());
    if (result != null) {
      out.writeObject(result);
    }
    out.flush();
    out.close();
  }

  /**
   * Calls the manager method named by the headers.
   *
   * @return the object or enumeration to send back, or null
   * @throws UamsException from the manager
   * @throws IllegalArgumentException when the headers name no known type or operation
   */
  protected Object perform(HttpServletRequest request, UamsObject object) throws UamsException
  {
    String type = request.getHeader("UamsObjType");
    String operation = request.getHeader("UamsRequest");
    boolean user = "user".equals(type);
    if (!user && !"role".equals(type)) {
      throw new IllegalArgumentException("unknown UamsObjType " + type);
    }
    String ticket = request.getHeader("UamsTicket");
    UamsManager manager = UamsSystem.getUamsManager();
    Object session = manager.openUamsSession(ticket == null ? null : new UamsPrincipalImpl(ticket));
    try {
      if ("get".equals(operation)) {
        return user ? (Object) manager.getUser(session, object.getName())
                    : (Object) manager.getRole(session, object.getName());
      }
      if ("enum".equals(operation)) {
        String filter = request.getHeader("UamsGetFilter");
        String max = request.getHeader("UamsGetMax");
        long limit = max == null ? 0 : Long.parseLong(max);
        return new UamsSerializableEnumeration(user ? manager.getUsers(session, filter, limit)
                                                    : manager.getRoles(session, filter, limit));
      }
      if ("add".equals(operation)) {
        if (user) manager.addUser(session, (UamsUser) object);
        else manager.addRole(session, (UamsRole) object);
      } else if ("set".equals(operation)) {
        if (user) manager.setUser(session, (UamsUser) object);
        else manager.setRole(session, (UamsRole) object);
      } else if ("del".equals(operation)) {
        if (user) manager.removeUser(session, object.getName());
        else manager.removeRole(session, object.getName());
      } else {
        throw new IllegalArgumentException("unknown UamsRequest " + operation);
      }
      return null;
    }
    finally {
      manager.closeUamsSession(session);
    }
  }
}
