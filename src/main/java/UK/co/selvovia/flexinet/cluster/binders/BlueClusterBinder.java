package UK.co.selvovia.flexinet.cluster.binders;

import UK.co.selvovia.flexinet.basecomms.binders.bicache.BiCache;
import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivName;
import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivNameLayer;
import UK.co.selvovia.flexinet.cluster.CapsuleBinder;
import UK.co.selvovia.flexinet.cluster.ClusterManager;
import UK.co.selvovia.flexinet.cluster.comms.NameMap;
import UK.co.selvovia.flexinet.cluster.layers.EncapsulateLayer;
import UK.co.selvovia.flexinet.cluster.layers.LocateLayer;
import UK.co.selvovia.flexinet.cluster.naming.MobileClusterName;
import UK.co.selvovia.flexinet.cluster.naming.MobileName;
import UK.co.selvovia.flexinet.cluster.naming.MobileNamer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.core.call.SessionPool;
import UK.co.selvovia.flexinet.core.layers.CallLayer;
import UK.co.selvovia.flexinet.core.layers.ClientCallLayer;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.NameUtil;
import UK.co.selvovia.flexinet.core.naming.PartNameHandler;
import UK.co.selvovia.flexinet.serialize.layers.SerialLayer;
import UK.co.selvovia.flexinet.serialize.ref.RefDeSerializerPool;
import UK.co.selvovia.flexinet.serialize.ref.RefSerializerPool;
import UK.co.selvovia.flexinet.serialize.stub.StubSerializerPool;
import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 * The "blue" binder of one cluster, over its capsule's transport. It names
 * the cluster's interfaces by an id under the cluster's address: a
 * MobileName when a mobile namer is set, else a TrivName. Id 0 is the
 * cluster's manager and id 1 its Cluster interface.
 *
 * Server path: capsule mux, EncapsulateLayer (the cluster's thread group
 * and lock), TrivNameLayer, SerialLayer, CallLayer.
 * Client path: LocateLayer, ClientCallLayer, SerialLayer, TrivNameLayer,
 * then the capsule mux.
 */
public class BlueClusterBinder implements Binder, NameMap
{
	final static int ifacenamesegment = 3;
	final static int datasegment = 4;

	/** the sizes of the header segments: session, rex, cluster, interface */
	public static int[] getBufferTemplate()
	{
		return new int[] { 8, 2, 16, 4 };
	}

	private CapsuleBinder base;
	private Address baseAddr;
	private MobileNamer namer;
	private TrivNameLayer namelayer;
	private EncapsulateLayer encapsulatelayer;
	private CallDown clienttop;
	private CallDown valuetop;

	/**
	 * @param top the cluster's binder, used by the serializers
	 * @param base the capsule's transport
	 * @param manager the cluster whose calls are encapsulated
	 */
	public BlueClusterBinder(BiCache top, CapsuleBinder base, ClusterManager manager)
	{
		this.base = base;

		namelayer = new TrivNameLayer();
		SerialLayer seriallayer = new SerialLayer();
		SerialLayer valuelayer = new SerialLayer();
		CallLayer calllayer = new CallLayer();
		encapsulatelayer = new EncapsulateLayer();

		namelayer.init(ifacenamesegment, seriallayer, base.getCallDown(), base.getOutputBufferPool());
		seriallayer.init(datasegment, calllayer, namelayer, base.getOutputBufferPool(),
			new RefSerializerPool(top), new RefDeSerializerPool(top));
		valuelayer.init(datasegment, null, namelayer, base.getOutputBufferPool(),
			new StubSerializerPool(), new RefDeSerializerPool(top));
		calllayer.init();
		encapsulatelayer.init(namelayer, manager);

		clienttop = clientTop(seriallayer);
		valuetop = clientTop(valuelayer);
	}

