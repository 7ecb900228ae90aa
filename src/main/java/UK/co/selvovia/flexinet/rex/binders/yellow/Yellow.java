/*
 * Builds a full call stack over a datagram TCP layer and uses it to turn objects into YellowNames
 * and YellowNames back into stubs. The constructor fills the buffer templates, then one of the
 * init methods must succeed before any naming call, since init creates the layers and sets the
 * address that forms the first half of every generated name. A name pairs that address with an
 * integer id from the TrivNameLayer; parseName and stringifyName convert between a name and its
 * two bracketed parts, and resolveName wraps a YellowName in a stub bound to the client call
 * layer.
 */
package UK.co.selvovia.flexinet.rex.binders.yellow;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.basecomms.buffer.BasicOutputBufferPool;
import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivName;
import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivNameLayer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.layers.CallLayer;
import UK.co.selvovia.flexinet.core.layers.ClientCallLayer;
import UK.co.selvovia.flexinet.core.layers.SessionLayer;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.NameUtil;
import UK.co.selvovia.flexinet.rex.layers.rex.RexLayer;
import UK.co.selvovia.flexinet.rex.layers.rex.RexSessionPool;
import UK.co.selvovia.flexinet.serialize.layers.SerialLayer;
import UK.co.selvovia.flexinet.serialize.ref.RefDeSerializerPool;
import UK.co.selvovia.flexinet.serialize.ref.RefSerializerPool;
import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.tcp.layers.DatagramTcpLayer;
import UK.co.selvovia.flexinet.tcp.layers.TCPEndpoint;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

//
//  Yellow binder
//
//  This binder is capable of binding references to objects to an internet
// socket-with-class descriptor.
//
//

/**
 * This class specifies the Yellow name resolution strategy.
 */

