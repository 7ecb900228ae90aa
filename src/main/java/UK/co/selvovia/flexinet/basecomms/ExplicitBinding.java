/*
 * Static helpers that bind through a naming generator and resolver. On the server side, a name is
 * generated for an interface, a stub is built for the class and the name is tied to that stub. On
 * the client side, a proxy gives its name for a class and the resolver turns it into an object.
 */
package UK.co.selvovia.flexinet.basecomms;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Generator;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

public class ExplicitBinding 
{
  /**
   * Returns false only when the generator yields no name; a BadName from associating the name is
   * swallowed and true is still returned.
   */
  public static boolean setIfaceQos(Generator gen, Object iface, 
				    Class cls, FlexiProps qos)
  {
    Name name;

    name = gen.generateName(iface, cls, qos);
    if (name == null) return false;
    
    try
    {
	gen.associateName(iface, cls, name);
    }
    catch (BadName bn) {};
    
    return true;
  }

  public static Object createServerBinding(Binder binder, 
					   Object iface, 
					   Class objectClass, 
					   FlexiProps serviceProperties)
  {
    // The binder serves as both generator and resolver.
    return createServerBinding(binder, binder, iface, objectClass, serviceProperties);
  }

public static Object createServerBinding(Generator generator,
					   Resolver resolver,
					   Object iface, 
					   Class objectClass, 
					   FlexiProps serviceProperties)
  {
    Name name;
    Object stub = null;

    // A null name means no binding, so null is returned before any stub is built.
    name = generator.generateName(iface, objectClass, serviceProperties);
    /* should check to see that object has been granted */
    
    if (name == null) return null;
    
    try
    {
	stub = (Object)Stub.stub(objectClass, null, null);
    }
    catch (ClassNotFoundException cnfe) 
    {
      // The class object used for tracing is looked up once and then cached in
      // explicitBindingClass.
      Debug.trace(explicitBindingClass != null
		  ? explicitBindingClass
		  : (explicitBindingClass = classForName("UK.co.selvovia.flexinet.basecomms.ExplicitBinding")), 
		  "Caught exception during stub generation");
      if (Debug.tracing(explicitBindingClass != null
		  ? explicitBindingClass
		  : (explicitBindingClass = classForName("UK.co.selvovia.flexinet.basecomms.ExplicitBinding")))) cnfe.printStackTrace();
      throw new FlexiNetRuntimeException("Stub creation failed"+cnfe);
    };
    
    try
    {
	// The name is tied to the stub, not to iface; a BadName makes the whole call return null.
	generator.associateName(stub, objectClass, name);
    }
    catch (BadName bn) { return null; };
    
    return stub;
  }

  public static Object createClientBinding(Resolver resolver,
					   Object ProxyObject, 
					   Class objectClass,
					   FlexiProps createProperties)
  {
    // The cast throws ClassCastException when the argument does not implement ProxyObject.
    return createClientBinding(resolver, (ProxyObject)ProxyObject, objectClass, createProperties);
  }
  public static Object createClientBinding(Resolver resolver,
					   ProxyObject proxy, 
					   Class objectClass,
					   FlexiProps createProperties)
  {
    Name name;

    name = proxy.getName(objectClass);
    /* should check to see that it can be deserialised */
    
    try
    {
      return resolver.resolveName(name, objectClass, createProperties);
    }
    catch (BadName bn) 
    {
      return null;
    }
  }



/**
 * Filled lazily by the trace calls above; classForName turns a missing class into
 * NoClassDefFoundError.
 */
static Class explicitBindingClass;
static Class classForName(String className)
   {
      try 
      {
         return Class.forName(className);
      }
      catch(ClassNotFoundException cnf)
      {
	throw new NoClassDefFoundError(cnf.getMessage());
      }
   }
}
