package UK.co.selvovia.flexinet.core.buffer;

import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.resource.Pool;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 * A pool of output buffers, all made with one template of segment sizes.
 */

public abstract class OutputBufferPool extends Pool
{
	/** the template of the buffers of this pool */
	protected int[] segmentLengths;
	
	public
	OutputBufferPool(PoolManager m, int[] segs)
	{
		super(m);
		segmentLengths = segs;
	}
	
	public
	OutputBufferPool(int[] segs)
	{
		super();
		segmentLengths = segs;
	}
	
	/** properties: "manager" (optional) and "template", an int[] */
	public
	OutputBufferPool(FlexiProps p)
	{
		super(p);
		segmentLengths = (int[]) p.getProperty("template");
		if (segmentLengths == null)
			throw new FlexiNetRuntimeException("OutputBufferPool: no template");
	}
	
	/** an empty buffer; waits if none is to be had */
	public abstract OutputBuffer
	getOutputBufferB();
	
	/** an empty buffer, or null if none is to be had */
	public abstract OutputBuffer
	getOutputBufferNB();
}
