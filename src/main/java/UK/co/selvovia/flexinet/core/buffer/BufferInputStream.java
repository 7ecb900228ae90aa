package UK.co.selvovia.flexinet.core.buffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream reading the current segment of an InputBuffer. It reads
 * through the buffer and never ahead, so direct reads of the buffer can be
 * mixed with reads of the stream.
 */

public class BufferInputStream extends InputStream
{
	protected InputBuffer buffer;
	
	public
	BufferInputStream(InputBuffer b)
	{
		buffer = b;
	}
	
	public int
	read()
	  throws IOException
	{
		try
		{
			return buffer.readUnsignedByte();
		}
		catch (EOFException e)
		{
			return -1;
		}
	}
	
	/** reads what the segment still holds, at most <i>len</i> bytes */
	public int
	read(byte[] b, int off, int len)
	  throws IOException
	{
		if (!(buffer instanceof BasicBuffer))
			return super.read(b, off, len);
		if (len == 0)
			return 0;
		int n = Math.min(len, available());
		if (n <= 0)
			return -1;
		buffer.readFully(b, off, n);
		return n;
	}
	
	public int
	available()
	{
		if (buffer instanceof BasicBuffer)
			return ((BasicBuffer) buffer).limit - ((BasicBuffer) buffer).index;
		return 0;
	}
}
