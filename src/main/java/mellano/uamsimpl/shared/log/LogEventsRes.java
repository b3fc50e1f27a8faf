package mellano.uamsimpl.shared.log;

import java.util.ListResourceBundle;

/**
 * LogEvents nls constants.
 */
public class LogEventsRes
   extends ListResourceBundle
{
//------------------------------ "members" -----------------------

   static final Object[][] contents =
   {
      { "UAMS_VERSION", "{0}.\n" },
   };

//------------------------------ methods -----------------------

   public Object[][] getContents() { return contents; }
}
