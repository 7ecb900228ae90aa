package UK.co.selvovia.flexinet.rex.layers.rex;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.resource.Resource;
import UK.co.selvovia.flexinet.util.pool.CachePoolManager;
import UK.co.selvovia.flexinet.util.thread.ThreadResource;
import UK.co.selvovia.flexinet.util.thread.ThreadResourcePool;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

	/** a pooled thread that is handed out and started again before it has paused runs its next pass */
	@Test
	public void
	pooledThreadStartedAgainAtOnceRunsAgain()
		throws InterruptedException
	{
		final CountDownLatch passes = new CountDownLatch(2);
		ThreadResourcePool pool = new ThreadResourcePool(new CachePoolManager(1) {
			public synchronized boolean put(Resource r)
			{
				if (passes.getCount() == 0 || !super.put(r))
					return false;
				((ThreadResource) getB()).start();
				return true;
			}
		}) {
			public ThreadResource getThreadResourceB() { return null; }
			public ThreadResource getThreadResourceNB() { return null; }
		};
		ThreadResource worker = new ThreadResource() {
			protected void runonce() { passes.countDown(); }
		};
		worker.setPool(pool);
		worker.setDaemon(true);
		worker.start();
		assertTrue(passes.await(5, TimeUnit.SECONDS));
	}
}
