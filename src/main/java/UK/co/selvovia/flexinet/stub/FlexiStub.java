package UK.co.selvovia.flexinet.stub;

import UK.co.selvovia.flexinet.basecomms.ProxyObject;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.naming.Name;

/**
 * The superclass of the generated stub classes. A stub carries the name of
 * the object it stands for and the layer its calls go down to. Generated
 * code reads std, so its name and type must not change.
 */

public abstract class FlexiStub implements ProxyObject
{
	/** one StandardStub serves all stubs */
	private static StandardStub standard = new StandardStub();
	
	public StandardStub std;
	
	private Name name;
	private Object addr;
	private CallDown body;
	
	public
	FlexiStub()
	{
		std = standard;
	}
	
	public Name
	getName()
	{
		return name;
	}
	
	public Name
	getName(Class c)
	{
		return name;
	}
	
	public void
	setName(Name n)
	{
		name = n;
	}
	
	/** the address put in each call: the name, unless one was set */
	public Object
	getAddr()
	{
		return addr != null ? addr : name;
	}
	
	public void
	setAddr(Object a)
	{
		addr = a;
	}
	
	public CallDown
	getBody()
	{
		return body;
	}
	
	public void
	setBody(CallDown b)
	{
		body = b;
	}
	
	public String
	toString()
	{
		return "Stub(" + name + ")";
	}
	
	/** stubs are equal when they have the same name */
	public boolean
	equals(Object o)
	{
		return o == this || (name != null && o instanceof FlexiStub && name.equals(((FlexiStub) o).name));
	}
	
	public int
	hashCode()
	{
		return name != null ? name.hashCode() : super.hashCode();
	}
}