	/** LocateLayer over a ClientCallLayer over the given serial layer */
	private CallDown clientTop(SerialLayer seriallayer)
	{
		ClientCallLayer clientcalllayer = new ClientCallLayer();
		clientcalllayer.init(seriallayer, (SessionPool) base.getSessionManager());
		LocateLayer locatelayer = new LocateLayer();
		locatelayer.init(clientcalllayer);
		return locatelayer;
	}

	/** the cluster's entry point, to be registered at its address */
	public CallUp getCallUp()
	{
		return encapsulatelayer;
	}

	public void setBaseAddr(Address a)
	{
		baseAddr = a;
	}

	public void setMobileNamer(MobileNamer n)
	{
		namer = n;
	}

	// NameMap

	public int nameToId(Name n)
	{
		if (n instanceof MobileName)
			return ((MobileName) n).ifaceid;
		return ((TrivName) n).id;
	}

	public Name idToName(int id)
	{
		if (namer != null)
			return new MobileName(namer, baseAddr, id);
		return new TrivName(baseAddr, id);
	}

	/** every id is placed by this binder, so no handler is ever asked */
	public void setPartNameHandler(PartNameHandler h)
	{
	}

	public void destroy()
	{
		base.dropObject(baseAddr);
	}

	/** tell the namer the cluster now lives at name, then give up the address here */
	public boolean redirectToCluster(Name name)
	{
		if (namer == null || !namer.remapName(baseAddr, (MobileClusterName) name))
			return false;
		base.dropObject(baseAddr);
		return true;
	}

	public Name getClusterName()
	{
		if (namer != null)
			return new MobileClusterName(namer, baseAddr);
		return baseAddr;
	}

	// Binder

	public Name generateName(Object o, Class c)
	{
		int id = namelayer.generatePartName(o, c);
		Debug.trace(this, "generateName " + o + " id " + id);
		return idToName(id);
	}

	public Name generateName(Object o, Class c, FlexiProps qos)
	{
		if (qos == null)
			return generateName(o, c);
		return null;
	}

	/** c may be null: the object is then named without an interface */
	public boolean grantName(Object o, Class c, Name n)
	{
		if (!(n instanceof MobileName || n instanceof TrivName))
			return false;
		return namelayer.grantName(o, c, nameToId(n));
	}

	public void associateName(Object o, Class c, Name n) throws BadName
	{
		throw new BadName();
	}

	public void dropNames(Object o, Class c)
	{
		namelayer.dropNames(o, c);
	}

	public Object resolveName(Name n, Class c) throws BadName
	{
		return stub(c, clienttop, n);
	}

	/** only "serialize.interfacesAsObjects" is offered: local objects go by value */
	public Object resolveName(Name n, Class c, FlexiProps props) throws BadName
	{
		if (props == null)
			return resolveName(n, c);
		if (Boolean.TRUE.equals(props.getProperty("serialize.interfacesAsObjects")))
			return stub(c, valuetop, n);
		return null;
	}

	private Object stub(Class c, CallDown body, Name n) throws BadName
	{
		if (!(n instanceof MobileName || n instanceof TrivName))
			throw new BadName();
		try {
			return Stub.stub(c, body, n);
		} catch (ClassNotFoundException e) {
			Debug.trace(this, "Caught exception during stub generation", e);
			throw new FlexiNetRuntimeException("Stub creation failed" + e);
		}
	}

	/** ((udp)(gid))(id), as written by stringifyName */
	public Name parseName(String s) throws BadName
	{
		return new TrivName(base.parseClusterName(NameUtil.getPartName(s, 0)),
			TrivNameLayer.parsePartName(NameUtil.getPartName(s, 1)));
	}

	/** ((udp)(gid))(id) for a TrivName; other names have no text form */
	public String stringifyName(Name n) throws BadName
	{
		if (!(n instanceof TrivName))
			throw new BadName();
		TrivName t = (TrivName) n;
		return "(" + base.stringifyName(t.ref) + ")(" + TrivNameLayer.stringifyPartName(t.id) + ")";
	}
}
