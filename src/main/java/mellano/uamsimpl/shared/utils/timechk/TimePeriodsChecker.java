/*
 * Decides whether a day and time fall within any period of a ';'-separated list of encoded periods
 * such as (1-3,5)08:00-20:20. Each token is parsed once into a TimePeriod and kept in times under
 * its exact text, so later calls with the same token reuse the parsed object.
 */
package mellano.uamsimpl.shared.utils.timechk;

import mellano.uams.UamsIllegalArgumentException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TimePeriodsChecker
{
	
	// parsed periods cached by their encoded string
	protected Hashtable times = new Hashtable();
	
	public boolean isAllowed(String timeRestrictions, int day, int hour, int min ) 
			throws UamsTimeRestrictionFormatException, UamsIllegalArgumentException
	{
		boolean res = false;
		// Tokens are tested left to right and the first match stops the loop, so later tokens are
		// neither parsed nor cached. An empty or all-';' string returns false.
		StringTokenizer st = new StringTokenizer(timeRestrictions,";");
		
		while (st.hasMoreTokens())
		{
			String tp = st.nextToken();
			// The raw token is the key, so "(1)8:00-9:00" and "(1)08:00-09:00" are parsed and
			// stored separately.
			TimePeriod aTp = (TimePeriod)times.get(tp);
			
			if ( aTp != null)
			{
				if (aTp.apply(day,hour,min))
				{
					res = true;
					break;
				}
			}
			else
			{
				// A malformed token throws out of the constructor before put, so it is never
				// cached and the exception reaches the caller.
				TimePeriod tmPeriod = new TimePeriod(tp);
				times.put(tp,tmPeriod);
				
				if (tmPeriod.apply(day,hour,min))
				{
					res = true;
					break;
				}
			}
		}
		
		return res;
	}
	
	public String toString()
	{
		// Returns null, not an empty string, when nothing has been cached; otherwise it lists one
		// encoded period per line.
		String res = null;
		Enumeration em = times.elements();
		
		while (em.hasMoreElements())
		{
			res = (res == null ? "" : res) + em.nextElement() + "\n";
		}
		return res;
		
	}
	
	public static void main(String args[]) throws Exception
	{
	    System.out.println( "Hello, world!" );
	    
	    String[] testStrings = {
	    	"(2,4-5)2:00-3:00;(*)21:00-23:59;(4)0:00-7:00",
            "(*)17:00-18:00;(*)21:00-23:59;(4)0:00-7:00",
            "(*)21:00-23:59;(2,4-5)2:00-3:00;(4)0:00-7:00",
            "(2-6)12:20-15:15;(2,4-5)2:00-3:00;(*)21:00-23:59"
	    };	
	
	    BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
	    TimePeriodsChecker checker = new TimePeriodsChecker();
	    boolean res = false;
	    
	    String line;
	    while ((line = r.readLine()) != null && !line.equals("end"))
	    {
	    	try
	    	{
	    		// Each input line is checked against the fixed moment day 5, 21:15, and a line
	    		// "end" or the end of input stops the loop.
	    		res = checker.isAllowed(line, 5, 21, 15);
	    		System.out.println("res:: " + res);
	    	}
	    	catch (Exception e)
	    	{
	    		System.out.println("failed: " + e);
	    	}
	    }
	    
	    System.out.println("----- Allowed Vector: -------");
	    System.out.println(checker.toString());
		
	}
	

}