public class Yellow implements Binder
    {
    /**
     * One segment index per layer, from the session layer at 0 up to the serial data segment at 3;
     * the name layer's segment 2 matches the template entry marked NameLayer.
     */
    static final int sessionsegment=0;
    static final int rexsegment=1;
    static final int namesegment=2;
    static final int datasegment=3;
    /**
     * Static, so every instance shares them, and each constructor call reassigns them with the
     * same values; the dataless template holds only the first two entries.
     */
    static int[] buffertemplate;
    static int[] datalessbuffertemplate;
    int port;
    
    public void init(Binder binder)
	{
	// Port 0 is the same value UniformYellow passes when no port is configured.
	init(binder,0);
	}

    /**
     * Boots from a known name: the remote port of its TCP endpoint becomes this binder's local
     * port. It returns false without building anything if the name is not a YellowName or its
     * address is not a TCPEndpoint, otherwise the result of the private init.
     */
    public boolean init(Binder binder, Name bootname)
	{
	if (!(bootname instanceof YellowName))
	    return false;

	YellowName bname=(YellowName)bootname;
	TrivName tbname=(TrivName)bname;
	
	if (!(tbname.ref instanceof TCPEndpoint))
	    return false;
	    
	TCPEndpoint endpoint=(TCPEndpoint)(tbname.ref);
	    
        return init(binder,endpoint.remotePort);
	}
    
    /**
     * binder is handed to both serializer pools. Each successful call builds a fresh stack and
     * replaces the layer fields set by any earlier call.
     */
    private boolean init(Binder binder,int port)
        {
	// Recorded before the bind attempt, so a failed call still leaves port at the requested value.
	this.port=port;
	
        ClientCallLayer clientcalllayer=new ClientCallLayer();
        CallLayer calllayer=new CallLayer();
        TrivNameLayer namelayer=new TrivNameLayer();
        SerialLayer seriallayer=new SerialLayer();
        RexLayer rexlayer=new RexLayer();
        SessionLayer seslayer=new SessionLayer();
        DatagramTcpLayer datagramlayer=new DatagramTcpLayer();
        TimerQueue timerqueue=new TimerQueue();
        RecyclePoolManager obpman=new RecyclePoolManager(15);
        // Both main pools use the four-entry template, while the dataless pool handed to the rex
        // layer uses the two-entry one.
        BasicOutputBufferPool obpool=new BasicOutputBufferPool(obpman,buffertemplate);
        RecyclePoolManager ibpman=new RecyclePoolManager(15);
        BasicInputBufferPool ibpool=new BasicInputBufferPool(ibpman,buffertemplate);
        RecyclePoolManager datalespman=new RecyclePoolManager(2);
        BasicOutputBufferPool datalessobpool=
            new BasicOutputBufferPool(datalespman,datalessbuffertemplate);
        RexSessionPool sesspool=new RexSessionPool(rexlayer);
        RefSerializerPool serialserializerpool=
            new RefSerializerPool(binder);
        RecyclePoolManager dpman=new RecyclePoolManager(2);
        RefDeSerializerPool serialdeserializerpool=
            new RefDeSerializerPool(binder,dpman);
        
        // Binding the port comes first: if it fails, nothing else has been initialised and the
        // fields from any earlier call stay as they were.
        if (!datagramlayer.init(seslayer,ibpool,port))
	    return false;
        // Each layer gets its segment and its neighbours, chaining datagram, session, rex, name,
        // serial and call layers; the client call layer is attached to the serial and session
        // layers.
        seslayer.init(sessionsegment,rexlayer,datagramlayer,sesspool);
        rexlayer.init(rexsegment,namelayer,seslayer,timerqueue,obpool,datalessobpool,datasegment);
        namelayer.init(namesegment,seriallayer,rexlayer,obpool);
        seriallayer.init(datasegment,calllayer,namelayer,obpool,
                         serialserializerpool,serialdeserializerpool);
        clientcalllayer.init(seriallayer,seslayer);
        calllayer.init();
        // Fields are set only after every layer is initialised, so the naming methods never see a
        // half-built stack.
        this.clientcalllayer=clientcalllayer;
        this.namelayer=namelayer;
        // The bound datagram address is the first half of every name generated here and the value
        // grantName compares to recognise its own names.
        local_basename=datagramlayer.getAddr();
	
	return true;
        }
        
    ClientCallLayer clientcalllayer;
    TrivNameLayer namelayer;

    Address local_basename;
    
    /**
     * generate a new local name for the given object
     */

    public Name generateName(Object namedob,Class namedinterface)
	{
	// Requires a successful init; the name layer returns an integer part name for the object and
	// interface, which is paired with this binder's address.
	int myname=namelayer.generatePartName(namedob,namedinterface);
	return new YellowName(local_basename,myname);
	}
    
    /**
     * generate a new local name; returns null unless props is null
     */

    public Name generateName(Object namedob,Class namedinterface,FlexiProps props)
	{
	if (props==null)
	    {
	    return generateName(namedob,namedinterface);
	    }
	
	return null;
	}

    /**
     * associate a new local name with a local object
     * Not supported by this binder; always throws BadName.
     */

    public void associateName(Object namedob, Class namedinterface,Name myname)
	    throws BadName
	{
	Debug.bug("Yellow.associateName should never be called");
	throw new BadName();
	}
	
    /**
     * bind the given name to a local object, provided the name
     * belongs to this binder
     */

    public boolean grantName(Object namedob,Class namedinterface,Name granted_name)
	{
	if (!(granted_name instanceof YellowName))
	    return false;
	
	YellowName granted_binder_name=(YellowName)granted_name;
	
	// A name whose address is another binder's is refused; only a matching address reaches the
	// name layer, which decides whether that id can be bound.
	if (!(local_basename.equals(granted_binder_name.ref)))
	    return false;
	    
	return namelayer.grantName(namedob,namedinterface,granted_binder_name.id);
	}
    
    /**
     * Remove all references to this object from the binder
     */
	
    public void dropNames(Object ob,Class obinterface)
	{
	namelayer.dropNames(ob,obinterface);
	}
    
    /**
     * Generate a stub for a local or remote object
     */

    public Object resolveName(Name myname,Class inf)
	throws BadName
	{
	// No locality check is made: names with this binder's address and remote ones both become
	// stubs on the same client call layer.
	if (myname instanceof YellowName)
	    {
	    try
		{
		return Stub.stub(inf,clientcalllayer,myname);
		}
	    catch (ClassNotFoundException e)
		{
		Debug.trace(this,"Caught exception during stub generation");
		if (Debug.tracing(this))
		    {
		    Debug.trace(this,"Exception = "+e);
		    e.printStackTrace();
		    }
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
	// The string is split into address and part name; stringifyName writes them as (address)(id),
	// so its output parses back to an equal name.
	Address add=DatagramTcpLayer.parseName(
	    NameUtil.getPartName(str,0));
	int ifname=TrivNameLayer.parsePartName(
	    NameUtil.getPartName(str,1));
	YellowName ypn=new YellowName(add,ifname);
	Debug.trace(this,"return name = "+ypn);
	return ypn;
	}

    public String stringifyName(Name thename)
	throws BadName
	{
	if (!(thename instanceof YellowName))
	    throw(new BadName());
	    
	YellowName in=(YellowName)thename;
	
	return
	    "("+
	    DatagramTcpLayer.stringifyName(in.ref)+
	    ")("+
	    TrivNameLayer.stringifyPartName(in.id)+
	    ")";
	}

    public Yellow()
	{
    	// Must run before init, which builds its buffer pools from these static templates; entry 3
    	// is the data size of 1024.
    	buffertemplate=new int[4];
	buffertemplate[0]=8;
	buffertemplate[1]=2;
	buffertemplate[2]=4;	// NameLayer
	buffertemplate[3]=1024;
	datalessbuffertemplate=new int[2];
	datalessbuffertemplate[0]=8;
	datalessbuffertemplate[1]=2;
	}
    }
