/*
 * A browser for tests that keeps its own cookie jar and the state of its last exchange. request
 * does one HTTP exchange: it sends the stored cookies and posts the form when one is given, then
 * updates the jar from Set-Cookie. It also records the URL, the Location header and the body. open
 * repeats request along 302 answers, and submit builds a post from the last page's form. action,
 * field and hidden parse m_body with regular expressions, so they always describe the page most
 * recently requested.
 */
package mellano.uamsimpl.client.login.servlet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One user's browser: keeps its cookies, follows redirects, reads the forms of a page. */
public class Browser
{
  /**
   * Cookie name to value; each answer's Set-Cookie headers replace or remove entries, and every
   * request sends them all.
   */
  public Hashtable m_cookies = new Hashtable();
  /**
   * URL of the last request; submit resolves the form's action against it.
   */
  public String m_url;
  /**
   * Location header of the last answer, or null when it had none.
   */
  public String m_location;
  public String m_body;

  /**
   * Requests the URL, a POST of the form fields when given, and follows the redirects.
   *
   * @return the body of the last page
   */
  public String open(String url, String form) throws Exception
  {
    // Only status 302 is followed; any other status below 400 ends the loop. Example: a POST to
    // /uams/protected/ answered 302 with Location /uams/protected/ is resolved against the current
    // URL and requested again.
    while (request(url, form) == 302)
    {
      url = new URL(new URL(url), m_location).toString();
      // Following a redirect never re-posts: the next request is a GET.
      form = null;
    }
    return m_body;
  }

  /** Submits the form of the last page: its hidden fields and the given ones. */
  public String submit(String fields) throws Exception
  {
    // The given fields must already be URL-encoded; only the hidden values are encoded here, not
    // their names.
    StringBuffer form = new StringBuffer(fields);
    Hashtable hidden = hidden();
    for (Enumeration e = hidden.keys(); e.hasMoreElements(); )
    {
      String name = (String) e.nextElement();
      form.append('&').append(name).append('=').append(URLEncoder.encode((String) hidden.get(name), "UTF-8"));
    }
    // The action is resolved against the last URL, so action "/uams/protected/" on a page under
    // /uams/UamsForms/ posts to the server's /uams/protected/.
    return open(new URL(new URL(m_url), action()).toString(), form.toString());
  }

  /** One request, no redirect followed; returns the status. */
  public int request(String url, String form) throws Exception
  {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    // Redirects are handled by open, so the caller can see the 302 itself and its Location.
    c.setInstanceFollowRedirects(false);
    StringBuffer cookies = new StringBuffer();
    for (Enumeration e = m_cookies.keys(); e.hasMoreElements(); )
    {
      String name = (String) e.nextElement();
      // Pairs are joined with "; ", in the Hashtable's order, which is not fixed.
      cookies.append(cookies.length() == 0 ? "" : "; ").append(name).append('=').append(m_cookies.get(name));
    }
    if (cookies.length() > 0) c.setRequestProperty("Cookie", cookies.toString());
    // A form turns the request into a POST with that body; without one it is a GET.
    if (form != null)
    {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      OutputStream out = c.getOutputStream();
      out.write(form.getBytes("UTF-8"));
      out.close();
    }
    int code = c.getResponseCode();
    List set = (List) c.getHeaderFields().get("Set-Cookie");
    for (int i = 0; set != null && i < set.size(); i++)
    {
      String cookie = (String) set.get(i);
      // Only the name=value part before the first ';' is kept. The value is split at the first
      // '=', so a value containing '=' stays whole.
      String pair = cookie.split(";")[0];
      String name = pair.substring(0, pair.indexOf('='));
      // A cookie answered with Max-Age=0 is dropped from the jar, as a browser deletes it.
      if (cookie.contains("Max-Age=0")) m_cookies.remove(name);
      else m_cookies.put(name, pair.substring(pair.indexOf('=') + 1));
    }
    m_url = url;
    m_location = c.getHeaderField("Location");
    // The error stream is read for failing codes so that their body appears in the assertion
    // message below.
    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
    m_body = body.toString("UTF-8");
    // Any status of 400 or more fails the test here, so callers only ever see codes below 400.
    assertTrue(code < 400, url + " answered " + code + ": " + m_body);
    return code;
  }

  public String action()
  {
    // Takes the first action attribute on the page; the test fails if the page has none.
    Matcher m = Pattern.compile("action=\"([^\"]*)\"").matcher(m_body);
    assertTrue(m.find(), m_body);
    return m.group(1);
  }

  public String field(String name)
  {
    // Matches only when the value attribute directly follows the name in this exact form; returns
    // null when there is no such input.
    Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(m_body);
    return m.find() ? m.group(1) : null;
  }

  public Hashtable hidden()
  {
    Hashtable fields = new Hashtable();
    // Only inputs written exactly as this pattern match; a later input with the same name replaces
    // an earlier one.
    Matcher m = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(m_body);
    while (m.find()) fields.put(m.group(1), m.group(2));
    return fields;
  }
}
