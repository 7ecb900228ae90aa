package UK.co.selvovia.flexinet.mobility.comms;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.basecomms.buffer.BasicOutputBufferPool;
import UK.co.selvovia.flexinet.basecomms.layers.gname.GName;
import UK.co.selvovia.flexinet.basecomms.layers.gname.GNameMuxLayer;
import UK.co.selvovia.flexinet.basecomms.layers.gname.GlobalID;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.layers.SessionLayer;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.NameUtil;
import UK.co.selvovia.flexinet.mobility.layers.EncapsulateLayer;
import UK.co.selvovia.flexinet.rex.layers.rex.RexLayer;
import UK.co.selvovia.flexinet.rex.layers.rex.RexSessionPool;
import UK.co.selvovia.flexinet.udp.layers.UdpLayer;
import UK.co.selvovia.flexinet.util.pool.CachePoolManager;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

/**
 * This class provides a local linking mechanism for export names.
 *
 * It builds the comms stack (encapsulation, name mux, rex, session, udp)
 * and maps local objects to and from their addresses.
 *
 */
public class DarkBlue
{
	/* Segment indices */
	/** Session segement. */
	final static public int sessionsegment = 0;
	/** Rex segement. */
	final static public int rexsegment = 1;
	/** Cluster segment. */
	final static public int clusternamesegment = 2;
	/** Interface segement. */
	final static public int ifacenamesegment = 3;
	/** Data segment. */
	final static public int datasegment = 4;

	/* Length of data in each segment */
	static int [] buffertemplate = new int[5];
	/**
	 * Only two entries, so buffers from this template carry just the session and rex segments: 8 +
	 * 2 = 10 bytes. This relies on sessionsegment and rexsegment being 0 and 1.
	 */
	static int [] datalessbuffertemplate;

	static
	{
		// Sizes are indexed by the segment constants above. A full buffer is 8 + 2 + 16 + 4 + 4096
		// = 4126 bytes.
		buffertemplate[sessionsegment] = 8;
		buffertemplate[rexsegment] = 2;
		buffertemplate[clusternamesegment] = 16;
		buffertemplate[ifacenamesegment] = 4;
		buffertemplate[datasegment] = 4096;

		datalessbuffertemplate = new int[2];
		datalessbuffertemplate[sessionsegment] = 8;
		datalessbuffertemplate[rexsegment] = 2;
	}

	/** Port at which we want to bind */
	private int port;

	/** Our output pool */
	private BasicOutputBufferPool obpool;

	private SessionLayer seslayer;

	/* Base address of this darkblue */
	private Address local_basename;

	/* Our mux layer */
	private GNameMuxLayer namelayer;

	/**
	 * Initialise this layer using the defult port
	 *
	 * @return boolean which is true if all was ok.
	 */
	public boolean init()
	{
		return init(0);
	}

	/**
	 * Initialise this layer
	 *
	 * @param udp_port which is the port at which we should bind
	 * @return boolean which is true if all was ok.
	 */

	public boolean init(int udp_port)
	{
		// The port is handed unchanged to the UDP layer. The no-argument init passes 0.
		port = udp_port;

		// All layers are constructed before any is initialised, because each init takes references
		// to the layers above and below it.
		EncapsulateLayer enlay = new EncapsulateLayer();
		namelayer = new GNameMuxLayer();
		RexLayer rexlay = new RexLayer();
		seslayer = new SessionLayer();
		// If the UDP init fails, init returns false before local_basename is set. The address
		// methods then build names with a null base, so they must not be used after a false
		// return.
		UdpLayer udplay = new UdpLayer();

		/*
		 * Timer queue for use by rex layer.
		 */
		TimerQueue tq = new TimerQueue();

		/*
		 * Initialise the output buffer pool for this DarkBlue.
		 */

		CachePoolManager obman = new CachePoolManager(15);

		// Output and input pools share buffertemplate, so the segment layout of sent and received
		// buffers matches.
		obpool = new BasicOutputBufferPool(obman, buffertemplate);

		/* Make an input buffer pool for these buffers */

		CachePoolManager ibman = new CachePoolManager(15);

		BasicInputBufferPool ibpool = new BasicInputBufferPool(ibman, buffertemplate);

		/* Do a similar thing for buffers that don't have the data stage */

		CachePoolManager databufman = new CachePoolManager(2);

		// This pool uses the two-segment template and is handed only to the rex layer.
		BasicOutputBufferPool databuflesspool = new BasicOutputBufferPool(databufman, datalessbuffertemplate);

		/* The rex session pool manages rex sessions */

		CachePoolManager sesman = new CachePoolManager(10);

		// The session pool is tied to this rex layer and is handed to the session layer during its
		// init.
		RexSessionPool sespool = new RexSessionPool(sesman, rexlay);

		/* Note that we have to bind the UDP layer first before
		   we can do the init of the layers above it */

		/*
		 * Initialise the UdpLayer bottom of stack
		 */
		if(udplay.init(seslayer, ibpool, port) == false)
			return false;

		/* Initialise the base packet layer */

		seslayer.init(sessionsegment, rexlay, udplay, sespool);

		/* Initialise rex layer */

		rexlay.init(rexsegment, namelayer, seslayer, tq, obpool, databuflesspool, 4);

		/* Now the Name Multiplexer */

		namelayer.init(clusternamesegment, enlay, rexlay, obpool);

		/* Initialise the encapsulation layer. */

		enlay.init();

		/* Now get the host descriptor */

		local_basename = udplay.getAddr();


		/* All done */
		return true;
	}

