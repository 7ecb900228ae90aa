/*
 * Adds one special case, Externalizable, on top of BasicSerializer. Such an object is written as
 * the case marker, then its class, then whatever its writeExternal emits into this same
 * serializer.
 */
package UK.co.selvovia.flexinet.serialize.sun;

import UK.co.selvovia.flexinet.serialize.engine.BasicSerializer;

import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;

public class SCSerializer extends BasicSerializer {
	// Supplements the special cases of BasicSerializer
	static protected int noSpecialCases() {
		// caseExternalizable equals the base count, so it is the first free number; for example, a
		// base count of 3 gives case 3 and a total of 4.
		return BasicSerializer.noSpecialCases() + 1;
	}

	// The special cases and their values:
	public final static int caseExternalizable = BasicSerializer.noSpecialCases();

	public boolean special(Object obj, Class type) throws IOException, IllegalAccessException {
		// first check for Externalizable
		if (obj instanceof Externalizable) {
			markSpecial(caseExternalizable);
			writeClass(obj.getClass(), type);
			((Externalizable) obj).writeExternal(this);
			return true;
		}
		// False tells the caller that nothing was written here.
		return false;
	}

        public SCSerializer(DataOutput out) {
                super(out);
        }
}
