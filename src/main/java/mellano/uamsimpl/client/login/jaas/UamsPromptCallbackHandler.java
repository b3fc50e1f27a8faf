/*
 * Answers JAAS callbacks on the console. Text output is printed to standard output, with a prefix
 * chosen by message type. Name, target and password come from the constructor values when these
 * are non-blank; otherwise a prompt goes to standard error and a line is read from standard input.
 * handle walks the callbacks in array order, so prompts appear in the order the login module
 * builds them. All instances share one static reader.
 */
package mellano.uamsimpl.client.login.jaas;

import mellano.uamsimpl.shared.login.jaas.TargetInputCallback;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/* This class will process the JAAS callbacks used by the UAMS JAAS login
 * modules.
 */
public class UamsPromptCallbackHandler implements CallbackHandler
{

	/**
	 * Preset answers; null or a value that is blank after trimming makes the matching callback
	 * prompt on the console instead.
	 */
	private String username = null;
	private String password = null;
	private String target = null;
	
	/**
	 * One reader on standard input, shared by all prompts.
	 */
	private static BufferedReader stdin = null;
	
	/**
	 * One static reader is needed because separate BufferedReaders on System.in could each buffer
	 * input the others never see; synchronized guards the lazy creation and the reads. It returns
	 * null at end of input.
	 */
	private static synchronized String readConsoleLine() throws IOException
	{
		if (stdin == null)
			stdin = new BufferedReader(new InputStreamReader(System.in));
		return stdin.readLine();
	}
	
	
	/**
	 * Creates a new instance of UamsPromptCallbackHandler.
	 */
	public UamsPromptCallbackHandler() 
	{
		
	}
	
	/**
	 * Creates a new instance of UamsPromptCallbackHandler, and sets 
	 * the username, password (and target) values for the callbacks
	 * @param username the username
	 * @param password the password to be used as the password or credential
	 * @param target the target to be used in case of a TargetInputCallback 
	 */
	public UamsPromptCallbackHandler(String username, String password, String target)
	{
		this.username = username;
		this.password = password;
		this.target = target;
	}

	/*
	 * handle method of CallbackHandler
	 */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException 
    {

        // Callbacks are answered in order, and an exception from one leaves the rest unanswered.
        for (int i = 0; i < callbacks.length; i++) 
        {
            handleCallback(callbacks[i]);
        }
    }

    
    /**
     * Handles a single callback
     * @param callback
     * @throws java.io.IOException
     * @throws javax.security.auth.callback.UnsupportedCallbackException
     */
    protected void handleCallback(Callback callback) throws IOException, UnsupportedCallbackException 
    {
    	// INFORMATION and unknown message types print the bare message, while WARNING and ERROR
    	// add a prefix.
    	if (callback instanceof TextOutputCallback) 
     	{
        		TextOutputCallback toc = (TextOutputCallback)callback;
        		switch (toc.getMessageType()) 
         	{
				case TextOutputCallback.INFORMATION:
					System.out.println(toc.getMessage());
                		break;
				case TextOutputCallback.WARNING:
            			System.out.println("WARNING: " + toc.getMessage());
                		break;
				case TextOutputCallback.ERROR:
            			System.out.println("ERROR: " + toc.getMessage());
                		break;
            			default:
           			System.out.println(toc.getMessage());
                		break;
            	}
    	}
    	else if (callback instanceof NameCallback) 
    	{
    		NameCallback nc = (NameCallback)callback;
 			// At end of input readConsoleLine returns null, so the name is set to null here rather
 			// than raising an error.
 			if (username == null || username.trim().equals(""))
 			{
 				System.err.print(nc.getPrompt());
 		    	System.err.flush(); 	
        		nc.setName(readConsoleLine());
 			}
 			else
 			{
 				// A preset username is echoed on standard output instead of being prompted for.
 				System.out.println("username: "+ username);
 				nc.setName(username);
 			}
    	}
    	else if (callback instanceof TargetInputCallback) 
         {
        		// The target follows the same preset-or-prompt rule as the name, including a null
        		// target at end of input.
        		TargetInputCallback tic = (TargetInputCallback)callback;
        		if (target == null || target.trim().equals("")) 
         	{
        			System.err.print(tic.getPrompt());
        			System.err.flush();
        			tic.setTarget(readConsoleLine());
         	}
 			else
 			{
 				System.out.println("target: "+ target);
				tic.setTarget(target);
 			}
    	}
    	else if (callback instanceof PasswordCallback) 
    	{
    		PasswordCallback pc = (PasswordCallback)callback;
 			if (password == null || password.trim().equals(""))
 			{
 				System.err.print(pc.getPrompt());
 				System.err.flush();
        			String tmp = readConsoleLine();
 				// Unlike name and target, a missing password line is an error, raised as an
 				// EOFException.
 				if (tmp == null)
 					throw new EOFException("No more console input");
 				int length = tmp.length();
 				// The line read is copied character by character into the array handed to the
 				// callback.
 				char[] pwd = new char[length];
 				for (int i = 0; i < length; i++)
 					pwd[i] = tmp.charAt(i);
 				pc.setPassword(pwd);
 			}
 			else
 			{
 				// A preset password is shown as one asterisk per character, so "abc" prints as
 				// "***".
 				String pwd = new String();
 				for (int i = 0; i < password.length(); i++)
 					pwd += "*";
 				System.out.println("password: "+ pwd);
 				pc.setPassword(password.toCharArray());
 			}
 		}
     	else if (callback instanceof TextInputCallback) 
         {
            // Free text input has no preset and is always read from the console.
            TextInputCallback tic = (TextInputCallback)callback;
            System.err.print(tic.getPrompt());
            System.err.flush();
            tic.setText(readConsoleLine());
    	} 
    	else 
         {
            // Any other callback type is rejected, which makes the calling login module fail.
            throw new UnsupportedCallbackException
                (callback, "Unrecognized Callback");
    	}
    }
}
