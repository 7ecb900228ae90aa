/*
 * Resolves YellowNames into stubs and parses name strings, but does not generate or grant names. A
 * static initialiser builds one datagram, session, rex and name layer stack on port 0, shared by
 * every instance. Each constructor then adds its own serial layer and client call layer on top,
 * with the given binder handed to the serializer pools. Stubs made by resolveName send their calls
 * through that instance's client call layer.
 */
package UK.co.selvovia.flexinet.rex.binders.yellow;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.basecomms.buffer.BasicOutputBufferPool;
import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivNameLayer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.layers.ClientCallLayer;
import UK.co.selvovia.flexinet.core.layers.SessionLayer;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.NameUtil;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.rex.layers.rex.RexLayer;
import UK.co.selvovia.flexinet.rex.layers.rex.RexSessionPool;
import UK.co.selvovia.flexinet.serialize.layers.SerialLayer;
import UK.co.selvovia.flexinet.serialize.ref.RefDeSerializerPool;
import UK.co.selvovia.flexinet.serialize.ref.RefSerializerPool;
import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.tcp.layers.DatagramTcpLayer;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

/**
 * This class resolves names using the Yellow name resolution strategy.
 * The lower comms layers are shared by all instances.
 */

public class YellowResolver implements Resolver
    {
    static final int sessionsegment=0;
    static final int rexsegment=1;
    static final int namesegment=2;
    static final int datasegment=3;
    /**
     * Same four-entry and two-entry layouts as in Yellow, but filled once in the static
     * initialiser rather than per constructor.
     */
    static int[] buffertemplate;
    static int[] datalessbuffertemplate;
    

    /**
     * Each instance adds its own serial layer and client call layer over the shared static stack.
     * binder goes to the serializer pools.
     */
    public YellowResolver(Binder binder)
        {
        SerialLayer seriallayer=new SerialLayer();
        RefSerializerPool serialserializerpool=
            new RefSerializerPool(binder);
        RecyclePoolManager dpman=new RecyclePoolManager(2);
        RefDeSerializerPool serialdeserializerpool=
            new RefDeSerializerPool(binder,dpman);

        // Null stands where Yellow passes a CallLayer, so no call layer sits above this serial
        // layer; the shared name layer is below it.
        seriallayer.init(datasegment,null,namelayer,obpool,
                         serialserializerpool,serialdeserializerpool);
        // clientcalllayer is an instance field initialised before this constructor body runs, and
        // seslayer was set by the static block at class load, so both are ready here.
        clientcalllayer.init(seriallayer,seslayer);
        }
        
    ClientCallLayer clientcalllayer=new ClientCallLayer();
    /**
     * Set only by the static initialiser and read by every constructor, so all instances share one
     * session layer, name layer and output buffer pool.
     */
    static SessionLayer seslayer;
    static TrivNameLayer namelayer;
    static BasicOutputBufferPool obpool;

    /**
     * Generate a stub for a local or remote object
     */

    public Object resolveName(Name myname,Class inf)
	throws BadName
	{
	if (myname instanceof YellowName)
	    {
	    try
		{
		// A stub is built for any YellowName, local or remote.
		return Stub.stub(inf,clientcalllayer,myname);
		}
	    catch (Exception e)
		{
		Debug.trace(this,"Caught exception during stub generation");
		if (Debug.tracing(this))
		    {
		    Debug.trace(this,"Exception = "+e);
		    e.printStackTrace();
		    }
		// Any exception from stub creation, not only a missing class, becomes an unchecked
		// FlexiNetRuntimeException; a name that is not a YellowName gets BadName instead.
		throw new FlexiNetRuntimeException("Stub creation failed"+e);
		}
	    }
	throw new BadName();
	}

    /**
     * Generate a stub for a local or remote object; returns null unless
     * props is null.
     */

    public Object resolveName(Name myname,Class inf,FlexiProps props)
	throws BadName
	{
	if (props==null)
	    {
	    return resolveName(myname,inf);
	    }
	
	return null;
	}

    public Name parseName(String str)
	throws BadName
	{
	Debug.trace(this,"parse called");
	// Expects two parts, address then part name, in the (address)(id) form that
	// Yellow.stringifyName writes.
	Address add=DatagramTcpLayer.parseName(
	    NameUtil.getPartName(str,0));
	int ifname=TrivNameLayer.parsePartName(
	    NameUtil.getPartName(str,1));
	YellowName ypn=new YellowName(add,ifname);
	Debug.trace(this,"return name = "+ypn);
	return ypn;
	}

    static
	{
    	buffertemplate=new int[4];
	buffertemplate[0]=8;
	buffertemplate[1]=2;
	buffertemplate[2]=4;	// NameLayer
	buffertemplate[3]=1024;
	datalessbuffertemplate=new int[2];
	datalessbuffertemplate[0]=8;
	datalessbuffertemplate[1]=2;
	namelayer=new TrivNameLayer();
	RexLayer rexlayer=new RexLayer();
	seslayer=new SessionLayer();
	DatagramTcpLayer datagramlayer=new DatagramTcpLayer();
	TimerQueue timerqueue=new TimerQueue();
	RecyclePoolManager obpman=new RecyclePoolManager(15);
	obpool=new BasicOutputBufferPool(obpman,buffertemplate);
	RecyclePoolManager ibpman=new RecyclePoolManager(15);
	BasicInputBufferPool ibpool=new BasicInputBufferPool(ibpman,buffertemplate);
	RecyclePoolManager datalespman=new RecyclePoolManager(2);
	BasicOutputBufferPool datalessobpool=
	    new BasicOutputBufferPool(datalespman,datalessbuffertemplate);
	RexSessionPool sesspool=new RexSessionPool(rexlayer);

	// The lower layers are wired in the same order and with the same segments as in Yellow, from
	// the datagram layer up.
	datagramlayer.init(seslayer,ibpool,0);
	seslayer.init(sessionsegment,rexlayer,datagramlayer,sesspool);
	rexlayer.init(rexsegment,namelayer,seslayer,timerqueue,obpool,datalessobpool,datasegment);
	// The name layer is given null as its upper layer; each instance's serial layer points down to
	// it, but the name layer is never pointed back at any of them.
	namelayer.init(namesegment,null,rexlayer,obpool);
	}
    }
