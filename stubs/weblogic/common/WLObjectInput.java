/*
 * Stand-in for WebLogic Server's weblogic.common.WLObjectInput (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.common;

import java.io.IOException;

/**
 * Reads what WLObjectOutput wrote.
 */
public interface WLObjectInput
{
    public String readString() throws IOException;

    public Object readObject() throws IOException, ClassNotFoundException;
}
