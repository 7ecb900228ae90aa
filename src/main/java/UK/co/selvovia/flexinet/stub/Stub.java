package UK.co.selvovia.flexinet.stub;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.stub.generator.StubCreator;
import UK.co.selvovia.flexinet.util.classes.ClassRepository;

/**
 * Makes stubs. A stub class written by StubWriter is used when it can be
 * found, otherwise one is generated for the interface.
 */

public class Stub
{
	/**
	 * A stub for iface whose calls go down to body, addressed to name.
	 * The interface must be public.
	 */
	public static Object
	stub(Class iface, CallDown body, Name name) throws ClassNotFoundException
	{
		Class c;
		FlexiStub s;
		try
		{
			c = ClassRepository.forName(stubname(iface.getName()));
		}
		catch (ClassNotFoundException e)
		{
			Debug.trace(Stub.class, "no stub class for " + iface + ", generating one");
			c = StubCreator.getStubClass(iface);
		}
		try
		{
			s = (FlexiStub) c.newInstance();
		}
		catch (InstantiationException e)
		{
			throw new ClassNotFoundException(c.getName(), e);
		}
		catch (IllegalAccessException e)
		{
			throw new ClassNotFoundException(c.getName(), e);
		}
		s.setBody(body);
		s.setName(name);
		// calls go to the name bound here, though a cache may rename the stub
		s.setAddr(name);
		return s;
	}
	
	/** the name of the stub class of an interface (not "_Stub": rmic uses that) */
	public static String
	stubname(String ifaceName)
	{
		return ifaceName + "_FlexiStub";
	}
}
