package unnamed;

import java.util.Random;

public final class TrigMath
{

	private static Random random;

	private static int[] tanTable;

	// Sine table (stores the sine value for each angle)
	private static short[] sinTable = {};
	// Cosine table - filled in by initTables()
	private static short[] cosTable;

	static
	{
		random=new Random();
		new SyncList();
	}

// Integer distance between two points
	public static int distance(int x1, int y1, int x2, int y2)
	{
		int distanceSquared;
		if((distanceSquared=(x1-x2)*(x1-x2)+(y1-y2)*(y1-y2))<=0)
		{
			return 0;
		}
		int value1=(distanceSquared+1)/2;// Initial estimate
		int value2;
		// Newton-Raphson iteration to find square root
		do
		{
			value2=value1;
			value1=value1/2+distanceSquared/(value1<<1);
		}
		while(Math.abs(value2-value1)>1);
		return value1;
	}
// Resets the translation and sets the clip to the whole screen
	public static void centerViewport(Graphics2 g)
	{
		g.translateOrigin(-g.getOffsetX(),-g.getOffsetY());
		g.setClipArea(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
	}
// x >> 10 is equivalent to x / 1024 (fixed-point precision)
	public static int sinScale(int angle,int magnitude)
	{
		return sinLookup(normalizeAngle(angle))*magnitude>>10;
	}

	/**
	 * Converts a vector (dx, dy) to an angle in degrees.
	 * @param dx The x component
	 * @param dy The y component
	 * @return The angle in degrees (0-359)
	 */
	public static final int angleOf(int dx, int dy)
	{
		if(dx==0)
			return dy>0?90:270;// If X is 0, return 90 or 270 based on Y sign
		int ratio=Math.abs((dy<<10)/dx);// Calculate Y/X ratio (fixed-point with 10 bits precision)
		int baseAngle=0;
// Linear search through the tangent table to find the angle
		int lowerIndex=0;
		while(true)
		{
			if(lowerIndex>90)
			{
				baseAngle=0;// No entry large enough
				break;
			}
			if(tanTable[lowerIndex]>=ratio)// Found the angle
			{
				baseAngle=lowerIndex;
				break;
			}
			lowerIndex++;
		}
		int adjustedAngle=baseAngle;// Adjust angle based on quadrant
		if(dy>=0&&dx<0)
		{
			adjustedAngle=180-baseAngle;
		}
		if(dy<0&&dx<0)
		{
			adjustedAngle=180+baseAngle;
		}
		if(dy<0&&dx>=0)
		{
			adjustedAngle=360-adjustedAngle;
		}
		return adjustedAngle;
	}
// Returns a random value in [lowerBound, upperBound)
	public static int randomRange(int lowerBound,int upperBound)
	{
		return lowerBound+random.nextInt(upperBound-lowerBound);
	}

	/**
	 * Formats the time remaining until a deadline as a string.
	 *
	 * @param startMillis  Starting timestamp in milliseconds
	 * @param offsetMillis Offset to add to start time
	 * @return Formatted time string, or empty string if time is zero or negative
	 */
	public static String formatCountdown(long startMillis,int offsetMillis)
	{
		String result="";
		long target=(startMillis+offsetMillis-System.currentTimeMillis())/1000L;// Calculate seconds remaining
// Return empty if time has passed
		if(target<=0L)
		{
			return"";
		}
		// Break down into days, hours, minutes
		long days=0L;
		long hours=0L;
		long minutes=target/60L;// Total minutes
		long seconds=target;// Total seconds
// Break down into time units
		if(target>=86400L)// >= 1 day
		{
			days=target/86400L;// Days
			hours=target%86400L/3600L;// Remaining hours
		}
		else if(target>=3600L)// >= 1 hour
		{
			hours=target/3600L;// Hours
			minutes=target%3600L/60L;// Remaining minutes
		}
		else if(target>=60L)// >= 1 minute
		{
			minutes=target/60L;// Minutes
			seconds=target%60L;// Remaining seconds
		}
		else
		{
			seconds=target;
		}

		if(days>0L)
		{
			if(days>=10L)
			{
				if(hours<1L)
				{
					result=days+"";
				}
				else if(hours<10L)
				{
					result=days+""+hours+"";
				}
				else
				{
					result=days+""+hours+"";
				}
			}
			else if(days>=10L)
			{
				return result;
			}
			else if(hours<1L)
			{
				result=days+"";
			}
			else if(hours<10L)
			{
				result=days+""+hours+"";
			}
			else
			{
				result=days+""+hours+"";
			}
		}
		else if(hours>0L)
		{
			if(hours>=10L)
			{
				if(minutes<1L)
				{
					result=hours+"";
				}
				else if(minutes<10L)
				{
					result=hours+""+minutes+"";
				}
				else
				{
					result=hours+""+minutes+"";
				}
			}
			else if(hours>=10L)
			{
				return result;
			}
			else if(minutes<1L)
			{
				result=hours+"";
			}
			else if(minutes<10L)
			{
				result=hours+""+minutes+"";
			}
			else
			{
				result=hours+""+minutes+"";
			}
		}
		else if(minutes>0L)
		{
			if(minutes>=10L)
			{
				if(seconds>=10L)
				{
					result=minutes+""+seconds+"";
				}
				else if(seconds>=10L)
				{
					return result;
				}
				else
				{
					result=minutes+""+seconds+"";
				}
			}
			else if(minutes>=10L)
			{
				return result;
			}
			else if(seconds>=10L)
			{
				result=minutes+""+seconds+"";
			}
			else if(seconds>=10L)
			{
				return result;
			}
			else
			{
				result=minutes+""+seconds+"";
			}
// Display as just seconds
		}
		else if(seconds<10L)
		{
			result="0"+seconds+"";
		}
		else
		{
			result=seconds+"";
		}
		return result;
	}

// Returns absolute value
	public static int absValue(int value)
	{
		if(value>0)
		{
			return value;
		}
		return-value;
	}

	/**
	 * Brings an angle towards the range [0, 360) by adding or
	 * subtracting 360 degrees once.
	 *
	 * @param angle The input angle in degrees
	 * @return The adjusted angle
	 */
	public static final int normalizeAngle(int angle)
	{
		if(angle>=360)
		{
			angle-=360;
		}
		if(angle<0)
		{
			angle+=360;
		}
		return angle;
	}
	// Init tables

	public static void initTables()
	{
		// the sine table is empty: fill it, 0..90 degrees, in 10-bit fixed point as its readers take it
		if(sinTable.length==0)
		{
			sinTable=new short[91];
			for(int i=0;i<=90;i++) sinTable[i]=(short)(Math.sin(Math.toRadians(i))*1024+0.5);
		}
		// Initialize cosine table
		cosTable=new short[91];
		// Cosine is the sine of the complementary angle (90° - angle)
		tanTable=new int[91];
		for(int i=0;i<=90;i++)
		{
			// Fill in the cosine table using the sine table's complementary values
			cosTable[i]=sinTable[90-i];
			// Calculate tangent values for all angles from 0 to 90 degrees
			// Tangent = sine / cosine (with special case for division by zero)
			if(cosTable[i]==0)
			{
				tanTable[i]=Integer.MAX_VALUE;
				// If cosine is 0, tangent is infinity (use max integer value)
			}
			else
			{
				tanTable[i]=(sinTable[i]<<10)/cosTable[i];
				// Calculate tangent using fixed-point arithmetic with 10-bit precision
				// Note: x << 10 is equivalent to x * 1024 (fixed-point precision shift)
			}
		}
	}

	public static final int cosLookup(int angle)
	{
		int normalizedAngle;
		if((normalizedAngle=normalizeAngle(angle))>=0&&normalizedAngle<90)
		{
			// Angle in first quadrant (0-89°)
			return cosTable[normalizedAngle];
		}
		if(normalizedAngle>=90&&normalizedAngle<180)
		{
			// Angle in second quadrant (90-179°)
			return-cosTable[180-normalizedAngle];
		}
		if(normalizedAngle>=180&&normalizedAngle<270)
		{
			// Angle in third quadrant (180-269°)
			return-cosTable[normalizedAngle-180];
		}
		// Angle in fourth quadrant (270-359°)
		return cosTable[360-normalizedAngle];
	}
// x >> 10 is equivalent to x / 1024 (fixed-point precision)

	public static int cosScale(int angle,int magnitude)
	{
		return cosLookup(normalizeAngle(angle))*magnitude>>10;
	}

	public static String[] splitString(String input,String delimiter,int wordCount)
	{
		String[] result;
		int endIndex;
		if((endIndex=input.indexOf(delimiter))>=0)
		{
			// Delimiter found, keep processing
			result=splitString(input.substring(endIndex+delimiter.length()),delimiter,wordCount+1);
		}
		else
		{
			// No more delimiters, initialize result array
			result=new String[wordCount+1];
			endIndex=input.length();
		}
		// Extract the word from beginning to current position
		result[wordCount]=input.substring(0,endIndex);
		return result;
	}

// Generates a random integer from 0 to upperBound-1
	public static int randomInt(int upperBound)
	{
		return random.nextInt(upperBound);
	}

	public static final int sinLookup(int angle)
	{
		int normalizedAngle;
		if((normalizedAngle=normalizeAngle(angle))>=0&&normalizedAngle<90)
		{
			// Angle in first quadrant (0-89°)
			return sinTable[normalizedAngle];
		}
		if(normalizedAngle>=90&&normalizedAngle<180)
		{
			// Angle in second quadrant (90-179°)
			return sinTable[180-normalizedAngle];
		}
		if(normalizedAngle>=180&&normalizedAngle<270)
		{
			// Angle in third quadrant (180-269°)
			return-sinTable[normalizedAngle-180];
		}
		// Angle in fourth quadrant (270-359°)
		return-sinTable[360-normalizedAngle];
	}
}
