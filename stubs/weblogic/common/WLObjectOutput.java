/*
 * Stand-in for WebLogic Server's weblogic.common.WLObjectOutput (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.common;

import java.io.IOException;

/**
 * WebLogic's object output.
 */
public interface WLObjectOutput
{
    public void writeString(String s) throws IOException;

    public void writeObject(Object o) throws IOException;
}
