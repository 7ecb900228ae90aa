package UK.co.selvovia.flexinet.rex.binders.yellow;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.basecomms.buffer.BasicOutputBufferPool;
import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivNameLayer;
import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializerPool;
import UK.co.selvovia.flexinet.basecomms.serialize.SerializerPool;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.buffer.InputBufferPool;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.call.SessionPool;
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
import UK.co.selvovia.flexinet.util.properties.UniformStartup;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

/**
 * This class specifies a uniform binder for FlexiStubs, using the Yellow
 * name resolution strategy.
 * <p>
 * The properties of this binder are:
 * <ul>
 * <li>port - integer giving the local port number to bind to.  If not specified
 *            an unused port is selected automatically.</li>
 * <li>buffer.datasize - integer giving the data size of the buffers.
 *     Defaults to 1024.</li>
 * <li>buffer.outputpool and buffer.inputpool - specify the buffer pools
 *     to use for output and input respectively.  If not given, basic
 *     pools are used.
 * </li>
 * <li>serial.serializerpool and serial.deserializerpool - specify the
 *     SerializerPool and DeSerializerPool to be used to encode and decode
 *     inter-jvm calls to and from the binder.  If not given,
 *     {@link UK.co.selvovia.flexinet.serialize.ref.RefSerializerPool RefSerializerPool}
 *     and {@link UK.co.selvovia.flexinet.serialize.ref.RefDeSerializerPool RefDeSerializerPool}
 *     are used.
 * <li>sessionpool - specify the SessionPool to be used to generate client
 *     calls to remote objects.  If not given, a RexSessionPool is used.
 * <li>bootstrapName - specify a yellow name string to use for bootstrapping.
 *     Its address must be a TCP endpoint, whose remote port is then used
 *     as the local port of this binder.</li>
 * </ul>
 */

