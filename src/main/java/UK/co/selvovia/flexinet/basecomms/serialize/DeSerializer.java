package UK.co.selvovia.flexinet.basecomms.serialize;

import UK.co.selvovia.flexinet.core.resource.Resource;

import java.io.IOException;
import java.io.ObjectInput;

/**
 * Reads objects from a DataInput, as a Serializer wrote them.
 */

public interface DeSerializer extends ObjectInput, Resource
{
	/** Read an object that was written as an instance of the class c. */
	public Object
	readObject(Class c)
		throws IOException, IllegalAccessException, ClassNotFoundException, InstantiationException;
}
