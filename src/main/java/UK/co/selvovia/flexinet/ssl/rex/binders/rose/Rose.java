/*
 * Builds a full server stack per instance: TCP, session, rex, naming, serialization and call
 * layers over shared buffer pools. It then maps between RoseName values, stubs and strings. The
 * constructor fills the static buffer templates, and init must run before any naming method,
 * because init creates namelayer and local_basename. Names pair the TCP layer's address with a
 * part number from the naming layer. Resolving a name builds a stub that sends its calls through
 * the client call layer.
 */
package UK.co.selvovia.flexinet.ssl.rex.binders.rose;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.basecomms.buffer.BasicOutputBufferPool;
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
import UK.co.selvovia.flexinet.ssl.tcp.layers.iaik.TCPEndpoint;
import UK.co.selvovia.flexinet.ssl.tcp.layers.iaik.TcpLayer;
import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

/**
 * Rose binder.
 *
 * A binder built from a stack of TCP, session, rex, naming, serialization
 * and call layers.
 */
public class Rose implements Binder
{
  // the following are segments of a buffer into which parts of an RMI message
  // are stored
  final static int sessionsegment = 0;
  /**
   * Segment indices passed to the layers, one per message part, in the order session, rex, naming,
   * data.
   */
  final static int rexsegment = 1;
  final static int namesegment = 2;
  final static int datasegment = 3;
  /**
   * Handed to every buffer pool; it is static, so each new Rose reassigns it for all instances.
   */
  static int buffertemplate[];
  static int datalessbuffertemplate[];

  int port;
  ClientCallLayer clientcalllayer;
  TrivNameLayer namelayer;
  Address local_basename;
  static boolean ssl=false; 

  /**
   * The flag is static, so it applies to every instance; the value just set is returned.
   */
  public boolean setSSL(boolean bl) {
    return ssl=bl;
  }	

  public void init(Binder extbinder)
  {
    // Uses port 0 and discards whether setup succeeded.
    init(extbinder, 0);
  }

  public boolean init(Binder extbinder, Name name)
  {
    if (name instanceof RoseName)
    {
      RoseName sname = (RoseName)name;
      // Only a name whose reference is a TCPEndpoint supplies a port; any other name makes init
      // return false.
      if(!(sname.ref instanceof TCPEndpoint))
	return false;

      // The name's remotePort becomes the port this binder's TCP layer is initialised with.
      return init(extbinder, ((TCPEndpoint)(sname.ref)).remotePort);
    }
    return false;
  }

  private boolean init(Binder extbinder, int port)
  {
    this.port = port;
    clientcalllayer = new ClientCallLayer();   
    CallLayer calllayer = new CallLayer();
    namelayer = new TrivNameLayer();
    SerialLayer seriallayer = new SerialLayer();
    RexLayer rexlayer = new RexLayer();
    SessionLayer seslayer = new SessionLayer();
    TcpLayer tcplayer = new TcpLayer(false);
    TimerQueue timerqueue = new TimerQueue();
    // Each pool has its own recycle manager; the dataless pool uses the two-entry template.
    RecyclePoolManager rpm_opool = new RecyclePoolManager(15);
    BasicOutputBufferPool opool = new BasicOutputBufferPool(rpm_opool, buffertemplate);
    RecyclePoolManager rpm_ipool = new RecyclePoolManager(15);
    BasicInputBufferPool ipool = new BasicInputBufferPool(rpm_ipool, buffertemplate);
    RecyclePoolManager rpm_datalesspool = new RecyclePoolManager(2);
    BasicOutputBufferPool datalesspool = new BasicOutputBufferPool(rpm_datalesspool, datalessbuffertemplate);
    RexSessionPool sespool = new RexSessionPool(rexlayer);
    // there's an outside binder here which is used to bind refs within
    // sent data back to the remote server
    RefSerializerPool serialpool = new RefSerializerPool(extbinder);
    RecyclePoolManager rpm_deserialpool = new RecyclePoolManager(2);
    RefDeSerializerPool deserialpool = new RefDeSerializerPool(extbinder, rpm_deserialpool);
    // TcpLayer.sslStatus is static and is set before tcplayer.init runs.
    String httpsval = System.getProperty("flexinet.ssl");
    if(httpsval!=null && httpsval.equals("on")) TcpLayer.sslStatus(true);
    // If the TCP layer fails, the other layers stay unwired and false is returned.
    if (!tcplayer.init(seslayer, ipool, port))
	return false;

    // Each layer gets its segment index, then the layer above it and the layer below it, wired
    // from the session layer upward.
    seslayer.init(sessionsegment, rexlayer, tcplayer, sespool);
    rexlayer.init(rexsegment, namelayer, seslayer, timerqueue, opool, datalesspool, datasegment);
    namelayer.init(namesegment, seriallayer, rexlayer, opool);
    seriallayer.init(datasegment, calllayer, namelayer, opool, serialpool, deserialpool);
    // Outgoing client calls enter at the serial layer and share the session layer used for
    // incoming traffic.
    clientcalllayer.init(seriallayer, seslayer);
    calllayer.init();
    // This address prefixes every generated name and is what grantName compares against.
    local_basename = tcplayer.getAddr();
    return true;
  }

