package mellano.uamsimpl.shared.utils.timechk;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * A set of weekdays plus a time range. Bit 0 of dayOfWeek is day 1 and bit 6 is day 7. The range
 * is inclusive at both ends.
 */
public class TimePeriod implements UamsSerializable, Serializable
{
	static final long serialVersionUID = 8436300035104193250L;

	public final static String STRING_ENCODED_DELIMITER = ";";

	/**
	 * day masks, one bit for each of the days 1 to 7
	 */
	protected static byte[] dayMasks = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40 };
			
	/**
	 * encoded days of the week, a bitmask of flags
	 */
	protected byte dayOfWeek = 0;

	protected int fromHour = 0;
	protected int fromMinute = 0;
	protected int tillHour = 0;
	protected int tillMinute = 0;
	
	public TimePeriod()
	{
	}

	public TimePeriod(int day, int fromHour, int fromMinute, int tillHour, int tillMinute) 
			throws UamsIllegalArgumentException
	{
		// Single-day form of the array constructor below.
		this(new int[] {day}, fromHour, fromMinute, tillHour, tillMinute);
	}

	/**
	 * Creates a period for the given days of the week (1 to 7) and time range.
	 * 
	 * @param daysOfWeek
	 * @param fromHour
	 * @param fromMinute
	 * @param tillHour
	 * @param tillMinute
	 * @throws UamsIllegalArgumentException
	 */
	public TimePeriod(int[] daysOfWeek, int fromHour, int fromMinute, int tillHour, int tillMinute) 
			throws UamsIllegalArgumentException
	{
		// set of days of week
		setDaysOfWeek(daysOfWeek);
		
		// from hour
		setFromHour(fromHour);
		setFromMinute(fromMinute);
		
		// till hour
		if (tillHour < this.fromHour)
		{
			// The hour order is checked before tillHour is stored. Equal hours are resolved by the
			// minute check below.
			throw new UamsIllegalArgumentException("tillHour is less than fromHour value: " + 
					this.fromHour + " :: " + tillHour);
		}

		// tillHour must be stored before setTillMinute runs, because setTillMinute reads
		// this.tillHour to allow 24 only as 24:00.
		setTillHour(tillHour);
		
		// validate till hr and min with from hr and min
		if (this.tillHour == this.fromHour && this.fromMinute >= tillMinute)
		{
			// With equal hours the end minute must be strictly later: 10:30-10:30 is rejected,
			// 10:30-10:31 is accepted.
			throw new UamsIllegalArgumentException("invalid period definition: " + 
					this.fromHour + ":" + this.fromMinute + "-" + 
					this.tillHour + ":" + tillMinute);
		}

		// till minute
		setTillMinute(tillMinute);
	}

	/**
	 * Will parse the encoded string: format: [<(DayOfWeek)>H:M-H:M] <br>
	 * 
	 * @param encodedString
	 * @throws UamsTimeRestrictionFormatException
	 * @throws UamsIllegalArgumentException
	 */
	public TimePeriod(String encodedString) 
			throws UamsTimeRestrictionFormatException, UamsIllegalArgumentException
	{
		// (1,2-3,5)12:00-20:00
		int daysStartIndex = encodedString.indexOf("(") + 1;
		int daysEndIndex = encodedString.indexOf(")");

		// make sure day format is with both left and right parenthesis
		if (daysStartIndex == -1 || daysEndIndex == -1)
		{
			throw new UamsTimeRestrictionFormatException("day format of " + encodedString + " is incorrect. usage: <(day)>H:M-H:M");
		}

		// parse the day section
		byte dayOfWeek = parseDay(encodedString.substring(encodedString.indexOf("(") + 1, encodedString.indexOf(")")));

		// extract the time section: must come next
		int[] time = parseTime(encodedString.substring(daysEndIndex + 1, encodedString.length()));
	
		// from hour
		this.dayOfWeek = dayOfWeek;
		// Same validation order as the array constructor: from time, then tillHour, then the
		// equal-hour minute check, then tillMinute.
		setFromHour(time[0]);
		setFromMinute(time[1]);
		
		// till hour
		if (time[2] < this.fromHour)
		{
			throw new UamsIllegalArgumentException("tillHour is less than fromHour value: " + 
					this.fromHour + " :: " + time[2]);
		}

		setTillHour(time[2]);

		// validate till hr and min with from hr and min
		if (this.tillHour == this.fromHour && this.fromMinute >= time[3])
		{
			throw new UamsIllegalArgumentException("invalid period definition: " + 
					this.fromHour + ":" + this.fromMinute + "-" + 
					this.tillHour + ":" + time[3]);
		}

		// till minute
		setTillMinute(time[3]);
	}

	public int[] getDaysOfWeek()
	{
		// Days are collected in ascending order and trimmed to the count found, e.g. mask 0x17
		// gives {1,2,3,5}.
		int[] res = new int[7];
		
		int count = 0;
			
		for (int i = 0; i < 8; i++)
		{
			if ((dayOfWeek & (1 << i)) != 0)
			{
				res[count++] = i+1;
			}
		}
			
		int[] fres = new int[count];
		System.arraycopy(res,0,fres,0,count);
		return fres;
	}
	
	public void setDayOfWeek(int dayOfWeek)
			throws UamsIllegalArgumentException
	{
		// valid days are 1 to 7
		if (dayOfWeek >= 1 && dayOfWeek <= 7)
		{
			// Replaces the whole mask with one day, unlike setDaysOfWeek, which adds days.
			this.dayOfWeek = dayMasks[dayOfWeek-1];
		}
		else
		{
			throw new UamsIllegalArgumentException("invalid day: " + dayOfWeek);
		}
	}
	
	public void setDaysOfWeek(int[] daysOfWeek)
			throws UamsIllegalArgumentException
	{
		int count = 0;
		
		if (daysOfWeek != null && (count = daysOfWeek.length) != 0)
		{
			for (int i = 0; i < count; i++)
			{
				int day = daysOfWeek[i];
				
				if (day < 1 || day > 7)
				{
					throw new UamsIllegalArgumentException("invalid day: " + day);
				}
				
				// ORs into the current mask, so days set earlier are kept.
				dayOfWeek |= dayMasks[day-1];
			}
		}
		else
		{
			throw new UamsIllegalArgumentException("none days defined");
		}
	}
	
	public int getFromHour()
	{
		return fromHour;
	}

	public void setFromHour(int fromHour)
			throws UamsIllegalArgumentException
	{
		if (fromHour >= 0 && fromHour <= 23)
		{
			this.fromHour = fromHour;
		}
		else
		{
			throw new UamsIllegalArgumentException("invalid fromHour value: " + fromHour);
		}
	}

	public int getFromMinute()
	{
		return fromMinute;
	}

	public void setFromMinute(int fromMinute)
			throws UamsIllegalArgumentException
	{
		if (fromMinute >= 0 && fromMinute <= 59)
		{
			this.fromMinute = fromMinute;
		}
		else
		{
			throw new UamsIllegalArgumentException("invalid fromMinute value: " + fromMinute);
		}
	}

	public int getTillHour()
	{
		return tillHour;
	}

	public void setTillHour(int tillHour)
			throws UamsIllegalArgumentException
	{
		// Accepts 0 to 25, wider than fromHour. A till hour of 24 is accepted only with minute 0
		// (see setTillMinute).
		if (tillHour >= 0 && tillHour <= 25)
		{
			this.tillHour = tillHour;
		}
		else
		{
			throw new UamsIllegalArgumentException("invalid tillHour value: " + tillHour);
		}
	}

	public int getTillMinute()
	{
		return tillMinute;
	}

	public void setTillMinute(int tillMinute)
			throws UamsIllegalArgumentException
	{
		if (tillMinute >= 0 && tillMinute <= 59)
		{
			// 24 is accepted only as 24:00, the end of the day.
			if (tillHour != 24 || tillMinute == 0)
			{
				this.tillMinute = tillMinute;
			}
			else
			{
				throw new UamsIllegalArgumentException("invalid till time value: " + tillHour + ":" + tillMinute);
			}
		}
		else
		{
			throw new UamsIllegalArgumentException("invalid tillMinute value: " + tillMinute);
		}
	}

	/**
	 * Will parse the DayOfWeek section of the encoded string, given without the
	 * parenthesis: 1,3,6 or 1-3,5 or * <br>
	 * 
	 * @param daysSection
	 * @return bitmask of the given days
	 * @throws UamsTimeRestrictionFormatException
	 */
	protected byte parseDay(String daysSection) throws UamsTimeRestrictionFormatException
	{
		byte day = 0;
		char currentChar;
		// The trailing '.' is a sentinel so reading the character after the last day stays in
		// bounds. E.g. "1-3,5" gives mask 0x17.
		String daySection = daysSection + ".";
		int currentIndex = 0;
		
		currentChar = daySection.charAt(currentIndex++);
		while (currentIndex < daySection.length())
		{
			// '*' means all seven days; anything after it is ignored.
			if (currentChar == '*') return 127; // 0x7F
			
			// Only single-digit days are read. Letters give values of 10 or more and fail the
			// range check below.
			int dayOfWeek = Character.getNumericValue(currentChar);

			// verify the day value
			if (dayOfWeek == -1)
			{
				// invalid day format
				throw new UamsTimeRestrictionFormatException(dayOfWeek + " is not a numeric value");
			}
			
			if (dayOfWeek > 7 || dayOfWeek < 1) 
			{
				throw new UamsTimeRestrictionFormatException(dayOfWeek + " is not a legal day");
			}

			day |= (byte)(1 << (dayOfWeek-1));

			// advance idx
			currentChar = daySection.charAt(currentIndex++);
			
			// check for range
			if (currentChar == '-')
			{
				// A descending range such as 5-3 adds only the first day, because the loop below
				// never runs.
				currentChar = daySection.charAt(currentIndex++);
			
				int dayOfWeek2 = Character.getNumericValue(currentChar);

				// is numeric
				if (dayOfWeek2 == -1) 
					throw new UamsTimeRestrictionFormatException(dayOfWeek2 + " is not a numeric value");
				
				// is valid
				if (dayOfWeek > 7 || dayOfWeek < 1) 
					continue;

				// enumerate the range
				for (int i = dayOfWeek+1; i <= dayOfWeek2; i++)
				{
					day |= (byte)(1 << (i-1));
				}
				
				// advance idx
				currentChar = daySection.charAt(currentIndex++);
			}
			
			// skip comma
			if (currentChar == ',')
			{
				currentChar = daySection.charAt(currentIndex++);
			}
		}
			
		return day;
	}
	
	/**
	 * will parse the time section of the encoded string. Assumes the string is correct format
	 * including the hyphen. so it must be in the format: H:M-H:M. <br>
	 * 
	 * @param timeSection
	 * @return from hour, from minute, till hour and till minute
	 * @throws UamsTimeRestrictionFormatException
	 */
	protected int[] parseTime(String timeSection) throws UamsTimeRestrictionFormatException
	{
		int[] time = new int[4];
		// The '.' marks the end of the till minute, e.g. "08:00-20:20" gives {8, 0, 20, 20}.
		String tSection = timeSection + ".";
		
		// extract from hour
		int index = tSection.indexOf(":");
		if (index == -1)
		{
			throw new UamsTimeRestrictionFormatException("Bad hour format. usage:<H:M-H:M>");
		}

		time[0] = parseHour(tSection.substring(0, index));

		int tillIndex = tSection.indexOf("-");
		if (tillIndex == -1)
		{
			throw new UamsTimeRestrictionFormatException("Bad hour format. usage:<H:M-H:M>");
		}
		// extract from minute
		time[1] = parseMin(tSection.substring(index+1, tillIndex));

		// extract till hour
		tillIndex++;
		index = tSection.indexOf(":", tillIndex);
		time[2] = parseHour(tSection.substring(tillIndex, index));

		// extract till minute 
		time[3] = parseMin(tSection.substring(index+1,tSection.indexOf(".",index)));

		return time;		
	}
	
	protected int parseHour(String hour) throws UamsTimeRestrictionFormatException
	{
		// A blank or non-numeric value throws NumberFormatException from the Integer constructor,
		// not the format exception.
		int res = (new Integer(hour)).intValue();
		
		// 24 passes here, but setFromHour then rejects it as a start hour.
		if ((res >= 0) && (res <= 24))
		{
			return res;
		}
	
		throw new UamsTimeRestrictionFormatException("The hour " + hour + " is incorrect");
	}
		
	protected int parseMin(String min) throws UamsTimeRestrictionFormatException
	{
		int res = (new Integer(min)).intValue();
			
		// 60 passes here, but both minute setters reject it.
		if ((res >= 0) && (res <= 60))
		{
			return res;
		}
	
		throw new UamsTimeRestrictionFormatException("The minute " + min + " is incorrect");
	}
	
	
	/**
	 * Test whether the given time falls in this period
	 * 
	 * @param day 1 to 7
	 * @param hour 0 to 24
	 * @param min 0 to 59
	 * @return true if hour is allowed
	 */
	protected boolean apply(int day, int hour, int min)
	{
		// check day is permitted
		byte dayMask = 0;
		// A day outside 1 to 7 leaves the mask at 0, so it never matches.
		if (day > 0 && day < 8) dayMask = dayMasks[day-1];
		if (((byte) (dayMask & dayOfWeek)) == 0)
		{
			return false;
		}
		
		// check from hour-min
		if (compare(hour,min,fromHour,fromMinute) < 0) 
		{
			return false;
		}
		
		// check till hour-min 
		if (compare(hour,min,tillHour,tillMinute) > 0)
		{
			return false;
		}
	
		return true;
	}
	
	static final int compare(int hour1, int min1, int hour2, int min2)
	{
		if (hour1 > hour2)
		{
			return 1;
		}
		if (hour1 < hour2)
		{
			return -1;
		}
		if (min1 > min2)
		{
			return 1;
		}
		if (min1 < min2)
		{
			return -1;
		}
		return 0;
	}

	public String toString()
	{
		return encodeToString();
	}

	public String encodeToString()
	{
		StringBuffer sb = new StringBuffer();

		// get the days of week
		int[] daysOfWeek = getDaysOfWeek();
		int count = (daysOfWeek == null)? 0 : daysOfWeek.length;
		
		sb.append("(");
		
		boolean isFirst = true;
		for (int i = 0; i < count; i++)
		{
			if (isFirst)
			{
				isFirst = false;
			}
			else
			{
				// add delimiter
				sb.append(',');
			}
			
			sb.append(daysOfWeek[i]);
		}
		
		sb.append(")");

		// add the time portion
		sb.append(fromHour).append(':').append(fromMinute).append('-')
				.append(tillHour).append(':').append(tillMinute);

		return sb.toString();
	}

	/**
	 * Demo showing that the string and array constructors produce the same encoding.
	 */
	public static void main(String args[]) throws Exception
	{
		TimePeriod tp = null;
		TimePeriod tp2 = null;
		TimePeriod tp3 = null;
		
		tp = new TimePeriod("(1-3,5)08:00-20:20");
		System.out.println("TP: " + tp);
		tp2 = new TimePeriod(new int[]{1,2,3,5},8,0,20,20);
		System.out.println("TP2: " + tp2);
		tp3 = new TimePeriod("(*)08:00-20:20");
		System.out.println("TP3: " + tp3);
		
		System.exit(0);
	}

}
