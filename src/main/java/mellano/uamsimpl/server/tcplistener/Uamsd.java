/*
 * Command-line entry point that starts a TCPServer from a port and a thread-pool size, both given
 * as arguments. The word "default" selects a built-in value for either one. The server runs daemon
 * threads until a byte or end of input arrives on standard input, then the server is stopped. Any
 * exception from starting or stopping is reported as a fatal error with a stack trace.
 */
package mellano.uamsimpl.server.tcplistener;

public class Uamsd
{

    //	Defaults

    private static final int DEFAULT_THREADPOOL_SIZE = 10;

    /**
     * Used only when the first argument is "default".
     */
    static final int DEFAULT_PORT = 9999;

    //	Constructor
    private Uamsd()
    {}

    public static void main( String argv[] )
    {
        int port = DEFAULT_PORT;
        int threads = DEFAULT_THREADPOOL_SIZE;

        System.out.println( "UAMS Server" );

        // Exactly two arguments are required. With any other count, the usage text is printed and
        // nothing starts.
        if( argv.length != 2 )
        {
            System.out.println(
                    "usage: java srv.Uamsd <port> <threads>\n" +
                    "   where:\n" +
                    "     <port> is the service port numbert or \"default\" to use default port.\n" +
                    "     <threads> is a size of the server thread pool or \"default\".\n" +
                    "     Defaults: \n" +
                    "       port:    " + DEFAULT_PORT + "\n" +
                    "       threads: " + DEFAULT_THREADPOOL_SIZE + "\n\n" +
                    "   Press Enter to stop the server.");
            return;
        }

        //	Process parameters.
        if( !argv[0].equals( "default" )) port = Integer.parseInt( argv[0] );
        // A non-numeric value throws NumberFormatException, which is not caught because these
        // lines are outside the try.
        if( !argv[1].equals( "default" )) threads = Integer.parseInt( argv[1] );

        try
        {
            // A port outside 0 to 65535, or a pool size below 1, throws IllegalArgumentException
            // from the Server constructor, which is caught below. Daemon threads do not keep the
            // JVM running after main returns.
            TCPServer uamss = new TCPServer( port, threads, true );

            uamss.startServer();
            System.out.println( "Server started on port " + port +" Threadpool size: "+threads );

            // Blocks until one byte, for example Enter, or end of input arrives.
            System.in.read();
            uamss.stopServer();
            System.out.println( "Server stoped" );
        }
        catch( Exception pex )
        {
            System.out.println(
                "---------------------------------------------------------------------\n" +
                "  Fatal Server Error: " + pex.getMessage() + "\n" +
                "Stack Trace:\n" );
            pex.printStackTrace();
        }
    }
}
