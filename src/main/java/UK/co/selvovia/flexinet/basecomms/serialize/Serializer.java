package UK.co.selvovia.flexinet.basecomms.serialize;

import UK.co.selvovia.flexinet.core.resource.Resource;

import java.io.IOException;
import java.io.ObjectOutput;

/**
 * Writes objects to a DataOutput; the type it is written as may be given.
 */

public interface Serializer extends ObjectOutput, Resource
{
	/** Write o as an instance of the declared class. */
	public void
	writeObject(Object o, Class declared)
		throws IOException, IllegalAccessException;
	
	public void
	writeClass(Class c)
		throws IOException;
}
