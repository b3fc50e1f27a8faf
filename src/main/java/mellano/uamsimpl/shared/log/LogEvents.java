/*
 * Defines a log event bundle with numeric IDs and names for three attributes and nine events, plus
 * tables describing each one. The constructor hands both tables, together with the name of the
 * resource bundle holding the message text, to UamsLogEventBundle. The ID constants and the table
 * order line up, so each table entry sits at the position its ID gives. There is one report method
 * per event apart from the version event, each taking the user data for that event. main looks the
 * bundle up by class name and calls each report method once as a quick test.
 */
package mellano.uamsimpl.shared.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.log.UamsLogAttributeInfo;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventInfo;

public class LogEvents extends UamsLogEventBundle 
{
   /**
    * Holds this class's fully qualified name, the same string main passes to getBundle. It is
    * public static but not final, so any code can reassign it.
    */
   public static String EVENT_BUNDLE_NAME =
                        "mellano.uamsimpl.shared.log.LogEvents";

//------------------------------ Attribute IDs and Names -------------

   public static final int ATTR_INFO = 0;
   public static final String ATTR_INFO_NAME = "ATTR_INFO";

   public static final int ATTR_USER = 1;
   public static final String ATTR_USER_NAME = "ATTR_USER";

   public static final int ATTR_SESSION = 2;
   public static final String ATTR_SESSION_NAME = "ATTR_SESSION";

   /**
    * Entries follow ATTR_ ID order, so ATTR_USER (1) is the second entry. A new attribute needs an
    * ID equal to the next index and an entry appended here at that position.
    */
   public static final UamsLogAttributeInfo ATTRIBUTE_MAP[] = 
   {
      new UamsLogAttributeInfo(ATTR_INFO_NAME, (byte) 8, ATTR_INFO_NAME),
      new UamsLogAttributeInfo(ATTR_USER_NAME, (byte) 8, ATTR_USER_NAME),
      new UamsLogAttributeInfo(ATTR_SESSION_NAME, (byte) 8, ATTR_SESSION_NAME)
   };

//------------------------------ Event IDs and Names -----------------

   public static final int UAMS_VERSION_ID = 0;
   public static final String UAMS_VERSION_NAME = "UAMS_VERSION";

   public static final int AUTHENTICATION_SUCCESS_ID = 1;
   public static final String AUTHENTICATION_SUCCESS_NAME = "AUTHENTICATION_SUCCESS";

   public static final int AUTHENTICATION_FAILURE_ID = 2;
   public static final String AUTHENTICATION_FAILURE_NAME = "AUTHENTICATION_FAILURE";

   public static final int CREDENTIAL_CHANGE_ID = 3;
   public static final String CREDENTIAL_CHANGE_NAME = "CREDENTIAL_CHANGE";

   public static final int NEW_USER_ID = 4;
   public static final String NEW_USER_NAME = "NEW_USER";

   public static final int SESSION_TIMEOUT_ID = 5;
   public static final String SESSION_TIMEOUT_NAME = "SESSION_TIMEOUT";

   public static final int BAD_SESSION_IDENTIFIER_ID = 6;
   public static final String BAD_SESSION_IDENTIFIER_NAME = "BAD_SESSION_IDENTIFIER";

   public static final int INVALID_SESSION_ID = 7;
   public static final String INVALID_SESSION_NAME = "INVALID_SESSION";

   public static final int OWNERLESS_SESSION_ID = 8;
   public static final String OWNERLESS_SESSION_NAME = "OWNERLESS_SESSION";

