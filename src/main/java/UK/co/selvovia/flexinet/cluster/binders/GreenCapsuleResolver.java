/*
 * Builds the client stack of a capsule: udp at the bottom, then session, rex and a TrivName layer
 * on top. Each GreenClusterResolver of the capsule builds on that layer's CallDown and the shared
 * output pool. init must run once before any getter, since it creates the layers and the buffer
 * template that the getters return. Buffers follow the caller's header template plus one data
 * segment, and the segment constants index into that layout.
 */
package UK.co.selvovia.flexinet.cluster.binders;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.basecomms.buffer.BasicOutputBufferPool;
import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivNameLayer;
import UK.co.selvovia.flexinet.cluster.CapsuleResolver;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.SessionManager;
import UK.co.selvovia.flexinet.core.layers.SessionLayer;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.rex.layers.rex.RexLayer;
import UK.co.selvovia.flexinet.rex.layers.rex.RexSessionPool;
import UK.co.selvovia.flexinet.udp.layers.UdpLayer;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

/**
 * The green client stack of a capsule (udp, session, rex, name), shared by
 * the GreenClusterResolver of each of its clusters.
 */
public class GreenCapsuleResolver implements CapsuleResolver
{
	/**
	 * Indices into the full template: with GreenClusterResolver's {8, 2, 4} and a data size,
	 * segment 3 is the data segment that init appends.
	 */
	final static int sessionsegment = 0;
	final static int rexsegment = 1;
	final static int namesegment = 2;
	final static int datasegment = 3;

	private int[] buffertemplate;
	private SessionLayer seslayer;
	private TrivNameLayer namelayer;
	private BasicOutputBufferPool obpool;

	public GreenCapsuleResolver()
	{
	}

	/**
	 * @param port the udp port, 0 for any
	 * @param template the sizes of the header segments
	 * @param size the size of the data segment, which follows them
	 */
	public boolean init(int port, int[] template, int size)
	{
		// Appends size as a last segment, so {8, 2, 4} with size 1024 becomes {8, 2, 4, 1024}.
		buffertemplate = new int[template.length + 1];
		System.arraycopy(template, 0, buffertemplate, 0, template.length);
		buffertemplate[template.length] = size;
		// Rex also gets a small pool whose buffers hold only the session and rex headers, with no
		// name or data segment.
		int[] datalessbuffertemplate = new int[2];
		datalessbuffertemplate[sessionsegment] = buffertemplate[sessionsegment];
		datalessbuffertemplate[rexsegment] = buffertemplate[rexsegment];

		namelayer = new TrivNameLayer();
		RexLayer rexlayer = new RexLayer();
		seslayer = new SessionLayer();
		UdpLayer udplayer = new UdpLayer();
		obpool = new BasicOutputBufferPool(new RecyclePoolManager(15), buffertemplate);
		BasicInputBufferPool ibpool = new BasicInputBufferPool(new RecyclePoolManager(15), buffertemplate);
		BasicOutputBufferPool dblpool =
			new BasicOutputBufferPool(new RecyclePoolManager(2), datalessbuffertemplate);

		// The udp port is bound first; if that fails, false is returned before session, rex and
		// name are wired.
		if (!udplayer.init(seslayer, ibpool, port))
			return false;
		seslayer.init(sessionsegment, rexlayer, udplayer, new RexSessionPool(rexlayer));
		rexlayer.init(rexsegment, namelayer, seslayer, new TimerQueue(), obpool, dblpool, datasegment);
		// No layer is set above the name layer; callers reach it through getCallDown.
		namelayer.init(namesegment, null, rexlayer, obpool);
		return true;
	}

	public int getNoBufferSegments()
	{
		return buffertemplate.length;
	}

	public SessionManager getSessionManager()
	{
		return seslayer;
	}

	public OutputBufferPool getOutputBufferPool()
	{
		return obpool;
	}

	public CallDown getCallDown()
	{
		return namelayer;
	}

	/** green names do not name clusters */
	public Address parseClusterName(String s)
	{
		return null;
	}
}
