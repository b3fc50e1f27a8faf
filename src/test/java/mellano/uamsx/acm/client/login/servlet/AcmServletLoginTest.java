package mellano.uamsx.acm.client.login.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import mellano.uams.ServerProcess;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.storage.UamsDataManager;
import mellano.uamstools.startup.web.UamsWebStartup;
import mellano.uamsx.acm.AcmTestHome;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web application conf/web/webapp on conf/acm (UamsWebStartup): the login form, then
 * ChooseEnvForm.jsp for a user with roles in two logical environments, then the guarded page.
 */
class AcmServletLoginTest
{
    static Tomcat s_tomcat;
    static String s_base;

    @BeforeAll
    static void boot() throws Exception
    {
        AcmTestHome.use(true);
        UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
        int userType = dm.getTypeId("mellano.uams.UamsUser");
        UamsUser alice = (UamsUser) dm.getObject(null, "alice", userType);
        alice.addRole("E2LE@admin");
        dm.setObject(null, alice, userType);
        int port = ServerProcess.freePort();
        s_tomcat = UamsWebStartup.start(port, "conf/web/webapp");
        s_base = "http://127.0.0.1:" + port + "/uams";
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (s_tomcat != null)
        {
            s_tomcat.stop();
            s_tomcat.destroy();
        }
    }

    @Test
    void theUserChoosesTheLogicalEnvironmentOnTheForm() throws Exception
    {
        String form = open(s_base + "/protected/", "APP_ID=APP1&USERNAME=alice&PASSWORD=alice-pw1");
        assertTrue(m_url.contains("/UamsForms/ChooseEnvForm.jsp?APP_ID=APP1&") && m_url.endsWith("&envs=E1LE$E2LE$"), m_url);
        assertTrue(form.contains("<option value=\"E2LE\">"), form);
        assertEquals("APP1", hidden().get("APP_ID"));

        String page = submit("env=E1LE");
        assertTrue(page.contains("Protected page") && page.contains("E1Env") && page.contains("SECURITY_ITEMS"), page);
        assertTrue(m_cookies.get("ticket") != null);
    }

    // ---- a browser: cookies, redirects followed, the form of the last page

    Hashtable m_cookies = new Hashtable();
    String m_url;
    String m_location;
    String m_body;

    String open(String url, String form) throws Exception
    {
        while (request(url, form) == 302)
        {
            url = new URL(new URL(url), m_location).toString();
            form = null;
        }
        return m_body;
    }

    String submit(String fields) throws Exception
    {
        StringBuffer form = new StringBuffer(fields);
        Hashtable hidden = hidden();
        for (Enumeration e = hidden.keys(); e.hasMoreElements(); )
        {
            String name = (String) e.nextElement();
            form.append('&').append(name).append('=').append(URLEncoder.encode((String) hidden.get(name), "UTF-8"));
        }
        Matcher m = Pattern.compile("action=\"([^\"]*)\"").matcher(m_body);
        assertTrue(m.find(), m_body);
        return open(new URL(new URL(m_url), m.group(1)).toString(), form.toString());
    }

    int request(String url, String form) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        StringBuffer cookies = new StringBuffer();
        for (Enumeration e = m_cookies.keys(); e.hasMoreElements(); )
        {
            String name = (String) e.nextElement();
            cookies.append(cookies.length() == 0 ? "" : "; ").append(name).append('=').append(m_cookies.get(name));
        }
        if (cookies.length() > 0) c.setRequestProperty("Cookie", cookies.toString());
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
            String pair = ((String) set.get(i)).split(";")[0];
            m_cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        m_url = url;
        m_location = c.getHeaderField("Location");
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        m_body = body.toString("UTF-8");
        assertTrue(code < 400, url + " answered " + code + ": " + m_body);
        return code;
    }

    Hashtable hidden()
    {
        Hashtable fields = new Hashtable();
        Matcher m = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(m_body);
        while (m.find()) fields.put(m.group(1), m.group(2));
        return fields;
    }
}
