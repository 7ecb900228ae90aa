/*
 * Resolves RoseName values to stubs without exporting anything. The TCP, session, rex and naming
 * layers, the output pool and the templates are static. The static initialiser builds them once,
 * so every resolver shares one connection stack. Each constructor adds only its own serial layer
 * and client call layer, bound to the given binder for references in call data. The serial and
 * naming layers get null where Rose passes the layer above them.
 */
package UK.co.selvovia.flexinet.ssl.rex.binders.rose;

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
import UK.co.selvovia.flexinet.ssl.tcp.layers.iaik.TcpLayer;
import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

/**
 * Rose client
 *
 * A client for a Rose server.
 *
 */

public class RoseResolver implements Resolver
{
  // the following are segments of a buffer into which parts of an RMI message
  // are stored
  final static int sessionsegment = 0;
  final static int rexsegment = 1;
  final static int namesegment = 2;
  final static int datasegment = 3;
  /**
   * Filled once in the static block before any stack layer is built from them.
   */
  static int buffertemplate[] = new int[4];
  static int datalessbuffertemplate[] = new int[2];
  /**
   * Per instance, while the layers below it are shared.
   */
  ClientCallLayer clientcalllayer = new ClientCallLayer();
  /**
   * Set in the static block and shared by every resolver's client call layer.
   */
  static SessionLayer seslayer;
  static TrivNameLayer namelayer = new TrivNameLayer();
  static BasicOutputBufferPool obpool;

  public RoseResolver(Binder binder)
  {
    SerialLayer seriallayer = new SerialLayer();
    RefSerializerPool serialpool = new RefSerializerPool(binder);
    RecyclePoolManager rpm_deserialpool = new RecyclePoolManager(2);
    RefDeSerializerPool deserialpool = new RefDeSerializerPool(binder, rpm_deserialpool);
    // Null stands where Rose passes its call layer; the naming layer and output pool are the
    // shared static ones.
    seriallayer.init(datasegment, null, namelayer, obpool, serialpool, deserialpool);
    // Calls go through this resolver's own serial layer but the shared session layer.
    clientcalllayer.init(seriallayer, seslayer);
  }

  static {
      // Runs once at class load, before any constructor, so seslayer, namelayer and obpool are
      // ready when a constructor uses them.
      buffertemplate[0] = 8;
      buffertemplate[1] = 2;
      buffertemplate[2] = 4;
      buffertemplate[3] = 1024;
      datalessbuffertemplate[0] = 8;
      datalessbuffertemplate[1] = 2;
      RexLayer rexlayer = new RexLayer();
      seslayer = new SessionLayer();
      TcpLayer tcplayer = new TcpLayer();
      TimerQueue timerqueue = new TimerQueue();
      RecyclePoolManager rpm_opool = new RecyclePoolManager(15);
      obpool = new BasicOutputBufferPool(rpm_opool, buffertemplate);
      RecyclePoolManager rpm_ipool = new RecyclePoolManager(15);
      BasicInputBufferPool ipool = new BasicInputBufferPool(rpm_ipool, buffertemplate);
      RecyclePoolManager rpm_datalesspool = new RecyclePoolManager(2);
      BasicOutputBufferPool datalesspool = new BasicOutputBufferPool(rpm_datalesspool, datalessbuffertemplate);
      RexSessionPool sespool = new RexSessionPool(rexlayer);
      // The property is checked only once, when the class loads.
      String httpsval = System.getProperty("flexinet.ssl");
      if(httpsval!=null && httpsval.equals("on")) TcpLayer.sslStatus(true);

    tcplayer.init(seslayer, ipool, 0);
    // Wired from the session layer upward as in Rose, but nothing is set above the naming layer.
    seslayer.init(sessionsegment, rexlayer, tcplayer, sespool);
    rexlayer.init(rexsegment, namelayer, seslayer, timerqueue, obpool, datalesspool, datasegment);
    namelayer.init(namesegment, null, rexlayer, obpool);
  }

  public Object resolveName(Name name, Class type)
      throws BadName
  {
    if (name instanceof RoseName)
    {
      Object stub;
      try
      {
        // Any exception, not only ClassNotFoundException, becomes a FlexiNetRuntimeException.
        stub = Stub.stub(type, clientcalllayer, name);
      } catch(Exception ie)
      {
        Debug.trace(this, "Caught exception during stub generation");
        if(Debug.tracing(this))
          {
            Debug.trace(this, "Exception = "+ie);
            ie.printStackTrace();
          };;
        throw new FlexiNetRuntimeException("Stub creation failed"+ie);
      }
      return stub;
    }
    // Names of any other kind are rejected with BadName.
    throw new BadName();
  }

  public Object resolveName(Name name, Class type, FlexiProps props)
      throws BadName
  {
    // Any non-null props yields null rather than a stub.
    if(props == null)
      return resolveName(name, type);
    return null;
  }

  public Name parseName(String fluff)
      throws BadName
  {
    Debug.trace(this, "parse called");
    // Same format as Rose.parseName: part 0 is the address, part 1 the object number.
    Address sname = TcpLayer.parseName(NameUtil.getPartName(fluff, 0));
    int pname = TrivNameLayer.parsePartName(NameUtil.getPartName(fluff, 1));
    RoseName name = new RoseName(sname, pname);
    Debug.trace(this, "return name = "+name);
    return name;
  }
}
