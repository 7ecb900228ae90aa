package UK.co.selvovia.flexinet.core.buffer;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffer in which the layers build a message to send; a segment grows
 * when it is written past its end.
 */

public interface OutputBuffer extends Buffer, DataOutput
{
	/** go back to the start of the current segment */
	public abstract void
	rewind_segment();
	
	/** make room for at least <i>length</i> more bytes in the current segment */
	public abstract void
	extend(int length)
	  throws IOException;
	
	public abstract OutputStream
	getOutputStream();
	
	public abstract void
	writeToStream(OutputStream out)
	  throws IOException;
	
	/** an InputBuffer over the contents of this buffer */
	public abstract InputBuffer
	getInputBuffer(boolean flag);
}
