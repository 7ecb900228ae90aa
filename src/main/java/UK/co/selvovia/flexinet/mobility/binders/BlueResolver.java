/*
 * Resolves blue names for code running outside a place by building one client call stack over a
 * DarkBlue comms stack shared by every instance. resolveName turns a name into a stub that sends
 * calls down that stack, and parseName reads the text form LightBlue writes.
 */
package UK.co.selvovia.flexinet.mobility.binders;

import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivNameLayer;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.mobility.comms.DarkBlue;
import UK.co.selvovia.flexinet.serialize.layers.SerialLayer;
import UK.co.selvovia.flexinet.serialize.ref.RefDeSerializerPool;
import UK.co.selvovia.flexinet.serialize.ref.RefSerializerPool;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 * Resolver for "blue" names outside a place: the client half of LightBlue.
 */
public class BlueResolver implements Resolver
{
	/** the lower layers are shared by all resolvers */
	static DarkBlue darkblue;

	/**
	 * Runs once when the class loads, so the DarkBlue exists and is initialised before any
	 * constructor uses it.
	 */
	static
	{
		darkblue = new DarkBlue();
		darkblue.init();
	}

	private CallDown clienttop;

	/**
	 * @param top the binder used by the serializers
	 */
	public BlueResolver(Binder top)
	{
		TrivNameLayer namelayer = new TrivNameLayer();
		SerialLayer seriallayer = new SerialLayer();

		// No upper layer is given to either layer, as this resolver only sends calls and has
		// nothing above to deliver incoming ones to.
		namelayer.init(DarkBlue.ifacenamesegment, null,
			darkblue.getClientTop(), darkblue.getOutputBufferPool());
		seriallayer.init(DarkBlue.datasegment, null, namelayer,
			darkblue.getOutputBufferPool(),
			new RefSerializerPool(top), new RefDeSerializerPool(top));
		// Builds the same LocateLayer over ClientCallLayer stack that LightBlue builds for its own
		// clients.
		clienttop = LightBlue.clientTop(darkblue, seriallayer);
	}

	public Object resolveName(Name n, Class c) throws BadName
	{
		return LightBlue.stub(c, clienttop, n);
	}

	public Object resolveName(Name n, Class c, FlexiProps props) throws BadName
	{
		// Only the no-properties case is served; any property set gives null instead of a stub.
		if (props == null)
			return resolveName(n, c);
		return null;
	}

	public Name parseName(String s) throws BadName
	{
		return LightBlue.parse(s);
	}
}
