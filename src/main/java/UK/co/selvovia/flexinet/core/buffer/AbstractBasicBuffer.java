package UK.co.selvovia.flexinet.core.buffer;

/**
 * The base of the basic input and output buffers: a BasicBuffer whose
 * subclasses read or write the public fields directly.
 */

public abstract class AbstractBasicBuffer extends BasicBuffer
{
	/** an empty one-segment buffer */
	protected
	AbstractBasicBuffer()
	{
		super();
	}
	
	protected
	AbstractBasicBuffer(int[] segments)
	{
		super(segments);
	}
	
	/**
	 * A buffer to read a copy of what <i>src</i> holds. With <i>clip</i>
	 * each segment ends where src's writing ended, otherwise every segment
	 * is readable to its full size.
	 */
	protected
	AbstractBasicBuffer(AbstractBasicBuffer src, boolean clip)
	{
		super(src, false);
		if (!clip)
		{
			for (int i = 0; i < length.length; i++)
			{
				length[i] = src.length[i];
				filled[i] = src.length[i];
			}
			dataLength = get_totalLength();
			limit = start[0] + length[0];
		}
	}
}
