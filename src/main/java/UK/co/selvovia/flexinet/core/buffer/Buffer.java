package UK.co.selvovia.flexinet.core.buffer;

import UK.co.selvovia.flexinet.core.resource.Resource;

/**
 * A message buffer made of segments, one per layer, laid out one after the
 * other in a single byte array. Each layer reads or writes only its own
 * segment; transports send get_data()[0 .. get_totalLength()).
 */

public interface Buffer extends Resource
{
	/** a hex dump of at most <i>length</i> bytes, for tracing */
	public abstract String
	dump(int length);
	
	/** empty the buffer and go back to segment 0 */
	public abstract void
	reset();
	
	/** as reset(), with a new template of segment sizes */
	public abstract void
	reset(int[] segments);
	
	/** position at the start of <i>segment</i>; returns the new index */
	public abstract int
	set_segment(int segment);
	
	public abstract int
	next_segment();
	
	public abstract byte[]
	get_data();
	
	public abstract void
	set_data(byte[] data);
	
	/** the absolute position in get_data() */
	public abstract int
	get_offset();
	
	/** the number of bytes of the message, from offset 0 to the end of the last segment written */
	public abstract int
	get_totalLength();
	
	public abstract int
	get_segmentStart();
	
	/** the bytes written in (or readable from) the current segment */
	public abstract int
	get_segmentLength();
}
