package UK.co.selvovia.flexinet.cluster.binders;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.basecomms.buffer.BasicOutputBufferPool;
import UK.co.selvovia.flexinet.basecomms.layers.gname.GName;
import UK.co.selvovia.flexinet.basecomms.layers.gname.GNameMuxLayer;
import UK.co.selvovia.flexinet.cluster.CapsuleBinder;
import UK.co.selvovia.flexinet.cluster.layers.DispatchLayer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.SessionManager;
import UK.co.selvovia.flexinet.core.layers.SessionLayer;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.NameHandler;
import UK.co.selvovia.flexinet.core.naming.NameUtil;
import UK.co.selvovia.flexinet.rex.layers.rex.RexLayer;
import UK.co.selvovia.flexinet.rex.layers.rex.RexSessionPool;
import UK.co.selvovia.flexinet.udp.layers.UDPEndpoint;
import UK.co.selvovia.flexinet.udp.layers.UdpLayer;
import UK.co.selvovia.flexinet.util.pool.CachePoolManager;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

/**
 * The transport of a capsule: udp, session, rex and a mux of cluster
 * addresses (udp address plus GlobalID), on one udp port. Each wrapped
 * cluster registers its CallUp at an address; calls to the address are
 * dispatched to it. The bootstrap is the text form of the udp address,
 * "(host:port)"; given back to init it binds the same port again.
 */
public class MagentaCapsuleBinder implements CapsuleBinder
{
	/* Segment indices */
	final static int sessionsegment = 0;
	final static int rexsegment = 1;
	final static int clusternamesegment = 2;
	final static int datasegment = 4;

	protected int[] buffertemplate;
	protected SessionLayer seslayer;
	protected GNameMuxLayer namelayer;
	protected BasicOutputBufferPool obpool;
	protected Address local_basename;
	protected String bootstrap;

	public static MagentaCapsuleBinder newUninited()
	{
		return new MagentaCapsuleBinder();
	}

	protected MagentaCapsuleBinder()
	{
	}

	/**
	 * @param bootstrapSpec a bootstrap from getBootstrap, or null for any port
	 * @param bufferTemplate the sizes of the header segments
	 * @param bufferSize the size of the data segment, which follows them
	 * @param x not used
	 * @return false if the spec cannot be parsed or the port not bound
	 */
	public boolean init(String bootstrapSpec, int[] bufferTemplate, int bufferSize, Object x)
	{
		int port = 0;
		try {
			if (bootstrapSpec != null)
				port = ((UDPEndpoint) UdpLayer.parseName(NameUtil.getPartName(bootstrapSpec, 0))).remotePort;
		} catch (BadName e) {
			Debug.help("Bad bootstrap " + bootstrapSpec);
			return false;
		}

		buffertemplate = new int[bufferTemplate.length + 1];
		System.arraycopy(bufferTemplate, 0, buffertemplate, 0, bufferTemplate.length);
		buffertemplate[bufferTemplate.length] = bufferSize;
		int[] datalessbuffertemplate = new int[2];
		datalessbuffertemplate[sessionsegment] = buffertemplate[sessionsegment];
		datalessbuffertemplate[rexsegment] = buffertemplate[rexsegment];

		DispatchLayer dispatch = new DispatchLayer();
		namelayer = new GNameMuxLayer();
		RexLayer rexlay = new RexLayer();
		seslayer = new SessionLayer();
		UdpLayer udplay = new UdpLayer();
		TimerQueue tq = new TimerQueue();
		obpool = new BasicOutputBufferPool(new CachePoolManager(15), buffertemplate);
		BasicInputBufferPool ibpool = new BasicInputBufferPool(new CachePoolManager(15), buffertemplate);
		BasicOutputBufferPool databuflesspool =
			new BasicOutputBufferPool(new CachePoolManager(2), datalessbuffertemplate);
		RexSessionPool sespool = new RexSessionPool(new CachePoolManager(10), rexlay);

		if (!udplay.init(seslayer, ibpool, port))
			return false;
		seslayer.init(sessionsegment, rexlay, udplay, sespool);
		rexlay.init(rexsegment, namelayer, seslayer, tq, obpool, databuflesspool, datasegment);
		namelayer.init(clusternamesegment, dispatch, rexlay, obpool);

		local_basename = udplay.getAddr();
		bootstrap = "(" + local_basename + ")";
		Debug.trace(this, "capsule at " + bootstrap);
		return true;
	}

	public String getBootstrap()
	{
		return bootstrap;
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

	/** the mux: below it each call goes to the capsule of its address */
	public CallDown getCallDown()
	{
		return namelayer;
	}

	/** a new address of this capsule for callUp */
	public Address getLocalAddr(Object callUp)
	{
		return new GName(local_basename, namelayer.generatePartName(callUp));
	}

	/** the address wanted if it is free here, else a new one */
	public Address getLocalAddr(Object callUp, Address wanted)
	{
		if (grantLocalAddr(callUp, wanted))
			return new GName(local_basename, ((GName) wanted).id);
		return getLocalAddr(callUp);
	}

	/** true if a is an address of this capsule and was free */
	public boolean grantLocalAddr(Object callUp, Address a)
	{
		return a instanceof GName && local_basename.equals(((GName) a).ref)
			&& namelayer.grantPartName(callUp, ((GName) a).id);
	}

	public void dropObject(Address a)
	{
		namelayer.forgetPartName(((GName) a).id);
	}

	/** (udp)(gid), as GName prints itself */
	public String stringifyName(Address a) throws BadName
	{
		if (!(a instanceof GName))
			throw new BadName();
		GName g = (GName) a;
		return "(" + UdpLayer.stringifyName(g.ref) + ")(" + GNameMuxLayer.stringifyPartName(g.id) + ")";
	}

	public Address parseClusterName(String s) throws BadName
	{
		return new GName(UdpLayer.parseName(NameUtil.getPartName(s, 0)),
			GNameMuxLayer.parsePartName(NameUtil.getPartName(s, 1)));
	}

	/** every address is placed by the mux, so no handler is ever asked */
	public void addNameHandler(NameHandler handler)
	{
	}

	public void removeNameHandler(NameHandler handler)
	{
	}
}
