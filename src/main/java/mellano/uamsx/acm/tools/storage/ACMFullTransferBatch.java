/*
 * Copies every object from each reader service into the writer service at the same index, working
 * through the arrays in order from the namespace pair to the user pair. With no argument, objects
 * that already exist are reported and left alone; "-o" overwrites them; "-v" only looks the
 * services up. init fills the static manager arrays, and transfer reads them, so transfer calls
 * init itself. A failure on one object is printed and the copy goes on.
 */
package mellano.uamsx.acm.tools.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;

public class ACMFullTransferBatch 
{
	/**
	 * Readers and writers pair by index, and init sizes both arrays but loops only over
	 * readManager's length, so the two lists must stay the same length and in matching order.
	 */
	static public final String[] readNames = 
	{
		"NamespaceReader",
		"EnvItemReader",
		"EnvReader",
		"LEnvReader",
		"RoleReader",
		"UserReader"
	};
	
	static public final String[] writeNames = 
	{
		"NamespaceWriter",
		"EnvItemWriter",
		"EnvWriter",
		"LEnvWriter",
		"RoleWriter",
		"UserWriter"
	};

	static private UamsObjectManager[] readManager;
	static private UamsObjectManager[] writeManager;

	//--------------------------------------------------------------------------------------------------------
	static public void main(String[] args) throws Exception
	{
		// Any argument other than "-v" or "-o", or more than one argument, prints the usage line.
		switch (args.length)
		{
			case 0: 
				transfer(false);
				break;

			case 1:
				if (args[0].equalsIgnoreCase("-v")) 
				{
					// "-v" runs only the service lookups, so it checks that each name resolves to
					// a UamsObjectManager without moving any data.
					init();
				}
				else if (args[0].equalsIgnoreCase("-o"))
				{
					transfer(true);
				}
				else printUsage();
				break;
	
			default:
				printUsage();
				break;
		}
	}

	//--------------------------------------------------------------------------------------------------
	static private void printUsage()
	{
		// The Class is loaded once and cached in a static field, and its fully qualified name is
		// printed.
		System.out.println("Usage: " + ((acmFullTransferBatchClass == null) ? (acmFullTransferBatchClass = loadClass("mellano.uamsx.acm.tools.storage.ACMFullTransferBatch")) : acmFullTransferBatchClass).getName() + " [-v (verify config) | -o (overwrite)] .");
	}

	//--------------------------------------------------------------------------------------------------
	static public void init() throws UamsException
	{
		System.out.println("Init start");

		readManager = new UamsObjectManager[readNames.length];
		writeManager = new UamsObjectManager[writeNames.length];

		for (int i = 0; i < readManager.length; i++) 
		{
			readManager[i] = (UamsObjectManager)UamsSystem.getService(null, readNames[i]);
			writeManager[i] = (UamsObjectManager)UamsSystem.getService(null, writeNames[i]);
		}

		System.out.println("Init end");
	}

	//--------------------------------------------------------------------------------------------------
	static public void transfer(boolean overwrite) throws UamsException
	{
		init();

		for (int i = 0; i < readManager.length; i++) 
		{
			// Dropping the last six characters strips "Reader", e.g. "EnvItemReader" prints as
			// "EnvItem".
			System.out.println("START: " + readNames[i].substring(0, readNames[i].length() - 6));

			UamsEnumeration objects = readManager[i].getObjects(null, null, Long.MAX_VALUE);

			// count increases on every outcome (added, updated, skipped or failed), so it numbers
			// each object read.
			int count = 1;

			while (objects.hasMore()) 
			{
				UamsObject obj = (UamsObject)objects.next();

				try
				{
					try
					{
						writeManager[i].addObject(null, obj);
						System.out.println("Uams Object " + obj.getName() + " added: " + count++);
					} 
					catch (UamsDuplicationException e) 
					{
						if (overwrite) 
						{
							// In overwrite mode a duplicate is replaced with setObject, and a
							// failure there reaches the outer catch and is only logged.
							writeManager[i].setObject(null, obj);
							System.out.println("Uams Object " + obj.getName() + " updated: " + count++);
						}
						else
						{
							System.out.println("Failed: Uams Object " + obj.getName() + " already exists: " + count++);
						}
					}
				}
				catch (UamsException e)
				{
					System.out.println(count++ + " Error: Failed to add " + obj.getName());
					e.printStackTrace();
				}
				
			}

			System.out.println("END: " + readNames[i].substring(0, readNames[i].length() - 6));
		}
	}

	//-----------------------------------------------
    static Class acmFullTransferBatchClass;
    static Class loadClass(String className)
    { 
        try
        {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e)
        {
            // ClassNotFoundException is turned into NoClassDefFoundError, an Error, so it passes
            // the UamsException handlers.
            throw new NoClassDefFoundError (e.getMessage());
        }
    };
}