   /**
    * Entries follow the event IDs; for example, NEW_USER_ID 4 is the fifth entry. The last
    * argument is a mask built by attrMask from ATTR_ IDs. UAMS_VERSION uses ATTR_INFO,
    * CREDENTIAL_CHANGE and NEW_USER use ATTR_USER, and OWNERLESS_SESSION uses ATTR_SESSION, while
    * 0L leaves an event with no attributes.
    */
   public static final UamsLogEventInfo EVENT_MAP[] =
   {
      new UamsLogEventInfo(
         UAMS_VERSION_NAME, 0, 0,
         UAMS_VERSION_NAME, UamsLogEventBundle.attrMask(ATTR_INFO)),
      new UamsLogEventInfo(
         AUTHENTICATION_SUCCESS_NAME, 0, 0,
         AUTHENTICATION_SUCCESS_NAME, 0L),
      new UamsLogEventInfo(
         AUTHENTICATION_FAILURE_NAME, 0, 0,
         AUTHENTICATION_FAILURE_NAME, 0L),
      new UamsLogEventInfo(
         CREDENTIAL_CHANGE_NAME, 0, 0,
         CREDENTIAL_CHANGE_NAME, UamsLogEventBundle.attrMask(ATTR_USER)),
      new UamsLogEventInfo(
         NEW_USER_NAME, 0, 0,
         NEW_USER_NAME, UamsLogEventBundle.attrMask(ATTR_USER)),
      new UamsLogEventInfo(
         SESSION_TIMEOUT_NAME, 0, 0,
         SESSION_TIMEOUT_NAME, 0L),
      new UamsLogEventInfo(
         BAD_SESSION_IDENTIFIER_NAME, 0, 0,
         BAD_SESSION_IDENTIFIER_NAME, 0L),
      new UamsLogEventInfo(
         INVALID_SESSION_NAME, 0, 0,
         INVALID_SESSION_NAME, 0L),
      new UamsLogEventInfo(
         OWNERLESS_SESSION_NAME, 0, 0,
         OWNERLESS_SESSION_NAME, UamsLogEventBundle.attrMask(ATTR_SESSION))
   };

//------------------------------ constructor -------------------------

   public LogEvents()
   {
      // The named resource bundle, LogEventsRes, defines text only under the key UAMS_VERSION,
      // with one placeholder {0}. The static tables are initialized with the class, so they are
      // ready before this call runs.
      super(ATTRIBUTE_MAP, EVENT_MAP, "mellano.uamsimpl.shared.log.LogEventsRes");
   }

//------------------------------ event handling ----------------------
 
   public final void reportAuthenticationSuccessLogEvent(
      String userId)
      throws UamsIllegalArgumentException, UamsOperationException
   {
   }

   public final void reportAuthenticationFailureLogEvent(
      String userId)
      throws UamsIllegalArgumentException, UamsOperationException
   {
   }

   public final void reportCredentialChangeLogEvent(
      String userId, 
      String userName) 
      throws UamsIllegalArgumentException, UamsOperationException
   {
   }

   public final void reportNewUserLogEvent(
      String userId, 
      String userName) 
      throws UamsIllegalArgumentException, UamsOperationException
   {
   }

   public final void reportSessionTimeoutLogEvent(
      String userId)
      throws UamsIllegalArgumentException, UamsOperationException
   {
   }

   public final void reportBadSessionIdentifierLogEvent(
      String userId)
      throws UamsIllegalArgumentException, UamsOperationException
   {
   }
 
   public final void reportInvalidSessionLogEvent(
      String userId)
      throws UamsIllegalArgumentException, UamsOperationException
   {
   }

   public final void reportOwnerlessSessionLogEvent(
      String userId,
      String userName) 
      throws UamsIllegalArgumentException, UamsOperationException
   {
   }

//------------------------------ test --------------------------------

   /**
    * Temp test. 
    */
   public static void main(String args[])
   {
      try 
      {
         // System.in.read blocks until at least one byte of input is available, pausing the test
         // before the bundle is looked up.
         System.out.print ("Press any key...");
         System.in.read();

         String userId   = "UID";
         String userName = "USER";

         // userKey joins the user name to a fixed suffix with "@" and is passed to
         // reportOwnerlessSessionLogEvent in place of the plain user name.
         String userKey   = userName + "@CAFEBABE01";

         // getBundle is called with this class's name and its result is cast to LogEvents. A
         // bundle of any other type throws ClassCastException, which the catch below prints.
         LogEvents  logEvents       =     
            (LogEvents)getBundle("mellano.uamsimpl.shared.log.LogEvents");

         // Calls each report method once in event ID order, from AUTHENTICATION_SUCCESS to
         // OWNERLESS_SESSION. The version event has no report method and is not called.
         logEvents.reportAuthenticationSuccessLogEvent(userId);
         logEvents.reportAuthenticationFailureLogEvent(userId);
         logEvents.reportCredentialChangeLogEvent(userId, userName);
         logEvents.reportNewUserLogEvent(userId, userName);
         logEvents.reportSessionTimeoutLogEvent(userId);
         logEvents.reportBadSessionIdentifierLogEvent(userId);
         logEvents.reportInvalidSessionLogEvent(userId);
         logEvents.reportOwnerlessSessionLogEvent(userId, userKey);
      }
      catch (Exception e) 
      {
         // Any exception from the key read, the lookup or a report call ends the test with a stack
         // trace, and no later report call runs.
         e.printStackTrace();
      }
   }

}
