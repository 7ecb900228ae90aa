package UK.co.selvovia.flexinet.rex.binders.green;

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
import UK.co.selvovia.flexinet.udp.layers.UDPEndpoint;
import UK.co.selvovia.flexinet.udp.layers.UdpLayer;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

/**
 * implementation of the simple green binder
 */

public class Green implements Binder {
static final int sessionsegment = 0;
static final int rexsegment = 1;
static final int namesegment = 2;
static final int datasegment = 3;

static int[] buffertemplate;
static int[] datalessbuffertemplate;

int port;
ClientCallLayer clientcalllayer;
TrivNameLayer namelayer;
Address local_basename;

public  void init(Binder B)
{ init(B,0); }

/**
 * initialize Green.
 * @param binder the binder used by the serializer pools
 * @param name the high level name to initialize on.
 */
public boolean init(Binder binder, Name name)
{ 
	if (name instanceof GreenName) {
		TrivName gname = (GreenName) name;
		if (gname.ref instanceof UDPEndpoint) {
			return init(binder, ((UDPEndpoint) gname.ref).remotePort);
		}
	} 
	return false;
}

private boolean init(Binder binder, int port)
{
	this.port = port;
	ClientCallLayer clientcalllayer = new ClientCallLayer();
	CallLayer calllayer = new CallLayer();
	TrivNameLayer namelayer = new TrivNameLayer();
	SerialLayer seriallayer = new SerialLayer();
	RexLayer rexlayer = new RexLayer();
	SessionLayer seslayer = new SessionLayer();
	UdpLayer udplayer = new UdpLayer();
	TimerQueue timerqueue =  new TimerQueue();
	RecyclePoolManager obpm = new RecyclePoolManager(15);  // BAD_HACK
	BasicOutputBufferPool obpool = new BasicOutputBufferPool(obpm,buffertemplate);
	RecyclePoolManager ibpm = new RecyclePoolManager(15); // BAD_HACK
	BasicInputBufferPool ibpool = new BasicInputBufferPool(ibpm,buffertemplate);
	RecyclePoolManager dblm = new RecyclePoolManager(2); // BAD_HACK
	BasicOutputBufferPool dblpool = new BasicOutputBufferPool(dblm,datalessbuffertemplate);
	RexSessionPool seslpool = new RexSessionPool(rexlayer);
	RefSerializerPool rspool = new RefSerializerPool(binder);
	RecyclePoolManager dsm = new RecyclePoolManager(2);
	RefDeSerializerPool rdspool = new RefDeSerializerPool(binder,dsm);

        if (! udplayer.init(seslayer, ibpool, port))
          return false;

	seslayer.init(sessionsegment,rexlayer,udplayer,seslpool);
	rexlayer.init(rexsegment, namelayer, seslayer,timerqueue,obpool,dblpool,datasegment);
	namelayer.init(namesegment, seriallayer, rexlayer,obpool);
	seriallayer.init(datasegment, calllayer, namelayer, obpool,rspool,rdspool);
	clientcalllayer.init(seriallayer,seslayer);
	calllayer.init();
	this.clientcalllayer = clientcalllayer;
	this.namelayer = namelayer;
	local_basename = udplayer.getAddr();
   return true;
}

/**
 * create an unique name
 * @return the name used to export the data
 * @param exportee the exported data
 * @param exportinterface the interface under which it is to be exported
 */
public Name generateName(Object exportee,Class exportinterface)
{
	int partname;
	partname = namelayer.generatePartName(exportee,exportinterface);
	return new GreenName(local_basename, partname);
}

/**
 * create an unique name
 * @return the name used to export the data
 * @param exportee the exported data
 * @param exportinterface the interface under which it is to be exported
 */
public Name generateName(Object exportee, Class exportinterface, FlexiProps props) 
{
  if (props == null)
    return generateName(exportee, exportinterface);
  else 
    return null;
}


/**
 * create an association between a name of an object and an interface class
 * this should never be called
 * @param exportee the exported data
 * @param exportinterface the interface under which it is to be exported
 * @param name the name
 * @exception UK.co.selvovia.flexinet.core.naming.BadName the name is badly formatted.
 */
public void associateName(Object exportee,Class exportinterface,Name name) throws BadName
{ 
	Debug.bug("Green.associateName should never be called");
	throw new BadName(); 
}

/**
 * create an association between a name of an object and an interface class
 *
 */
public boolean grantName(Object exportee, Class exportinterface, Name nameline)
{
	if(nameline instanceof GreenName)
	{
		TrivName name = (GreenName) nameline;
		if(!local_basename.equals(name.ref)) // wrong refafier
			return false;
		return namelayer.grantName(exportee, exportinterface,name.id);
	}
	else // bad name
		return false;
}


/**
 * obliterate all associations for an object
 * @param exportee the object in question
 * @param exportinterface the interface class in question
 */
public void dropNames(Object exportee,Class exportinterface)
{ namelayer.dropNames(exportee, exportinterface); }

/**
 * resolve a name and create a stub
 * @return a Stub object
 * @param nameline the name in question
 * @param stubclass the stub class needed
 */
public Object resolveName(Name nameline,Class stubclass) throws BadName
{
	Object result = null;
	if (nameline instanceof GreenName) {
		try {
			result = Stub.stub(stubclass,clientcalllayer,nameline);
		}
		catch(ClassNotFoundException e)
		{
			Debug.trace(this,"Caught exception during stub generation");
			if(Debug.tracing(this)) {
				Debug.trace(this,new StringBuffer("Exception = ").append(e).toString());
				e.printStackTrace();
			}
			throw new FlexiNetRuntimeException(new StringBuffer("Stub creation failed").append(e).toString());
		}
	} else // bad name
		throw new BadName();
	return result;
}

public Object resolveName(Name nameline,Class stubclass, FlexiProps props) 
  throws BadName
{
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
	String basename = NameUtil.getPartName(thename,0);
	Address base = UdpLayer.parseName(basename);
	String namename = NameUtil.getPartName(thename,1);
	int name = TrivNameLayer.parsePartName(namename);
	TrivName result = new GreenName(base,name);
	Debug.trace(this,new StringBuffer("return name = ").append(result).toString());
	return result;
}

/**
 * convert an internal name into a stioingized name
 * @return the external namform
 * @param thename the internal name
 * @exception UK.co.selvovia.flexinet.core.naming.BadName the name is badly formatted.
 */
public String stringifyName(Name thename) throws BadName
{ 
	if (thename instanceof GreenName) {
		TrivName tname = (GreenName) thename;
		StringBuffer sb = new StringBuffer("(").append(UdpLayer.stringifyName(tname.ref)).append(")(");
		sb.append(TrivNameLayer.stringifyPartName(tname.id)).append(")");
		return sb.toString();
	} else // wrong name
		throw new BadName();
}

public Green(){
        buffertemplate = new int[4];
        buffertemplate[Green.sessionsegment] = 8;
	buffertemplate[Green.rexsegment] = 2;
	buffertemplate[Green.namesegment] = 4;
	buffertemplate[Green.datasegment] = 1024;

	datalessbuffertemplate = new int[2];
        datalessbuffertemplate[Green.sessionsegment] = 8;
	datalessbuffertemplate[Green.rexsegment] = 2;
	}
}
