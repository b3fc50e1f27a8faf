/*
 * Runs a numbered-menu console that creates and deletes four kinds of stored objects through the
 * UamsDataManager service: logic environments, environments, environment items and roles. Before
 * the menu appears, main resolves the service and the four type ids, loading each class by name
 * and caching it in a static field; a failure in either step prints a message and returns. Each
 * menu pass reads a choice, then either prompts for one object's fields, fills the object and
 * passes it to addObject, or removes an object by name. A failed operation prints a message and
 * returns to the menu. Quit, end of input or a non-numeric choice ends the program.
 */
package mellano.uamsx.acm.client.admin;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentImpl;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItemImpl;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironmentImpl;
import mellano.uamsx.acm.shared.obj.ACMRole;
import mellano.uamsx.acm.shared.obj.ACMRoleSpec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class ACMEnvAdmin
{
   /**
    * Menu choice numbers. Each must equal the number shown for it in the printed menu, because the
    * switch compares the parsed input against these constants.
    */
   public static final int LEnv = 1;
   public static final int Env = 2;
   public static final int EnvItem = 3;
   public static final int Role = 4;
   public static final int Delete = 5;
   public static final int Quit = 6;
   /**
    * Class objects filled on first use by the lookups in main. Each stays null until loadClass
    * assigns it.
    */
   static Class classACMEnvironment;
   static Class classACMLogicEnvironment;
   static Class classACMEnvironmentItem;
   static Class classACMRole;
   /**
    * Loads a class by its fully qualified name and turns the checked ClassNotFoundException into
    * an unchecked NoClassDefFoundError with the same message. Callers therefore need no catch, and
    * a missing class ends main with that error, since main catches only UamsException.
    */
   static Class loadClass( String className )
   {
      try
      {
         return Class.forName( className );
      }
      catch ( ClassNotFoundException e )
      {
         throw new NoClassDefFoundError( e.getMessage() );
      }
   }
   public static void main( String[] args ) throws IOException
   {
      // Type ids for the four kinds. getTypeId overwrites each one before the menu is shown.
      int typeLE = 0;
      int typeENV = 0;
      int typeENVITEM = 0;
      int typeROLE = 0;
      UamsDataManager manager = null;
      try
      {
         // A null first argument is passed here and to every newObject, addObject and removeObject
         // call below.
         manager = ( UamsDataManager )
                   UamsSystem.getService( null, "UamsDataManager" );
      }
      catch ( UamsException e )
      {
         System.out.println( "Couldn't get the manager" );
         e.printStackTrace();
         return;
      }
      try
      {
         // Each type id is looked up by the class's fully qualified name. The conditional loads
         // and caches the class only while its static field is null, so ACMEnvironment resolves to
         // the id registered under "mellano.uamsx.acm.shared.obj.ACMEnvironment".
         typeENV = manager.getTypeId(
                      ( classACMEnvironment == null ? ( classACMEnvironment =
                                                         loadClass( "mellano.uamsx.acm.shared.obj.ACMEnvironment" ) )
                        : classACMEnvironment ).getName() );
         typeLE = manager.getTypeId(
                     ( classACMLogicEnvironment == null ?
                      ( classACMLogicEnvironment = loadClass( "mellano.uamsx.acm.shared.obj.ACMLogicEnvironment" ) )
                       : classACMLogicEnvironment ).getName() );
         typeENVITEM = manager.getTypeId(
                          ( classACMEnvironmentItem == null ? ( classACMEnvironmentItem =
                                                                 loadClass( "mellano.uamsx.acm.shared.obj.ACMEnvironmentItem" ) )
                            : classACMEnvironmentItem ).getName() );
         typeROLE = manager.getTypeId(
                       ( classACMRole == null ? ( classACMRole = loadClass( "mellano.uamsx.acm.shared.obj.ACMRole" ) )
                         : classACMRole ).getName() );
      }
      catch ( UamsException e )
      {
         // A single unresolvable type stops the tool before the menu, because every command
         // depends on these ids.
         System.out.println( "Can't get type id's - wrong configuration" );
         e.printStackTrace();
         return;
      }


      // One reader serves the menu choices and every prompt, so input lines are consumed strictly
      // in prompt order.
      BufferedReader reader = new BufferedReader( new InputStreamReader( System.in ) );
      String line = null;
      // Set only by the Quit choice. It is checked at the top of the next pass because a break
      // inside the switch leaves only the switch.
      boolean finish = false;
      // The loop ends on Quit, on a non-numeric choice, at end of input, or when an exception
      // leaves main.
      while ( true )
      {
         if ( finish )
         {
            break;
         }
         System.out.print( "Choose the number of command you wish to use: \n" );
         System.out.print( " 1. Create LE \n 2. Create Env \n 3. Create EnvItem \n 4. Create Role \n 5. Delete \n 6. Quit \n >" );
         line = reader.readLine();
         // End of input at the menu prompt ends the loop normally.
         if ( line == null )
         {
            break;
         }
         line = line.trim();
         int comm = 0;
         try
         {
            // The input is trimmed first, so " 3 " parses to 3. A number outside 1 to 6 matches no
            // case, and the menu is shown again.
            comm = Integer.parseInt( line );
         }
         catch ( NumberFormatException n )
         {
            System.out.print( "Wrong NumberFormat" );
            // A non-numeric choice returns from main instead of asking again.
            return;
         }
         switch ( comm )
         {
            case LEnv:
               {
                  System.out.print( "Enter the LE name: " );
                  // newObject creates the LE under this name. The LE is passed to addObject only
                  // after its environment and business entity fields are set.
                  line = new String( reader.readLine().trim() );
                  ACMLogicEnvironmentImpl le = null;
                  try
                  {

                     le = ( ACMLogicEnvironmentImpl )manager.newObject(
                             null, line, typeLE );

                  }
                  catch ( UamsException u )
                  {
                     System.out.print( "Uams Exception was caught: couldn't create the LE object" );
                     // continue goes straight to the next menu pass, so a failed create asks for
                     // no further fields.
                     continue;
                  }
                  System.out.print( "Enter the Env name: " );
                  line = reader.readLine().trim();
                  String e = line;
                  System.out.print( "Enter the BE name: " );
                  line = reader.readLine().trim();
                  le.setEnvironment( e );
                  le.setBusinessEntity( line );
                  try
                  {
                     // UamsDuplicationException is reported as an object that already exists, and
                     // any other UamsException gets a generic message. In both cases the menu
                     // comes back.
                     manager.addObject( null, le, typeLE );
                  }
                  catch ( UamsDuplicationException u1 )
                  {
                     System.out.print( "Object is already in the system" );
                     continue;
                  }
                  catch ( UamsException u2 )
                  {
                     System.out.print( "Uams Exception was caught" );
                     continue;
                  }
                  // break leaves only the switch, and the while loop then shows the menu again.
                  break;
               }
            case Env:
               {
                  System.out.print( "Enter the Env name: " );
                  line = new String( reader.readLine().trim() );
                  ACMEnvironmentImpl env = null;
                  try
                  {

                     env = ( ACMEnvironmentImpl )manager.newObject(
                              null, line, typeENV );

                  }
                  catch ( UamsException u )
                  {
                     System.out.print( "Uams Exception was caught: couldn't create the Env object" );
                     continue;
                  }
                  // The count is read once. A non-numeric answer prints a message and leaves the
                  // count at 0, so no item names are asked for.
                  boolean isNumberLoop = false;
                  int numberOfEI = 0;
                  System.out.print( "How many env items do you want to add to the " +
                                    line + " ?" );
                  while ( isNumberLoop == false )
                  {
                     line = reader.readLine().trim();
                     try
                     {
                        numberOfEI = Integer.parseInt( line );
                     }
                     catch ( NumberFormatException n )
                     {
                        System.out.print( "Wrong NumberFormat" );
                     }
                     isNumberLoop = true;
                  }
                  String s = null;
                  // With a count of 2, two more lines are read, and each trimmed line is added to
                  // this environment as an item name.
                  for ( int i = 0 ; i < numberOfEI ; i++ )
                  {
                     System.out.print( "Enter the env item's name: " );
                     s = reader.readLine().trim();
                     env.addEnvItem( s );
                  }
                  System.out.println( "You may enter properties to the " +
                                      env.getName() + " environment." );
                  System.out.println( "To do so please enter <prop name> <prop value> and than press enter." );
                  System.out.println( "when you finish write 'end'" );
                  // This line is not trimmed, so only "end" in any case or the end of input stops
                  // the loop; "end " with a trailing space is read as a property.
                  line = reader.readLine();
                  // Each property line is split on whitespace. "timeout 30" sets property timeout
                  // to 30. A line with fewer than two tokens is reported and skipped, and any
                  // tokens after the second are ignored.
                  while ( line != null && !( line.equalsIgnoreCase( "end" ) ) )
                  {
                     String prop_name = null;
                     String prop_value = null;
                     boolean propGood = true;
                     StringTokenizer st = new StringTokenizer( line );
                     // An empty line has no tokens, so both checks fail and the format message
                     // prints twice.
                     if ( st.hasMoreTokens() )
                     {
                        prop_name = st.nextToken();
                     }
                     else
                     {
                        System.out.println( "wrong format. should be : <prop name> <prop value> " );
                        propGood = false;
                     }
                     if ( st.hasMoreTokens() )
                     {
                        prop_value = st.nextToken();
                     }
                     else
                     {
                        System.out.println( "wrong format. should be : <prop name> <prop value> " );
                        propGood = false;
                     }
                     if ( propGood )
                     {
                        System.out.println( "prop_name= " + prop_name + " prop_val= " +
                                            prop_value );
                        env.setProperty( prop_name,
                                         prop_value );
                     }
                     line = reader.readLine();
                  }
                  try
                  {
                     // The environment is passed to addObject only after its items and properties
                     // have been collected, that is, after the end line or end of input.
                     manager.addObject( null, env, typeENV );
                  }
                  catch ( UamsDuplicationException u1 )
                  {
                     System.out.print( "Object is already in the system" );
                     continue;
                  }
                  catch ( UamsException u2 )
                  {
                     System.out.print( "Uams Exception was caught" );
                     continue;
                  }
                  break;
               }
            case EnvItem:
               {
                  System.out.print( "Enter the env item's name: " );
                  line = reader.readLine().trim();
                  // Unlike the other kinds, an env item is built with its constructor and named
                  // through setName instead of coming from newObject.
                  ACMEnvironmentItemImpl eI = new ACMEnvironmentItemImpl();
                  eI.setName( line );
                  System.out.print( "Enter the env item'ss target (application ID): " );
                  // The target line is not trimmed, so surrounding spaces stay in the scope. End
                  // of input here passes a null scope.
                  line = reader.readLine();
                  eI.setScope( line );
                  System.out.println( "You may enter properties to the " +
                                      eI.getName() + " item." );
                  System.out.println( "To do so please enter <prop name> <prop value> and than press enter." );
                  System.out.println( "when you finish write 'end'" );
                  line = reader.readLine();
                  // Same property loop as for environments, but it writes to the item.
                  while ( line != null && !( line.equalsIgnoreCase( "end" ) ) )
                  {
                     String prop_name = null;
                     String prop_value = null;
                     boolean propGood = true;
                     StringTokenizer st = new StringTokenizer( line );
                     if ( st.hasMoreTokens() )
                     {
                        prop_name = st.nextToken();
                     }
                     else
                     {
                        System.out.println( "wrong format. should be : <prop name> <prop value> " );
                        propGood = false;
                     }
                     if ( st.hasMoreTokens() )
                     {
                        prop_value = st.nextToken();
                     }
                     else
                     {
                        System.out.println( "wrong format. should be : <prop name> <prop value> " );
                        propGood = false;
                     }
                     if ( propGood )
                     {
                        System.out.println( "prop_name= " + prop_name + " prop_val= " +
                                            prop_value );
                        eI.setProperty( prop_name,
                                        prop_value );
                     }
                     line = reader.readLine();
                  }
                  try
                  {
                     manager.addObject( null, eI, typeENVITEM );
                  }
                  catch ( UamsDuplicationException u1 )
                  {
                     System.out.print( "Object is already in the system" );
                     continue;
                  }
                  catch ( UamsException u2 )
                  {
                     System.out.print( "Uams Exception was caught" );
                     continue;
                  }
                  break;
               }
            case Role:
               {
                  System.out.print( "Enter the Role name: " );
                  line = reader.readLine().trim();
                  ACMRole role = null;
                  String rname = line;
                  System.out.print( "Enter the Role type (0-Business, 1-AppPublic, 2-AppPrivate): " );
                  line = reader.readLine().trim();
                  // The type stays -1 when the input is not a number. The message is printed, and
                  // creation is still attempted with that value.
                  int type = -1;
                  try
                  {

                     type = Integer.parseInt( line );

                  }
                  catch ( NumberFormatException e2 )
                  {
                     System.out.println( "Illegal type." );
                  }
                  // Copied into final locals because the anonymous ACMRoleSpec below captures
                  // them, and Java allows anonymous classes to capture only final or effectively
                  // final locals.
                  final int finalType = type;
                  System.out.print( "Enter the Role scope: " );
                  line = reader.readLine().trim();
                  final String finalScope = line;
                  // The spec carries type and scope into newObject. Only roles use this overload,
                  // which takes the spec alongside the name.
                  ACMRoleSpec sp = new ACMRoleSpec()
                  {
                     public int getType()
                     {
                        return finalType;
                     }
                     public String getScope()
                     {
                        return finalScope;
                     }
                  };
                  try
                  {

                     role = ( ACMRole )manager.newObject( null, rname, sp,
                                                          typeROLE );

                  }
                  catch ( UamsException e1 )
                  {
                     // Role failures print a stack trace instead of a short message, and
                     // duplicates are not reported separately from other errors.
                     e1.printStackTrace();
                     continue;
                  }
                  try
                  {
                     manager.addObject( null, role, typeROLE );
                  }
                  catch ( UamsException exception )
                  {
                     exception.printStackTrace();
                     continue;
                  }
                  break;
               }
            case Delete:
               {
                  System.out.print( "Do you want to delete Role, LE , Env or EnvItem ? " );
                  line = reader.readLine().trim();
                  // The kind is compared case-sensitively, unlike the end check. For an unknown
                  // kind such as "role", the warning prints, a name is still read, and none of the
                  // four tests below matches, so nothing is removed.
                  if ( ( !line.equals( "Role" ) ) && ( !line.equals( "LE" ) ) && ( !line.equals( "Env" ) ) &&
                       ( !line.equals( "EnvItem" ) ) )
                  {
                     System.out.print( "You entered wrong data ! " );
                  }
                  System.out.print( "Please enter the name of the " + line +
                                    " to remove: " );
                  String todelete = reader.readLine().trim();

                  try
                  {
                     // At most one of the four tests can match, because line holds a single exact
                     // value.
                     if ( line.equals( "Role" ) )
                        manager.removeObject( null, todelete, typeROLE );

                     if ( line.equals( "LE" ) )
                        manager.removeObject( null, todelete, typeLE );

                     if ( line.equals( "Env" ) )
                        manager.removeObject( null, todelete, typeENV );

                     if ( line.equals( "EnvItem" ) )
                        manager.removeObject( null, todelete, typeENVITEM );
                  }

                  catch ( UamsException exception )
                  {
                     // Every UamsException from removeObject gets this same message, whatever its
                     // cause.
                     System.out.println( "The item you wished to remove didn't exist in the storage" );
                     continue;
                  }
                  break;
               }
            case Quit:
               {
                  finish = true;
                  break;
               }
         }
      }
   }
}
