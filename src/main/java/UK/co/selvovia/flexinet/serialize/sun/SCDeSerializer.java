package UK.co.selvovia.flexinet.serialize.sun;

import UK.co.selvovia.flexinet.serialize.engine.BasicDeSerializer;

import java.io.DataInput;
import java.io.Externalizable;
import java.io.IOException;

public class SCDeSerializer extends BasicDeSerializer {
	static protected int noSpecialCases() {
		return BasicDeSerializer.noSpecialCases() + 1;
	}

	// the special cases (see BasicSerializer), also known to corresponding
	// serializer (at sending end)
	// new ones are allocated here starting after the basic ones.
	// also look at SCSerializer

	protected Object special(Class type, int which)
		throws IOException, IllegalAccessException,
			ClassNotFoundException, InstantiationException {
		// first check for the Externalizable case, otherwise defer to the basic ones
		if (which == SCSerializer.caseExternalizable) {
			Class cls = readClass(type);
			if (!Externalizable.class.isAssignableFrom(cls)
				|| (type != null && !type.isAssignableFrom(cls)))
				throw new IOException("Class " + cls.getName()
					+ " is not an Externalizable of the expected type");
			Object result = cls.newInstance();
			((Externalizable) result).readExternal(this);
			return result;
		}
		return super.special(type, which);
	}

	public SCDeSerializer(DataInput in) {
		super(in);
	}
}
