/*
 * Turns green names into stubs. Each stub's calls go down this resolver's own ClientCallLayer and
 * SerialLayer, then through the shared name, rex, session and udp layers of a
 * GreenCapsuleResolver. The serializers are given top, so references in arguments and results go
 * through the cluster's binder.
 */
package UK.co.selvovia.flexinet.cluster.binders;

import UK.co.selvovia.flexinet.basecomms.binders.bicache.BiCache;
import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivNameLayer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.call.SessionPool;
import UK.co.selvovia.flexinet.core.layers.ClientCallLayer;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.NameUtil;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.rex.binders.green.GreenName;
import UK.co.selvovia.flexinet.serialize.layers.SerialLayer;
import UK.co.selvovia.flexinet.serialize.ref.RefDeSerializerPool;
import UK.co.selvovia.flexinet.serialize.ref.RefSerializerPool;
import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.udp.layers.UdpLayer;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 * The green resolver of one cluster, over its capsule's green stack.
 */
public class GreenClusterResolver implements Resolver
{
	/** the sizes of the header segments: session, rex, name */
	public static int[] getBufferTemplate()
	{
		// Session 8, rex 2 and name 4 bytes; GreenCapsuleResolver appends the data segment after
		// them as index 3.
		return new int[] { 8, 2, 4 };
	}

	private ClientCallLayer clientcalllayer;

	/**
	 * @param top the cluster's binder, used by the serializers
	 */
	public GreenClusterResolver(BiCache top, GreenCapsuleResolver base)
	{
		clientcalllayer = new ClientCallLayer();
		SerialLayer seriallayer = new SerialLayer();
		// Writes into the data segment and sends through the capsule's name layer, with no upper
		// layer given.
		seriallayer.init(GreenCapsuleResolver.datasegment, null, base.getCallDown(),
			base.getOutputBufferPool(), new RefSerializerPool(top), new RefDeSerializerPool(top));
		clientcalllayer.init(seriallayer, (SessionPool) base.getSessionManager());
	}

	public Object resolveName(Name n, Class c) throws BadName
	{
		// Only a GreenName is accepted; a missing stub class becomes an unchecked
		// FlexiNetRuntimeException.
		if (!(n instanceof GreenName))
			throw new BadName();
		try {
			return Stub.stub(c, clientcalllayer, n);
		} catch (ClassNotFoundException e) {
			Debug.trace(this, "Caught exception during stub generation", e);
			throw new FlexiNetRuntimeException("Stub creation failed" + e);
		}
	}

	public Object resolveName(Name n, Class c, FlexiProps props) throws BadName
	{
		if (props == null)
			return resolveName(n, c);
		// Any non-null props yields null, so no properties are supported.
		return null;
	}

	/** (host:port)(id), as written by Green */
	public Name parseName(String s) throws BadName
	{
		// Part 0 is parsed as the udp address and part 1 as the numeric id.
		return new GreenName(UdpLayer.parseName(NameUtil.getPartName(s, 0)),
			TrivNameLayer.parsePartName(NameUtil.getPartName(s, 1)));
	}
}
