/*
 * Holds a lower-cased user name, an IP address or range as numbers, and a 36-character id, and is
 * checked against group and room block lists. A single address sets low equal to high. "a|b"
 * stores the two ends in order. Unparsable input sets both to 0. compareTo returns 0 when a point
 * lies inside a range or two ranges overlap, with bounds counted as inside.
 */
package unnamed;

public final class RangeEntry implements Comparable
{
	private String name;
	private double low = 0D;
	private double high = 0D;
	private String id;
	
	public RangeEntry(String name, String range, String id)
	{
		if(name != null)
			this.name = name.toLowerCase();
		
		if(range != null)
			try
			{
				int pos = range.indexOf('|');
				// With pos > 0, a leading '|' is not treated as a range, and the whole string goes
				// to ipToNumber.
				if(pos > 0)
				{
					String[] parts = range.split("\\|");
					double ip1 = IpAddressUtils.ipToNumber(parts[0]);
					double ip2 = IpAddressUtils.ipToNumber(parts[1]);
					if(Double.compare(ip1, ip2) < 0)
					{
						low = ip1;
						high = ip2;
					}
					else
					{
						low = ip2;
						high = ip1;
					}
				}
				else
					low = high = IpAddressUtils.ipToNumber(range);
			}
			catch(Exception e)
			{
				low = high = 0D;
			}

		// Only ids of exactly 36 characters are kept; any other id leaves the field null.
		if(id != null && id.length() == 36)
			this.id = id;
	}
	
	private static int compareDoubles(double d1, double d2)
	{
		int cr = Double.compare(d1, d2);
		if(cr < 0) return -1;
		if(cr == 0) return 0;
		return 1;
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final String getId()
	{
		return id;
	}

	public final double getLow()
	{
		return low;
	}

	public final double getHigh()
	{
		return high;
	}

	@Override
	public final int compareTo(Object o)
	{
		RangeEntry y = (RangeEntry)o;
		RangeEntry x = this;
		int cr = 0;
		int xt = compareDoubles(x.low, x.high);
		int yt = compareDoubles(y.low, y.high);
		if(xt == 0 && yt == 0)
			cr = compareDoubles(x.low, y.low);
		else
		{
			// Point against range: x=5 and y=[3,8] give 0, x=9 gives 1, x=2 gives -1; x=8 also
			// gives 0.
			if(xt == 0)
			{	
				cr = compareDoubles(x.low, y.low);
				if(cr == 1) // x.low > y.low
				{
					cr = compareDoubles(x.low, y.high);
					if(cr == -1) // x.low < y.high
						cr = 0;
				}
			}
			else 
			{
				// Range against point: x=[3,8] and y=5 give 0; y=9 gives -1.
				if(yt == 0)
				{
					cr = compareDoubles(x.low, y.low);
					if(cr == -1) // x.low < y.low
					{
						if(compareDoubles(x.high, y.low) == -1) // x.high < y.low
							cr = -1;
						else
							cr = 0;
					}
				}
				else
				{
					// Two ranges: any overlap, including ends that only touch, gives 0; [1,3]
					// against [3,6] is 0.
					cr = compareDoubles(x.low, y.high);
					if(cr == 0) // x.low == y.high
						cr = 0;
					else if(cr == -1) // x.low < y.high
					{
						cr = compareDoubles(x.high, y.low);
						if(cr == 0) // x.high == y.low
							cr = 0;
						else if(cr == 1) // x.high > y.low
							cr = 0;
					}
				}
			}
		}
		return cr;
	}
}
