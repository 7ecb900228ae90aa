package UK.co.selvovia.flexinet.core.buffer;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.resource.ResourceTop;

import java.io.IOException;

/**
 * The segment store shared by the input and output buffers.
 * Segment i occupies data[start[i] .. start[i]+length[i]); the segments are
 * laid out in template order from 0, and a header segment that is never
 * written keeps its place, so a reader with the same template finds every
 * segment at the same offset. index is absolute and limit is the end of the
 * current segment; writers move index themselves and call extend() at limit,
 * readers stop at limit.
 */

public class BasicBuffer extends ResourceTop implements Buffer
{
	/** the whole message */
	public byte[] data;
	/** the number of bytes received (input side) */
	public int dataLength;
	/** the read/write position, absolute in data */
	public int index;
	/** the end of the current segment */
	public int limit;
	/** the current segment */
	public int segment;
	
	/** the segment sizes the buffer was made with */
	protected int[] template;
	protected int[] start;
	protected int[] length;
	/** per segment, the bytes written (high-water mark) or readable */
	protected int[] filled;
	
	/**
	 * An empty one-segment buffer.
	 */
	public
	BasicBuffer()
	{
		this(new int[] { 0 });
	}
	
	public
	BasicBuffer(int[] segments)
	{
		reset(segments);
	}
	
	/**
	 * A buffer to read what <i>src</i> holds: each segment's readable length
	 * is the bytes written in it. With <i>shared</i> the data array is
	 * src's own, otherwise a copy.
	 */
	public
	BasicBuffer(BasicBuffer src, boolean shared)
	{
		src.note();
		template = src.template;
		start = (int[]) src.start.clone();
		filled = (int[]) src.filled.clone();
		length = (int[]) src.filled.clone();
		dataLength = src.get_totalLength();
		data = shared ? src.data : (byte[]) src.data.clone();
		segment = 0;
		index = start[0];
		limit = start[0] + length[0];
	}
	
	/**
	 * Records in filled how far the current segment has been written:
	 * writers move index directly, so this is done lazily.
	 */
	protected void
	note()
	{
		int used = index - start[segment];
		if (used > filled[segment])
			filled[segment] = used;
	}
	
	public void
	reset()
	{
		int total = 0;
		for (int i = 0; i < template.length; i++)
		{
			start[i] = total;
			length[i] = template[i];
			filled[i] = 0;
			total += template[i];
		}
		// A fresh array every time: an input buffer may still hold the old one
		// (DatagramTcpLayer local calls adopt the output's array).
		data = new byte[total];
		dataLength = 0;
		segment = 0;
		index = 0;
		limit = length[0];
	}
	
	public void
	reset(int[] segments)
	{
		template = segments;
		start = new int[segments.length];
		length = new int[segments.length];
		filled = new int[segments.length];
		reset();
	}
	
	public int
	set_segment(int s)
	{
		note();
		segment = s;
		index = start[s];
		limit = start[s] + length[s];
		return index;
	}
	
	public int
	next_segment()
	{
		return set_segment(segment + 1);
	}
	
	/** back to the start of the current segment */
	public void
	rewind_segment()
	{
		note();
		index = start[segment];
	}
	
	public byte[]
	get_data()
	{
		return data;
	}
	
	/**
	 * Takes <i>d</i> as the whole message, laid out by the template, and
	 * positions at the start of segment 0.
	 */
	public void
	set_data(byte[] d)
	{
		data = d;
		dataLength = d.length;
		set_filled_length(d.length);
		segment = 0;
		index = 0;
		limit = length[0];
	}
	
	public int
	get_offset()
	{
		return index;
	}
	
	public int
	get_totalLength()
	{
		note();
		int total = 0;
		for (int i = 0; i < filled.length; i++)
		{
			if (filled[i] > 0 && start[i] + filled[i] > total)
				total = start[i] + filled[i];
		}
		return total;
	}
	
	public int
	get_segmentStart()
	{
		return start[segment];
	}
	
	public int
	get_segmentLength()
	{
		note();
		return filled[segment];
	}
	
	/**
	 * Grows the current segment by at least <i>n</i> bytes, moving the
	 * segments after it up.
	 */
	public void
	extend(int n)
	  throws IOException
	{
		if (n < 0)
			throw new IOException("BasicBuffer: cannot extend by " + n);
		int grow = Math.max(n, length[segment]);
		int end = start[segment] + length[segment];
		int last = length.length - 1;
		int used = start[last] + length[last];
		if ((long) used + grow > Integer.MAX_VALUE)
			throw new IOException("BasicBuffer: too large");
		Debug.trace(this, "extend segment " + segment + " by " + grow);
		byte[] d = data;
		if (used + grow > data.length)
		{
			d = new byte[used + grow];
			System.arraycopy(data, 0, d, 0, end);
		}
		System.arraycopy(data, end, d, end + grow, used - end);
		data = d;
		for (int i = segment + 1; i <= last; i++)
			start[i] += grow;
		length[segment] += grow;
		limit = end + grow;
	}
	
	/**
	 * Input side: <i>n</i> bytes of data are the message. Each segment is
	 * given its template place and as many of those bytes as it covers; the
	 * last one takes the rest.
	 */
	public void
	set_filled_length(int n)
	{
		int last = template.length - 1;
		int s = 0;
		for (int i = 0; i <= last; i++)
		{
			int l = Math.max(0, n - s);
			if (i < last && l > template[i])
				l = template[i];
			start[i] = s;
			length[i] = l;
			filled[i] = l;
			s += template[i];
		}
		limit = start[segment] + length[segment];
		if (index < start[segment] || index > limit)
			index = start[segment];
	}
	
	/** moves index to the end of what the current segment holds */
	public void
	setIndexToUsed()
	{
		index = start[segment] + filled[segment];
	}
	
	public String
	dump(int max)
	{
		int n = Math.min(get_totalLength(), max);
		StringBuffer s = new StringBuffer(toString());
		for (int i = 0; i < n; i++)
		{
			if (i % 16 == 0)
				s.append('\n').append(Integer.toHexString(i)).append(':');
			s.append(' ');
			s.append(Character.forDigit((data[i] >> 4) & 0xF, 16));
			s.append(Character.forDigit(data[i] & 0xF, 16));
		}
		return s.toString();
	}
	
	public String
	toString()
	{
		return "BasicBuffer[seg=" + segment + ",index=" + index + ",limit=" + limit + ",total=" + get_totalLength() + "]";
	}
}