public class UniformYellow implements Binder,UniformStartup
    {
    /**
     * Segment indices passed to each layer's init. Index i also picks buffertemplate[i], so the
     * session, rex, name and data segments take 8, 2, 4 and buffer.datasize.
     */
    static final int sessionsegment=0;
    static final int rexsegment=1;
    static final int namesegment=2;
    static final int datasegment=3;
    /**
     * Holds only the session and rex entries (8 and 2), filled in by the static initializer below.
     * It backs the output pool given to the rex layer for buffers without name or data segments.
     */
    static int[] datalessbuffertemplate=new int[2];
    int[] buffertemplate;
    int port;


    /**
     * Create a yellow binder
     */

    public static Object uniformCreate(FlexiProps props)
	    throws InstantiationException
        {
        // A null props is replaced by an empty FlexiProps, so every setting falls back to its
        // default.
        if (props==null) // Find out if this is really necessary.
            {
            props=new FlexiProps();
            }
	Object tmp=null;
        return new UniformYellow(props);
        }

    private UniformYellow(FlexiProps props)
	    throws InstantiationException
        {
        // This binder builds its own private layer stack. Unlike YellowResolver, nothing is shared
        // between instances.
        CallLayer calllayer=new CallLayer();
        namelayer=new TrivNameLayer();
        SerialLayer seriallayer=new SerialLayer();
        RexLayer rexlayer=new RexLayer();
        SessionLayer seslayer=new SessionLayer();
        DatagramTcpLayer datagramlayer=new DatagramTcpLayer();
        TimerQueue timerqueue=new TimerQueue();
	
	
	// Find the data size for buffers, and set the buffertemplate 
	// accordingly.
	
	buffertemplate=new int[4];
	buffertemplate[0]=8;
	buffertemplate[1]=2;
	buffertemplate[2]=4;	// NameLayer
	
	// If present, buffer.datasize must be an Integer, or the cast fails. With the default the
	// template is {8,2,4,1024}.
	Integer ids=(Integer)(props.getProperty(
	    "buffer.datasize",
	    new Integer(1024)));
	    
	buffertemplate[3]=ids.intValue();
	// The template is written into the caller's props so that getSubProperties below hands it to a
	// newly built pool. The output and input pools share this one array.
	props.setProperty("buffer.outputpool.template",
	    buffertemplate);
	props.setProperty("buffer.inputpool.template",
	    buffertemplate);
	
	// Only an actual OutputBufferPool object is used as given. An absent value or any other type
	// falls through to a new BasicOutputBufferPool.
	Object ob=props.getProperty("buffer.outputpool");
	OutputBufferPool obpool;
	
	if (ob instanceof OutputBufferPool)
	    {
	    obpool=(OutputBufferPool)ob;
	    }
	else
	    {
	    // A RecyclePoolManager(15) is supplied only when no manager was configured.
	    if (props.getProperty("buffer.outputpool.manager")== null)
		{
		props.setProperty("buffer.outputpool.manager",
		    new RecyclePoolManager(15));
		}
	    
	    obpool=new BasicOutputBufferPool(
		props.getSubProperties("buffer.outputpool"));
	    }
	    
	// The input pool follows the same rule as the output pool.
	ob=props.getProperty("buffer.inputpool");
	InputBufferPool ibpool;
	
	if (ob instanceof InputBufferPool)
	    {
	    ibpool=(InputBufferPool)ob;
	    }
	else
	    {
	    if (props.getProperty("buffer.inputpool.manager")== null)
		{
		props.setProperty("buffer.inputpool.manager",
		    new RecyclePoolManager(15));
		}
	    
	    ibpool=new BasicInputBufferPool(
		props.getSubProperties("buffer.inputpool"));
	    }
	
	// The dataless pool is never taken from props and always uses the two-entry template.
	RecyclePoolManager datalespman=new RecyclePoolManager(2);
	BasicOutputBufferPool datalessobpool=
	    new BasicOutputBufferPool(datalespman,datalessbuffertemplate);
		
	ob=props.getProperty("sessionpool");
	SessionPool sesspool;
	
	if (ob instanceof SessionPool)
	    {
	    sesspool=(SessionPool)ob;
	    }
	else
	    {
	    // The new session pool receives the rex layer through its sub-properties. The rex layer is
	    // not yet initialised at this point.
	    props.setProperty("sessionpool.rexlayer",rexlayer);
	    sesspool=new RexSessionPool(props.getSubProperties("sessionpool"));
	    }
	    
	ob=props.getProperty("serial.serializerpool");
	SerializerPool serialserializerpool;
	
	if (ob instanceof SerializerPool)
	    {
	    serialserializerpool=(SerializerPool)ob;
	    }
	else
	    {	    
	    // No default manager is added for the serializer pool, only for the deserializer pool
	    // below.
	    serialserializerpool=new RefSerializerPool(
		props.getSubProperties("serial.serializerpool"));
	    }
	    
	ob=props.getProperty("serial.deserializerpool");
	DeSerializerPool serialdeserializerpool;
	
	if (ob instanceof DeSerializerPool)
	    {
	    serialdeserializerpool=(DeSerializerPool)ob;
	    }
	else
	    {	    
	    if (props.getProperty("serial.deserializerpool.manager")== null)
		{
		props.setProperty("serial.deserializerpool.manager",
		    new RecyclePoolManager(2));
		}
		
	    serialdeserializerpool=new RefDeSerializerPool(
		props.getSubProperties("serial.deserializerpool"));
	    }
	    
	// When present, bootstrapName must be a String.
	String bootstrapname=
	    (String)props.getProperty("bootstrapName");

	if (bootstrapname!=null)
	    {
	    try
		{
		// parseName uses no instance state, so it can run before any layer is initialised.
		YellowName bootstrapifname=
		    (YellowName)parseName(bootstrapname);
		    
		if (!(bootstrapifname.ref instanceof TCPEndpoint))
		    {
		    throw new InstantiationException(
			"Bad bootstrap name");
		    }
		    
		// The endpoint's remote port becomes this binder's local port and overwrites any explicit
		// port property.
		TCPEndpoint endpoint=(TCPEndpoint)bootstrapifname.ref;
		    
		props.setProperty("port",
		    new Integer(endpoint.remotePort));
		}
	    catch (BadName bn)
		{
		// Only parse failures arrive here. The non-TCP case above throws its own
		// InstantiationException directly.
		throw new InstantiationException(
		    "could not parse bootstrap name");
		}
	    }
	
	// 0 is passed when no port is set. Per the class notes, an unused port is then chosen.
	int reqport=0;
	
	Integer portint=(Integer)(props.getProperty("port"));
	
	if (portint!=null)
	    {
	    reqport=portint.intValue();
	    }
	    
	// Binding happens before any other layer is initialised. If it fails, the constructor throws
	// and no binder is returned.
	if (!datagramlayer.init(seslayer,ibpool,reqport))
	    throw new InstantiationException("requested port in use");
	
	// Layers are wired from the transport upwards, each with its segment index and its neighbours.
	// The data segment index goes to both the rex and serial layers.
	seslayer.init(sessionsegment,rexlayer,datagramlayer,sesspool);
	rexlayer.init(
	    rexsegment,namelayer,seslayer,timerqueue,obpool,datalessobpool,
	    datasegment);
	namelayer.init(namesegment,seriallayer,rexlayer,obpool);
	seriallayer.init(
	    datasegment,
	    calllayer,
	    namelayer,
	    obpool,
	    serialserializerpool,
	    serialdeserializerpool);
	// clientcalllayer is already non-null here, because field initialisers run before the
	// constructor body.
	clientcalllayer.init(seriallayer,seslayer);
	calllayer.init();
	// Set last, from the bound transport. generateName builds names on it and grantName compares
	// against it.
	local_basename=datagramlayer.getAddr();
	}
	
    ClientCallLayer clientcalllayer=new ClientCallLayer();
    TrivNameLayer namelayer;

    Address local_basename;
    
    static {datalessbuffertemplate[0]=8;datalessbuffertemplate[1]=2;} 

    /**
     * generate a new local name for the given object
     */

    public Name generateName(Object namedob,Class namedinterface)
	{
	// The name pairs this binder's transport address with the part name the name layer allocates.
	int localname=namelayer.generatePartName(namedob,namedinterface);
	return new YellowName(local_basename,localname);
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
	Debug.bug("UniformYellow.associateName should never be called");
	throw new BadName();
	}
    
    /**
     * bind the given name to a local object, provided the name
     * belongs to this binder
     */

    public boolean grantName(Object namedob,Class namedinterface,Name granted_name)
	{
	// Names of another type, or with another address, are refused with false rather than an
	// exception.
	if (!(granted_name instanceof YellowName))
	    return false;
	
	YellowName granted_binder_name=(YellowName)granted_name;
	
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

    public Object resolveName(Name iconname,Class inf)
	    throws BadName
	{
	// Local and remote names alike are resolved through the client call layer.
	if (iconname instanceof YellowName)
	    {
	    try
		{
		return Stub.stub(inf,clientcalllayer,iconname);
		}
	    catch (ClassNotFoundException e)
		{
		Debug.trace(this,"Caught exception during stub generation");
		if (Debug.tracing(this))
		    {
		    Debug.trace(this,"Exception = "+e);
		    e.printStackTrace();
		    }
		// ClassNotFoundException is rethrown unchecked. Only a non-Yellow name produces BadName.
		throw new FlexiNetRuntimeException("Stub creation failed"+e);
		}
	    }

	throw new BadName();
	}

    /**
     * Generate a stub for a local or remote object; returns null unless
     * props is null.
     */

    public Object resolveName(Name iconname,Class inf,FlexiProps props)
	    throws BadName
	{
	if (props==null)
	    {
	    return resolveName(iconname,inf);
	    
	    }
	
	return null;
	}

    public Name parseName(String str)
	throws BadName
	{
	Debug.trace(this,"parse called");
	// Part 0 is the transport address and part 1 the name-layer part, the two parts stringifyName
	// writes.
	Address add=DatagramTcpLayer.parseName(
	    NameUtil.getPartName(str,0));
	int ifname=TrivNameLayer.parsePartName(
	    NameUtil.getPartName(str,1));
	YellowName ypn=new YellowName(add,ifname);
	Debug.trace(this,"return name = "+ypn);
	return ypn;
	}

    public String stringifyName(Name inn)
	throws BadName
	{
	if (!(inn instanceof YellowName))
	    throw(new BadName());
	    
	YellowName in=(YellowName)inn;
	
	// Written as "(address)(part)", the shape parseName reads back.
	return
	    "("+
	    DatagramTcpLayer.stringifyName(in.ref)+
	    ")("+
	    TrivNameLayer.stringifyPartName(in.id)+
	    ")";
	}
    
    }
