/*
 * Stand-in for WebLogic Server's weblogic.security.auth.callback.URLCallback (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.auth.callback;

import javax.security.auth.callback.Callback;

/**
 * Asks the client for the URL of the server to log in to.
 */
public class URLCallback implements Callback
{
    private String m_prompt;
    private String m_url;

    public URLCallback(String prompt)
    {
        m_prompt = prompt;
    }

    public String getPrompt()
    {
        return m_prompt;
    }

    public void setURL(String url)
    {
        m_url = url;
    }

    /** The answer, read by the host. */
    public String getURL()
    {
        return m_url;
    }
}
