package mellano.uamsimpl.server.log;

import mellano.uams.UamsOperationException;

//  -----------------------------------------------------------------------
//  I N T E R F A C E   L o g W r i t e r
//  -----------------------------------------------------------------------

/**
 * LogWriter provides interface to the storage subsystem for multiplexing 
 * log events between multiple storage types
 */

public interface LogWriter
{	
	/**
	 * Receives a formatter bound to one event; the positions passed to its getters index the
	 * storage fields. Failures surface as UamsOperationException.
	 */
	public void write(LogFormatter logFormatter) 
        throws UamsOperationException;

}

//  -----------------------------------------------------------------------
//  E N D   O F   F I L E
//  -----------------------------------------------------------------------
