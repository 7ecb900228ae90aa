/*
 * Writes proxy objects as their names instead of their contents. A Tagged wrapper whose iface is a
 * proxy is written as its class name followed by the proxy's name. Anything else goes to
 * SCSerializer's Externalizable handling. special returns true once it has written the object, so
 * the caller must not serialize it again.
 */
package UK.co.selvovia.flexinet.serialize.stub;

import UK.co.selvovia.flexinet.basecomms.ProxyObject;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.serialize.ref.RefSerializer;
import UK.co.selvovia.flexinet.serialize.sun.SCSerializer;

import java.io.DataOutput;
import java.io.IOException;

public class StubSerializer extends SCSerializer {
	// the special cases and their values are those of RefSerializer
	static protected int noSpecialCases() {
		return RefSerializer.noSpecialCases();
	}

	public final static int caseProxy = RefSerializer.caseIface;
	public final static int caseTagged = RefSerializer.caseTagged;

	public boolean special(Object obj, Class cls)
		throws IOException, IllegalAccessException {
		Name name;
		// A Tagged whose iface is not a proxy falls through to the plain proxy check and then to
		// the superclass.
		if (cls == Tagged.TYPE) {
			Tagged tagd = (Tagged) obj;
			Object iface = tagd.iface;
			if (iface instanceof ProxyObject) {
				name = ((ProxyObject) iface).getName(tagd.cls());
				Debug.trace(this, "Tagged named as "+name);
				markSpecial(caseTagged);
				// Write order is case marker, class name string, the name's class, then the name's
				// fields; the reading end must consume them in this order.
				writeUTF(tagd.classname);
				writeClass(name.getClass());
				writePartObject(name, name.getClass());
				return true;
			}
		}
		if (obj instanceof ProxyObject) {
			// The name is looked up for the declared class cls, not for obj's runtime class.
			name = ((ProxyObject) obj).getName(cls);
			markSpecial(caseProxy);
			writeClass(name.getClass());
			writePartObject(name, name.getClass());
			return true;
		}
		return super.special(obj, cls);
	}

	public StubSerializer(DataOutput out) {
		super(out);
	}
}
