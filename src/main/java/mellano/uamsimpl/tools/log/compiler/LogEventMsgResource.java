/*
 * Collects event messages grouped by locale, then writes one UTF-8 properties file per locale.
 * addMessage fills a table of message lists, and writeResourceBundles later turns each list into
 * key=value lines through escapeProp. Within a locale, lines keep the order the messages were
 * added in.
 */
package mellano.uamsimpl.tools.log.compiler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Resource bundle writer used for event message resources
 *
 */


class LogEventMsgResource {

    public final static String RESOURCE_ID = "_res";

    /**
     * Maps each locale key to a Vector of EventMessage; addMessage creates a locale's Vector on
     * its first message.
     */
    protected Hashtable resource = new Hashtable();

    void addMessage(String locale, String event, String msg) 
    {
        Vector eviList = null;
        if (resource.containsKey(locale)) {
            eviList = (Vector)resource.get(locale);
        }
        else {
            eviList = new Vector();
            resource.put(locale, eviList); 
        }

        eviList.add(new EventMessage(event, msg));
    }


    public void writeResourceBundles(String ownerName, String outFilePath) 
        throws IOException, IllegalArgumentException
    {
        // A blank owner name is rejected, while a null or blank outFilePath means files go to the
        // current directory.
        if (ownerName == null || ownerName.trim().equals("")) {
            throw new IllegalArgumentException("Null argument");
        }

        for (Enumeration enumer = resource.keys(); enumer.hasMoreElements();) {
            Object locale = enumer.nextElement();
            if (outFilePath == null) outFilePath = "";
            // The separator is added only when missing, so "out" becomes "out" plus the separator,
            // and "out/" is left as it is.
            if (!outFilePath.trim().equals("") && !outFilePath.endsWith(File.separator)) {
                outFilePath += File.separator;
            }
            File outFile = null;
            // Example: owner "Log" with locale "fr" gives Log_res_fr.properties, and the locale
            // "default" gives Log_res.properties.
            if (locale.toString().equals("default"))
                outFile = new File(outFilePath +
                        ownerName + RESOURCE_ID + ".properties");
            else
                outFile = new File(outFilePath + 
                        ownerName + RESOURCE_ID + "_" + locale.toString() + 
                        ".properties");
            Vector eviList = (Vector)resource.get(locale);
            // An existing file of the same name is overwritten.
            FileOutputStream ros = new FileOutputStream(outFile);
            OutputStreamWriter rosw = new OutputStreamWriter(ros, "utf-8");
            BufferedWriter propBW = new BufferedWriter(rosw);
            for (int i = 0; i  < eviList.size(); i++ ) {
                EventMessage evmsg = (EventMessage)eviList.elementAt(i);
                // Lines are written as key=value with properties escaping. An event that is added
                // twice for the same locale is written twice.
                propBW.write(escapeProp(evmsg.event, true) + "=" + escapeProp(evmsg.msg, false) + "\n");
            }
            propBW.close();
        }
    }


    private static String escapeProp(Object o, boolean isKey)
    {
        String s = String.valueOf(o);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            case '\f': sb.append("\\f"); break;
            case ' ':
                // Spaces in keys are always escaped, because a space would end the key. In values
                // only a leading space is escaped, so " a b" becomes "\ a b".
                if (isKey || i == 0) sb.append('\\');
                sb.append(c);
                break;
            case '=': case ':': case '#': case '!':
                sb.append('\\').append(c);
                break;
            // Non-ASCII characters are written as they are, since the writer encodes UTF-8.
            default: sb.append(c);
            }
        }
        return sb.toString();
    }


    class EventMessage 
    {
        String event;
        String msg;

        EventMessage(String event, String msg) 
        {
            this.event = event;
            this.msg = msg;
        }
    }
}