	/**
	 * Return an object which uniquely identifies the given name
     	 *
	 * @param string which is the name whose identifier is needed
	 * @return Address which is the parsed name
     	 */

	public static Address parseName(String string) throws BadName
	{
		// The string must hold at least two parts: part 0 is the UDP name, part 1 the mux part
		// name. This is the form stringifyName writes.
		Debug.trace(DarkBlue.class, "parse called");

		/*
		 * The first part is the UDP level name, the second
		 * the mux part name.
		 */
		GName gn = new GName(UdpLayer.parseName(NameUtil.getPartName(string, 0)),
				      GNameMuxLayer.parsePartName(NameUtil.getPartName(string, 1)));

		/*
		 * Return and say were done
		 */
		Debug.trace(DarkBlue.class, "return name = " + gn);

		return (gn);
	}

	/**
	 * Stringify a name in a way that is consistent with the parseName method.
     	 *
	 * @param addr which is the Address that is to be stringified
	 * @return String which is the stringified address
     	 */
     	 public static String stringifyName(Address addr) throws BadName
	{
		/* Cast onto appropriate address */

		if(addr instanceof GName == true)
		{
			// Output has the form "(udp)(gname)", which parseName splits back into two parts. Any
			// non-GName address throws BadName.
			GName knownaddr = (GName) addr;

			/* first stringify the udp address */

			String udpstring = UdpLayer.stringifyName(knownaddr.ref);

			/* now stringify the next bit, the GName is the final stage */

			String gnamestring = GNameMuxLayer.stringifyPartName(knownaddr.id);

			/* and ram the string together. */

			return("(" + udpstring + ")(" + gnamestring + ")");
		}
		else
			throw(new BadName());
	}

	/**
	 * Return the local address of the passed object.
	 * Stick explicitly inside the local address space of the name mux
	 *
	 * @param obj which is an object
	 * @param akey which is the name that it is requested be bound to
 	 * @return Address
	 */
	public Address getLocalAddr(Object obj, Name akey)
	{
		/* Handle bouncing it if the name is the correct type */

		if(akey instanceof GName == true)
		{
			/* Lift out the GName segment */

			GName knownakey = (GName) akey;

			/* Ask the name mux if it will grant this part name */

			if(namelayer.grantPartName(obj, knownakey.id) == true)
				return new GName(local_basename, knownakey.id);
		}

		/*
		 * Not bounced, nor of the correct type.
		 */

		return(getLocalAddr(obj));
	}

	/**
	 * Drop the named object from this basecomms.
	 *
	 */
	public void dropObject(Address key)
	{
		/* Lift out the GName segment */

		GName knownakey = (GName) key;

		/* Just forget it. */

		namelayer.forgetPartName(knownakey.id);
	}
		
	/**
	 * Return the local address of the passed object.
	 *
	 * @param obj which is an object
 	 * @return Address
	 */
	public Address getLocalAddr(Object obj)
	{
		GlobalID id;

		// A part name is requested from the mux on every call. The address is this DarkBlue's base
		// plus that id.
		id = namelayer.generatePartName(obj);

		return(new GName(local_basename, id));
	}

	/* Return the object referenced by this addr or null if it is not ours. */

	public Object getLocalObject(Address addr)
	{
		/* Return the local object at a given address or null if it isn't local */
		if (addr instanceof GName == true)
		{
			/* Lift out the GName segment */
			GName lkey = (GName) addr;

			// Only addresses based on this DarkBlue are looked up. Addresses from any other base
			// give null.
			if (lkey.ref.equals(local_basename))
			{
				/* At least its from us, make sure we still know it */
				return namelayer.lookupPartName(lkey.id);
			}
		}

		return null;
	}

	/* Remap an addr to an obj, keeping its part name if we are allowed. */

	public Address remapAddr(Address oldaddr, Object obj)
	{
		/* Lift out the GName segment */

		GName oldknown = (GName) oldaddr;

		/* make sure we forget the old one first */
		namelayer.forgetPartName(oldknown.id);

		/* now try to associate it with a new object and if we are allowed
		   give it a new name */
		if (namelayer.grantPartName(obj, oldknown.id))
		{
			// The old id was released just above, before this grant was tried. On success the
			// address is unchanged, and only the object it maps to differs.
			return new GName(local_basename, oldknown.id);
		}
		else
		{
			/* we do need a key after all! */
			return getLocalAddr(obj);
		}
	}

	/**
	 * Return the CallDown interface at the top of this client stack.
	 *
	 * @return CallDown interface
	 */

	public CallDown getClientTop()
	{
		// The name mux is returned as the top of the client stack, not the encapsulation layer.
		return namelayer;
	}

	/**
	 * Return the OutputBufferPool which is used by this stack.
	 *
	 * @return OutputBufferPool which is used by this stack
	 */

	public OutputBufferPool getOutputBufferPool()
	{
		return obpool;
	}

	/**
	 * Return the sessionlayer
	 *
	 * @return sessionlayer
	 */

	public SessionLayer getSessionLayer()
	{
		return seslayer;
	}

}
