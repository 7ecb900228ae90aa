package UK.co.selvovia.flexinet.trivtrader.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.serialize.ref.RefSerializer;
import UK.co.selvovia.flexinet.serialize.sun.SCDeSerializer;
import UK.co.selvovia.flexinet.trivtrader.binders.FakeResolver;

import java.io.DataInput;
import java.io.IOException;

/**
 * This class converts Name references into stubs and Tagged names into
 * Tagged objects holding stubs, resolving them through a FakeResolver.
 * The method init is included so that the object can be recycled.<P>
 */

public class TrRefDeSerializer extends SCDeSerializer
{
    //resolver used to turn names into stubs
    FakeResolver fake;

    /**
     * @see RefSerializer#noSpecialCases
     */
    protected static int noSpecialCases()
    {
	return RefSerializer.noSpecialCases();
    }


    /**
     * Handles the Tagged and interface special cases by resolving the Name
     * read from the input; other cases are passed to the superclass.
     * @see RefSerializer#special
     */
    protected Object special(Class iface, int id)
	throws IOException, IllegalAccessException, ClassNotFoundException, InstantiationException
    {

	// The Tagged case is read as a UTF class name followed by the Name. The order must match what
	// the writer emitted.
	if (id == RefSerializer.caseTagged)
	{
	    String classname = readUTF();
	    Object o = readPartObject(readClass(),null);
	    Name name = (Name)o;
	    Tagged tagged = new Tagged();
	    tagged.classname = classname;
	    Debug.trace(this,"Tagged name is "+name);
	    Debug.trace(this,"convert Tagged to stub for "+classname);
	    try
	    {
		// The flag is false, so iface holds a FakeStub rather than a stub of tagged.cls().
		tagged.iface=(Object)fake.resolveFakeName(name,tagged.cls(),false);
	    }
	    catch (BadName e)
	    {
		// A resolve failure is surfaced as one of the checked exceptions this method declares.
		throw new InstantiationException("Failed to resolve Tagged Name");
	    }

	    return tagged;
	}

	//otherwise handle an interface reference
	else if (id == RefSerializer.caseIface)
	{
	    
	    // An interface reference resolves with the flag true, giving a real Stub for iface.
	    Object o = readPartObject(readClass(iface),null);

	    Debug.trace(this,"convert name to stub");

	    try
	    {
		//resolve as a real stub for the interface
		Object ref = (Object)fake.resolveFakeName((Name)o, iface,true);
		return ref;
	    }
	    catch (BadName e)
	    {
		throw new InstantiationException("Failed to resolve Name");
	    }
	}

	else
	    return super.special(iface,id);
    }

    /**
     * Creates a deserializer reading from the given input.
     */
    public TrRefDeSerializer(DataInput in, FakeResolver f)
    {
	super(in);
	fake = f;
    }

    /**
     * Initializes part of the deserializer ready for recycling.
     * @see SCDeSerializer
     */
    public void init(DataInput in, FakeResolver f)
    {
	// The new input and resolver replace the old ones, so a pooled instance reads only from src.
	super.init(in);
	fake = f;
    }
}
