package UK.co.selvovia.flexinet.core.buffer;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffer holding a received message; reads stop at the end of the
 * current segment.
 */

public interface InputBuffer extends Buffer, DataInput
{
	/** refill the buffer from a stream written by OutputBuffer.writeToStream */
	public abstract void
	reset(InputStream in)
	  throws IOException;
	
	/** refill the buffer with <i>length</i> bytes of <i>data</i> from <i>offset</i> */
	public abstract void
	reset(byte[] data, int offset, int length);
	
	/** a stream reading the current segment through this buffer */
	public abstract InputStream
	getInputStream();
}