  public Name generateName(Object server, Class type)
  {
    // For example, part number 7 from the naming layer gives RoseName(local_basename, 7).
    int partname = namelayer.generatePartName(server, type);
    return new RoseName(local_basename, partname);
  }

  public Name generateName(Object server, Class type, FlexiProps props)
  {
    // Any non-null props yields null rather than a name.
    if(props == null)
      return generateName(server, type);
    // no properties are supported
    return null;
  }

  public void associateName(Object server, Class type, Name name)
          throws BadName
  {
    Debug.bug("Rose.associateName should never be called");
    throw new BadName();
  }

  public boolean grantName(Object server, Class type, Name name)
  {
    if (name instanceof RoseName)
    {
      RoseName sname = (RoseName)name;
      // A name for another address is refused without consulting the naming layer.
      if (!(local_basename.equals(sname.ref)))
        return false;
      return namelayer.grantName(server, type, sname.id);
    }
    return false;
  }

  public void dropNames(Object server, Class type)
  {
    namelayer.dropNames(server, type);
  }

  public Object resolveName(Name name, Class type)
    throws BadName
  {
    if (name instanceof RoseName)
    {
      Object stub;
      try
      {
        // A ClassNotFoundException here becomes an unchecked FlexiNetRuntimeException.
        stub = Stub.stub(type, clientcalllayer, name);
      } catch(java.lang.ClassNotFoundException ie)
      {
	Debug.trace(this, "Caught exception during stub generation");
	if(Debug.tracing(this))
	{
	  Debug.trace(this, "Exception = "+ie);
	  ie.printStackTrace();
	};
	// during stub creation unrecoverable problem occured
        throw new FlexiNetRuntimeException("Stub creation failed"+ie);
      }
      return stub;
    }
    throw new BadName();
  }

  public Object resolveName(Name name, Class type, FlexiProps props) 
     throws BadName
  {
    if(props == null)
      return resolveName(name, type);
    return null;
  }

  public Name parseName(String fluff)
    throws BadName
  {
    Debug.trace(this, "parse called");
    // Part 0 of the string is parsed as the TCP address and part 1 as the object number;
    // stringifyName writes them back as (address)(number).
    Address sname = TcpLayer.parseName(NameUtil.getPartName(fluff, 0));
    int pname = TrivNameLayer.parsePartName(NameUtil.getPartName(fluff, 1));
    RoseName name = new RoseName(sname, pname);
    Debug.trace(this, "return name = "+name);
    return name;
  }

  public String stringifyName(Name name)
    throws BadName
  {
    if (name instanceof RoseName)
    {
      RoseName sname = (RoseName)name;
      return(
          "("+
        TcpLayer.stringifyName(sname.ref)+
          ")("+
        TrivNameLayer.stringifyPartName(sname.id)+
          ")"
        );
    }
    throw new BadName();
  }

  public Rose()
  {
    // Values are written here, so a Rose must be constructed before init hands the templates to
    // the pools.
    buffertemplate = new int[4];
    buffertemplate[0] = 8;
    buffertemplate[1] = 2;
    buffertemplate[2] = 4;
    buffertemplate[3] = 1024;
    // for dataless packets
    datalessbuffertemplate = new int[2];
    datalessbuffertemplate[0] = 8;
    datalessbuffertemplate[1] = 2;
  }
}
