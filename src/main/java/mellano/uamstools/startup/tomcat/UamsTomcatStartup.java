package mellano.uamstools.startup.tomcat;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUtils;

import org.apache.tomcat.startup.Tomcat;

/**
 * The extended version of Tomcat main class to start the framework infrustructure
 */
public class UamsTomcatStartup {

    public UamsTomcatStartup() {
    }

    public static void main( String args[] ) {

        // The framework is started before Tomcat.main, and a failure in either step is printed and
        // skips registering the shutdown hook.
        try{

        //Then the system must be started
        final UamsCredential cred = new UamsPasswordCredential(
                  UamsUtils.generatePassword(13) );

        // start system
        UamsSystem.start(cred);
        Tomcat.main(args);

        // The hook needs the same credential that started the system in order to stop it, which is
        // why cred is captured here.
        Thread t = new Thread(new Runnable() {

            public void run() {
                // Perform shutdown
                try {
                    UamsSystem.stop(cred);
                } catch (UamsException e) {
                    e.printStackTrace();
                }
            }
        });
        Runtime.getRuntime().addShutdownHook(t);


        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
