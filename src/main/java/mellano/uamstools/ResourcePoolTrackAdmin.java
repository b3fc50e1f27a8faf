/*
 * Runs an interactive console that reads commands from standard input and changes tracing flags on
 * one of two pool trace helper services. Both helpers are looked up once at startup, and if a
 * lookup fails the message is printed and that helper stays null. A current-pool reference starts
 * on the JDBC helper and receives every info and set command. The jdbc and jolt commands switch
 * that reference together with the printed pool label. Commands match without regard to case,
 * every line is echoed, lines matching no command are ignored, and exit or quit ends the JVM.
 */
package mellano.uamstools;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.pool.UamsPoolTraceHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ResourcePoolTrackAdmin{



    public static void main(String[] args) throws Exception{

        UamsPoolTraceHelper jdbcPool = null;
        UamsPoolTraceHelper joltPool = null;
        UamsPoolTraceHelper currentPool = null;

        Object param = null;

        // Label printed by info. It starts as JDBC to match the initial choice of currentPool
        // below, and the jdbc and jolt commands keep the two in step.
        String poolType = "JDBC";

        try {
             // Each lookup has its own try block, so a failed JOLT lookup does not stop the JDBC
             // lookup, and the reverse.
             joltPool = (UamsPoolTraceHelper)UamsSystem.getService(param, 
                                                                "JoltTraceAdminService");
        }catch(UamsException e) {
            System.out.println("Failed to receive JoltTraceAdminService" + e.getMessage()); 
        }

        try {
             jdbcPool = (UamsPoolTraceHelper)UamsSystem.getService(param, 
                                                                "JdbcTraceAdminService");
        }catch(UamsException e) {
            System.out.println("Failed to receive JdbcTraceAdminService" + e.getMessage()); 
        }

        // The session starts in JDBC mode, matching poolType and the banner printed next.
        currentPool = jdbcPool;
            
        // Any exception thrown inside the loop ends the session: the catch at the bottom prints
        // its stack trace and main returns.
        try{

            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            // Set to an empty string rather than null so the loop condition allows the first read.
            String line = "";
            System.out.println("You are in JDBC mode.");

            String message = "The possible command are:\n" +
                             "     help/HELP  - help\n" +
                             "     exit/quit - exit\n" +
                             "     JOLT/jolt - change mode to the JOLT pool\n" +
                             "     JDBC/jdbc - change mode to the JDBC pool\n" +
                             "     INFO/info - display status of resource pool track\n" +
                             "     setQuietT  - set quiet mode to true\n" +
                             "     setQuietF  - set quiet mode to false\n" +
                             "     setTrackResT  - set track resources to true\n" +
                             "     setTrackResF  - set track resources to false\n" +
                             "     setTrackStackT  - set track thread stack to true\n" +
                             "     setTrackStackF  - set track thread stack to false";

            System.out.println(message); 

            while((line!=null)){
                line = reader.readLine();
                System.out.println("Typed command " + line); 

                // equalsIgnoreCase makes every command case-insensitive, so "Info", "INFO" and
                // "info" all match. The upper and lower forms in the help text are only examples.
                if (line.equalsIgnoreCase("info")) {
                    System.out.println("Pool type " + poolType); 
                    // The three flags are read from whichever helper is current, so the output
                    // follows the last jdbc or jolt command.
                    System.out.println("The quiet mode is " + currentPool.isRunQuiet()); 
                    System.out.println("The track resources flag is " + currentPool.isTrackResources()); 
                    System.out.println("The track thread stack flag is " + currentPool.isTrackStack()); 
                } else if(line.equalsIgnoreCase("help")){
                        System.out.println(message);
                } else if(line.equalsIgnoreCase("jdbc")){
                    poolType = "JDBC";
                    // Switching only changes which helper later commands reach. Nothing here
                    // touches flags already set on the other helper.
                    currentPool = jdbcPool;
                } else if(line.equalsIgnoreCase("jolt")){
                    poolType = "JOLT";
                    currentPool = joltPool;
                } else if(line.equalsIgnoreCase("setQuietT")){
                    // Each set command changes a single flag on the current helper only.
                    currentPool.setRunQuiet(true);
                } else if(line.equalsIgnoreCase("setQuietF")){
                    currentPool.setRunQuiet(false);
                } else if(line.equalsIgnoreCase("setTrackResT")){
                    currentPool.setTrackResources(true);
                } else if(line.equalsIgnoreCase("setTrackResF")){
                    currentPool.setTrackResources(false);
                } else if(line.equalsIgnoreCase("setTrackStackT")){
                    currentPool.setTrackStack(true);
                } else if(line.equalsIgnoreCase("setTrackStackF")){
                    currentPool.setTrackStack(false);
                } else if((line.equalsIgnoreCase("exit")) || (line.equalsIgnoreCase("quit"))){
                    // Ends the whole JVM at once instead of leaving the loop.
                    System.exit(0);
                } 

            }//while
    
        }catch (Exception e){
         e.printStackTrace();
        }

    }

}
