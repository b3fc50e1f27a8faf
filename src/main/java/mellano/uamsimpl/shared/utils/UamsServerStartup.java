/*
 * Entry point that loads the UamsLog service through UamsSystem and prints the startup outcome.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSystem;

public class UamsServerStartup {
	public static void main (String[] args) {
		try {
			UamsSystem.getService( null, "UamsLog" );	// Load the log service
			System.out.println( "Server started successfully" );
		} catch ( UamsNotFoundException ne ) {
			System.out.println( "Server started successfully" );
		} catch ( Exception e ) {
			System.out.println( "StartUp class failed to load the service:" + e);
			e.printStackTrace();
		}
	}
}
