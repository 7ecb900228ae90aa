package UK.co.selvovia.flexinet.mobility.binders;

import UK.co.selvovia.flexinet.basecomms.binders.bicache.BiCache;
import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivName;
import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivNameLayer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.core.layers.CallLayer;
import UK.co.selvovia.flexinet.core.layers.ClientCallLayer;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.NameUtil;
import UK.co.selvovia.flexinet.mobility.comms.DarkBlue;
import UK.co.selvovia.flexinet.mobility.layers.LocateLayer;
import UK.co.selvovia.flexinet.mobility.naming.MobileName;
import UK.co.selvovia.flexinet.mobility.naming.MobileNamer;
import UK.co.selvovia.flexinet.serialize.layers.SerialLayer;
import UK.co.selvovia.flexinet.serialize.ref.RefDeSerializerPool;
import UK.co.selvovia.flexinet.serialize.ref.RefSerializerPool;
import UK.co.selvovia.flexinet.serialize.stub.StubSerializerPool;
import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 * The "blue" binder of one cluster. It names the cluster's interfaces by an
 * interface id under the cluster's DarkBlue address (a MobileName once the
 * cluster has a mobile namer, else a plain TrivName) and makes stubs that
 * follow moved clusters.
 *
 * Server path: DarkBlue mux, EncapsulateLayer, the comms callup, then here:
 * TrivNameLayer, SerialLayer, CallLayer.
 * Client path: LocateLayer, ClientCallLayer, SerialLayer, TrivNameLayer,
 * then the DarkBlue mux.
 */
public class LightBlue implements Binder, CallUp
{
	private Address baseaddr;
	private MobileNamer namer;
	private TrivNameLayer namelayer;
	/** top of the client stack */
	private CallDown clienttop;
	/** top of the client stack that sends local objects by value */
	private CallDown valuetop;

	/**
	 * @param top the cluster's binder, used by the serializers
	 * @param darkblue the place's comms stack
	 * @param baseaddr the cluster's address in darkblue
	 * @param isMobile whether the cluster is a MobileObject; names do not
	 *  depend on it, only on whether a namer is set
	 */
	public LightBlue(BiCache top, DarkBlue darkblue, Address baseaddr, boolean isMobile)
	{
		this.baseaddr = baseaddr;

		namelayer = new TrivNameLayer();
		SerialLayer seriallayer = new SerialLayer();
		CallLayer calllayer = new CallLayer();
		SerialLayer valuelayer = new SerialLayer();

		namelayer.init(DarkBlue.ifacenamesegment, seriallayer,
			darkblue.getClientTop(), darkblue.getOutputBufferPool());
		seriallayer.init(DarkBlue.datasegment, calllayer, namelayer,
			darkblue.getOutputBufferPool(),
			new RefSerializerPool(top), new RefDeSerializerPool(top));
		valuelayer.init(DarkBlue.datasegment, null, namelayer,
			darkblue.getOutputBufferPool(),
			new StubSerializerPool(), new RefDeSerializerPool(top));
		calllayer.init();

		clienttop = clientTop(darkblue, seriallayer);
		valuetop = clientTop(darkblue, valuelayer);
	}

	/** LocateLayer over a ClientCallLayer over the given serial layer */
	static CallDown clientTop(DarkBlue darkblue, SerialLayer seriallayer)
	{
		ClientCallLayer clientcalllayer = new ClientCallLayer();
		clientcalllayer.init(seriallayer, darkblue.getSessionLayer());
		LocateLayer locatelayer = new LocateLayer();
		locatelayer.init(clientcalllayer);
		return locatelayer;
	}

	/** a stub for name on body */
	static Object stub(Class c, CallDown body, Name name) throws BadName
	{
		if (!(name instanceof TrivName || name instanceof MobileName))
			throw new BadName();
		try {
			return Stub.stub(c, body, name);
		} catch (ClassNotFoundException e) {
			Debug.trace(LightBlue.class, "Caught exception during stub generation", e);
			throw new FlexiNetRuntimeException("Stub creation failed" + e);
		}
	}

	/** parse the text form written by stringifyName: ((udp)(gid))(id) */
	static Name parse(String s) throws BadName
	{
		Address base = DarkBlue.parseName(NameUtil.getPartName(s, 0));
		return new TrivName(base, TrivNameLayer.parsePartName(NameUtil.getPartName(s, 1)));
	}

	public void setMobileNamer(MobileNamer n)
	{
		namer = n;
	}

	public MobileNamer getMobileNamer()
	{
		return namer;
	}

	/** a call that has reached this cluster */
	public void callup(CallData d) throws BadCallException
	{
		namelayer.callup(d);
	}

	public Name generateName(Object o, Class c)
	{
		int id = namelayer.generatePartName(o, c);
		Debug.trace(this, "generateName " + o + " id " + id);
		if (namer != null)
			return new MobileName(namer, baseaddr, id);
		return new TrivName(baseaddr, id);
	}

	public Name generateName(Object o, Class c, FlexiProps qos)
	{
		if (qos == null)
			return generateName(o, c);
		return null;
	}

	/** grant the interface id of a MobileName or TrivName, as after a move */
	public boolean grantName(Object o, Class c, Name n)
	{
		if (n instanceof MobileName)
			return namelayer.grantName(o, c, ((MobileName) n).ifaceid);
		if (n instanceof TrivName)
			return namelayer.grantName(o, c, ((TrivName) n).id);
		return false;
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

	public Name parseName(String s) throws BadName
	{
		return parse(s);
	}

	/** ((udp)(gid))(id) for a TrivName; other names have no text form */
	public String stringifyName(Name n) throws BadName
	{
		if (!(n instanceof TrivName))
			throw new BadName();
		TrivName t = (TrivName) n;
		return "(" + DarkBlue.stringifyName(t.ref) + ")(" + TrivNameLayer.stringifyPartName(t.id) + ")";
	}
}
