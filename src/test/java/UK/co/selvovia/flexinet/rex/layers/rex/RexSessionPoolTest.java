package UK.co.selvovia.flexinet.rex.layers.rex;

import static org.junit.Assert.assertSame;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.util.pool.CachePoolManager;

import org.junit.Test;

/**
 * A session that the pool hands out again starts as a new one does, so it
 * takes a new peer's first request even when its last use carried the same
 * sequence number.
 */
public class RexSessionPoolTest
{
	static final BasicInputBufferPool IN = new BasicInputBufferPool(new int[] { RexLayer.SEGMENTSIZE });

	/** a client's first Request, sequence 1 */
	static InputBuffer
	firstRequest()
	{
		return IN.getInputBufferB(new byte[] { Rex.Request, 1 }, 0, 2);
	}

	@Test
	public void
	reusedSessionTakesANewPeersFirstRequest()
	{
		RexLayer layer = new RexLayer();
		layer.init(0, null, null, null, null, null, 1);
		RexSessionPool pool = new RexSessionPool(new CachePoolManager(1), layer);
		RexSession s = pool.getRexSessionB();
		assertSame(s, s.up(firstRequest(), s));
		s.free();

		RexSession again = pool.getRexSessionB();
		assertSame(s, again);
		assertSame(again, again.up(firstRequest(), again));
	}
}
