/*
 * Resolves Green-style names into client stubs and exports nothing. Two static blocks build one
 * UDP, session, rex and name layer stack that every instance shares. Each constructor adds its own
 * serial and client call layers tied to the given binder, so stubs from different resolvers send
 * through the same lower layers. parseName turns a two-part string into a GreenName, and
 * resolveName passes a GreenName to Stub.stub with this resolver's client call layer.
 */
package UK.co.selvovia.flexinet.rex.binders.green;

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
import UK.co.selvovia.flexinet.udp.layers.UdpLayer;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

/**
 * Resolver for Green name style.  This resolver can resolve names 
 * of the GreenName type and generate stubs for these names.
 */
public class GreenResolver implements Resolver {

/**
 * Segment indices: each is passed to the matching layer's init and also indexes the buffer
 * templates below.
 */
static final int sessionsegment = 0;
static final int rexsegment = 1;
static final int namesegment = 2;
static final int datasegment = 3;

static int[] buffertemplate;
static int[] datalessbuffertemplate;

static {
	// This block must stay above the stack-building block, because Java runs static initializers
	// in textual order and the pools read these templates.
	buffertemplate = new int[4];
        buffertemplate[sessionsegment] = 8;
	buffertemplate[rexsegment] = 2;
	buffertemplate[namesegment] = 4;
	buffertemplate[datasegment] = 1024;

	// The dataless template holds only the session and rex entries, so buffers from dblpool have
	// no name or data segment.
	datalessbuffertemplate = new int[2];
        datalessbuffertemplate[sessionsegment] = 8;
	datalessbuffertemplate[rexsegment] = 2;
}

ClientCallLayer clientcalllayer;

/**
 * These are static, so all resolvers share one session layer, name layer and output buffer pool.
 */
static SessionLayer seslayer;
static TrivNameLayer namelayer;
static BasicOutputBufferPool obpool;

// the lower layers are shared by all resolvers
static {
	namelayer = new TrivNameLayer();
	RexLayer rexlayer = new RexLayer();
	seslayer = new SessionLayer();
	UdpLayer udplayer = new UdpLayer();
	TimerQueue timerqueue =  new TimerQueue();
	RecyclePoolManager obpm = new RecyclePoolManager(15);  // BAD_HACK
	obpool = new BasicOutputBufferPool(obpm,buffertemplate);
	RecyclePoolManager ibpm = new RecyclePoolManager(15); // BAD_HACK
	BasicInputBufferPool ibpool = new BasicInputBufferPool(ibpm,buffertemplate);
	RecyclePoolManager dblm = new RecyclePoolManager(2); // BAD_HACK
	BasicOutputBufferPool dblpool = new BasicOutputBufferPool(dblm,datalessbuffertemplate);
	RexSessionPool seslpool = new RexSessionPool(rexlayer);

	// The stack is wired bottom-up: UDP hands input to the session layer, which passes it to rex
	// and then to the name layer.
	udplayer.init(seslayer,ibpool,0);
	seslayer.init(sessionsegment,rexlayer,udplayer,seslpool);
	rexlayer.init(rexsegment, namelayer, seslayer,timerqueue,obpool,dblpool,datasegment);
	// The name layer is given null as its upper layer; each resolver's serial layer links down to
	// it in the constructor instead.
	namelayer.init(namesegment, null, rexlayer,obpool);
}


/**
 * @param binder Name binder
 */
public GreenResolver(Binder binder){
	// Per-instance part: the serializer and deserializer pools are built from this binder, so each
	// resolver marshals with its own binder.
	clientcalllayer = new ClientCallLayer();
	SerialLayer seriallayer = new SerialLayer();
	RefSerializerPool rspool = new RefSerializerPool(binder);
	RecyclePoolManager dsm = new RecyclePoolManager(2);
	RefDeSerializerPool rdspool = new RefDeSerializerPool(binder,dsm);

	// The serial layer gets null where Green passes a CallLayer, so only clientcalllayer sits on
	// top of this stack.
	seriallayer.init(datasegment,null,namelayer, obpool,rspool,rdspool);
	clientcalllayer.init(seriallayer,seslayer);
}

/**
 * resolve a name and create a stub
 * @return a Stub object
 * @param nameline the name in question
 * @param stubclass the stub class needed
 */
public Object resolveName(Name nameline,Class stubclass) throws BadName
{
	Object result;

	// A Name of any other type is rejected with BadName before any stub is generated.
	if (nameline instanceof GreenName) {
		try {
			result = Stub.stub(stubclass,clientcalllayer,nameline);
		}
		catch(Exception e)
		{
			// Every Exception is caught, not only ClassNotFoundException, and rethrown as an
			// unchecked FlexiNetRuntimeException; the stack trace prints only while tracing is on
			// for this object.
			Debug.trace(this,"Caught exception during stub generation");
			if(Debug.tracing(this)) {
				Debug.trace(this,new StringBuffer("Exception = ").append(e).toString());
				e.printStackTrace();
			}
			throw new FlexiNetRuntimeException(new StringBuffer("Stub creation failed").append(e).toString());
		}
	} else // names of this type not allowed here
		throw new BadName();
	return result;
}


public Object resolveName(Name nameline,Class stubclass,
                          FlexiProps props) throws BadName
{
  // A non-null props returns null instead of a stub; only a null props delegates to the
  // two-argument form.
  if (props == null)
    return resolveName(nameline, stubclass);
  else 
    return null;
}  

/**
 * parse a string into a proper name
 * @return a name
 * @param thename the string to be parsed
 */
public Name parseName(String thename) throws BadName
{
	Debug.trace(this,"parse called");
	// Part 0 of the string becomes the UDP Address and part 1 becomes the int id, and together
	// they form the GreenName.
	String basename = NameUtil.getPartName(thename,0);
	Address base = UdpLayer.parseName(basename);
	String namename = NameUtil.getPartName(thename,1);
	int name = TrivNameLayer.parsePartName(namename);
	GreenName result = new GreenName(base,name);
	Debug.trace(this,new StringBuffer("return name = ").append(result).toString());
	return result;
}

}
