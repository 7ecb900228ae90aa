package UK.co.selvovia.flexinet.mobility.binders;

import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer;
import UK.co.selvovia.flexinet.basecomms.serialize.Serializer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.mobility.Cluster;
import UK.co.selvovia.flexinet.mobility.comms.Encapsulate;
import UK.co.selvovia.flexinet.serialize.ref.RefDeSerializer;
import UK.co.selvovia.flexinet.serialize.ref.RefSerializer;
import UK.co.selvovia.flexinet.serialize.stub.StubSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls from a place into one of its clusters, in the same JVM. Arguments
 * declared as an interface or Tagged, and the result, are copied as on the
 * wire: written with the names of the side they come from and read back
 * with the other side's binder, so references are re-bound. Other
 * arguments (such as a moving Cluster and its ExportEntry[]) are handed in
 * as they are. The call runs encapsulated in the cluster (its thread group
 * and lock).
 */
public class Purple
{
	private Binder placeBinder;
	private Binder clusterBinder;
	private boolean asObjects;

	/**
	 * @param asObjects if true, local objects behind interfaces are copied
	 *  too, as with "serialize.interfacesAsObjects"
	 */
	public Purple(Binder placeBinder, Binder clusterBinder, boolean asObjects)
	{
		this.placeBinder = placeBinder;
		this.clusterBinder = clusterBinder;
		this.asObjects = asObjects;
	}

	/**
	 * Runs m on target with args (null for none). What m throws is
	 * returned as the result.
	 * @exception BadCallException the call could not be made
	 */
	public Object call(Cluster target, Method m, Object[] args) throws BadCallException
	{
		Class[] types = m.getParameterTypes();
		Object[] inargs = new Object[types.length];
		for (int i = 0; i < types.length; i++)
		{
			inargs[i] = args[i];
			if (types[i].isInterface() || types[i] == Tagged.TYPE)
				inargs[i] = copy(args[i], types[i], placeBinder, clusterBinder);
		}

		Object result;
		try {
			result = Encapsulate.invoke(target, target, m, inargs);
		} catch (InvocationTargetException e) {
			return e.getTargetException();
		} catch (Exception e) {
			Debug.trace(this, "call of " + m + " failed", e);
			throw new BadCallException(e.toString());
		}
		if (result == null)
			return null;
		return copy(result, m.getReturnType(), clusterBinder, placeBinder);
	}

	/** value, as seen through type, written with from's names and read with to */
	private Object copy(Object value, Class type, Binder from, Binder to)
		throws BadCallException
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			Serializer out = asObjects ? (Serializer) new StubSerializer(data)
				: new RefSerializer(from, data);
			out.writeObject(value, type);
			DeSerializer in = new RefDeSerializer(
				new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), to);
			return in.readObject(type);
		} catch (Exception e) {
			Debug.trace(this, "copy failed", e);
			throw new BadCallException(e.toString());
		}
	}
}
