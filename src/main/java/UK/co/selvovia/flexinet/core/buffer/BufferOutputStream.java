package UK.co.selvovia.flexinet.core.buffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream writing into the current segment of an OutputBuffer,
 * which grows as needed.
 */

public class BufferOutputStream extends OutputStream
{
	protected OutputBuffer buffer;
	
	public
	BufferOutputStream(OutputBuffer b)
	{
		buffer = b;
	}
	
	public void
	write(int b)
	  throws IOException
	{
		buffer.write(b);
	}
	
	public void
	write(byte[] b, int off, int len)
	  throws IOException
	{
		buffer.write(b, off, len);
	}
}
