/*
 * Handles the same request and response cycle as the other transport servlet, but reads and writes
 * through UamsObjectInputStream and UamsObjectOutputStream. One serialized request is read, it
 * invokes its own server handler, and the handler's response or a UamsErrorResponse is written
 * back.
 */
package mellano.uamsimpl.server.comm.war;

import mellano.uams.UamsException;
import mellano.uamscore.io.UamsObjectInputStream;
import mellano.uamscore.io.UamsObjectOutputStream;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.utils.Tracer;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class UamsTransportServlet extends GenericServlet
{
    public UamsTransportServlet()
    {
    }

    public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException
    {
        UamsObjectInputStream inputStream = new UamsObjectInputStream(request.getInputStream());
        UamsGenericRequest actionRequest = null;
        UamsGenericResponse actionResponse = null;
        try
        {
            // A truncated or corrupt body makes readObject throw IOException, and a body of the
            // wrong type throws ClassCastException.
            actionRequest = (UamsGenericRequest)inputStream.readObject();
            actionResponse = actionRequest.invokeServerRequestHandler();
        }
        catch (IOException exc)
        {
            Tracer.TRACE(" IOException " + exc);
            String message = UamsException.getNestedMessage(null, exc);
            System.out.println(message);
            actionResponse = new UamsErrorResponse(message);
        }
        catch (Exception exc)
        {
            String message = UamsException.getNestedMessage(null, exc);
            System.out.println(message);
            actionResponse = new UamsErrorResponse(message);
        } finally {
            // Closing in finally releases the input even when reading or handling fails, and it
            // happens before any output is written.
            inputStream.close();
        }

        // The reply is written with the output counterpart of the stream used for reading, and
        // exactly one response object is written per request.
        UamsObjectOutputStream	outputStream = new UamsObjectOutputStream(response.getOutputStream());
        outputStream.writeObject(actionResponse);
        outputStream.flush();
        outputStream.close();
    }
}
