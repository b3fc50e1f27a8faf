package mellano.uamsimpl.client.login.jaas.wl7;

import mellano.uamsimpl.client.login.jaas.UamsPromptCallbackHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

import weblogic.security.auth.callback.URLCallback;

/**
 * An implementation of a callback handler for collecting login
 * data from user through a console. Called by JAAS mechanism.
 *
 *
 */

public class UamsWLCallbackHandler
  extends UamsPromptCallbackHandler {

  private String url = null;

  public UamsWLCallbackHandler() {
    super();
  }

  public UamsWLCallbackHandler(String name, String pass, String cname) {
    super(name, pass, cname);
  }

  protected void handleCallback(Callback cb)
    throws IOException, UnsupportedCallbackException {


    // Only the URL callback is handled here; every other callback type goes to the parent prompt
    // handler.
    if (cb instanceof URLCallback) {
      URLCallback c = (URLCallback) cb;

      // A null, empty or blank url makes the handler read the URL from the console instead.
      if (url == null || url.trim().equals("")) {
        // no URL configured, ask for it on the console.
        System.err.print(c.getPrompt());
        // Flushing makes the prompt visible before readLine blocks; at end of input readLine
        // yields null, which is passed to setURL unchanged.
        System.err.flush();
        BufferedReader reader = new BufferedReader(new
          InputStreamReader(System.in));
        c.setURL(reader.readLine());
      }
      else {
        System.out.println("url: " + url);
        c.setURL(url);
      }
    }
    else {
      super.handleCallback(cb);
    }
  }
}
