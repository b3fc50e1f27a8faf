/*
 * Acts as the servlet endpoint for the remote calls. It deserializes one UamsGenericRequest from
 * the request body, lets that request invoke its own server-side handler, and serializes the
 * resulting response object back to the client. Any Exception raised while reading or handling
 * becomes a UamsErrorResponse, so the client still receives a response object.
 */
package mellano.uamsimpl.server.comm.war;

import mellano.uams.UamsException;
import mellano.uamscore.io.ClassFilterObjectInputStream;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.utils.Tracer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class TransportServlet extends GenericServlet
{
    // Constructor.
    public TransportServlet()
    {
    }

    public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException
    {
        ObjectInputStream inputStream = new ClassFilterObjectInputStream(request.getInputStream());
        UamsGenericRequest actionRequest = null;
        UamsGenericResponse actionResponse = null;
        try
        {
            // A body that does not deserialize to a UamsGenericRequest throws ClassCastException
            // here, which falls into the generic catch.
            actionRequest = (UamsGenericRequest)inputStream.readObject();
            // The request object chooses and runs its own handler, and a null result from the
            // handler is written back as null.
            actionResponse = actionRequest.invokeServerRequestHandler();
        }
        catch (ClassNotFoundException exc)
        {
            // Missing classes get an extra trace line; the error response itself is the same as in
            // the generic catch.
            Tracer.TRACE(" ClassNotFoundException " + exc);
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
            // The input stream is closed in every case before the output stream is opened.
            inputStream.close();
        }

        // The output is opened only after handling finishes, so exactly one object is written per
        // call.
        ObjectOutputStream	outputStream = new ObjectOutputStream(response.getOutputStream());
        outputStream.writeObject(actionResponse);
        outputStream.flush();
        outputStream.close();
    }
}
