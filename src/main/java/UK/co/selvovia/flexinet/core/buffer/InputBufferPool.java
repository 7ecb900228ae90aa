package UK.co.selvovia.flexinet.core.buffer;

import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.resource.Pool;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.io.IOException;
import java.io.InputStream;

/**
 * A pool of input buffers, all made with one template of segment sizes.
 * The B methods wait for a buffer, the NB ones return null if none is
 * to be had.
 */

public abstract class InputBufferPool extends Pool
{
	/** the template of the buffers of this pool */
	protected int[] segmentLengths;
	
	public
	InputBufferPool(PoolManager m, int[] segs)
	{
		super(m);
		segmentLengths = segs;
	}
	
	public
	InputBufferPool(int[] segs)
	{
		super();
		segmentLengths = segs;
	}
	
	/** properties: "manager" (optional) and "template", an int[] */
	public
	InputBufferPool(FlexiProps p)
	{
		super(p);
		segmentLengths = (int[]) p.getProperty("template");
		if (segmentLengths == null)
			throw new FlexiNetRuntimeException("InputBufferPool: no template");
	}
	
	public abstract InputBuffer
	getInputBufferB();
	
	public abstract InputBuffer
	getInputBufferNB();
	
	/** a buffer filled from a stream written by OutputBuffer.writeToStream */
	public abstract InputBuffer
	getInputBufferB(InputStream in)
	  throws IOException;
	
	public abstract InputBuffer
	getInputBufferNB(InputStream in)
	  throws IOException;
	
	/** a buffer holding <i>len</i> bytes of <i>d</i> from <i>off</i> */
	public abstract InputBuffer
	getInputBufferB(byte[] d, int off, int len);
	
	public abstract InputBuffer
	getInputBufferNB(byte[] d, int off, int len);
}
