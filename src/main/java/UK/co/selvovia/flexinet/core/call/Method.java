package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.util.classes.ClassRepository;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
 * A method as it travels with a call: its class, name and JVM descriptor
 * (sig, e.g. "(I[Ljava/lang/String;)J"). Types are read from sig and the
 * reflected method is looked up only when it is needed. Two Methods are
 * equal when class name, name and sig are.
 */

public class Method
{
	private Class cls;
	private String name;
	private String sig;
	
	/** the reflected method, once known */
	private java.lang.reflect.Method method;
	
	public
	Method()
	{
	}
	
	public
	Method(String name, String sig)
	{
		this.name = name;
		this.sig = sig;
	}
	
	/** used by generated stubs */
	public
	Method(Class cls, String name, String sig)
	{
		this.cls = cls;
		this.name = name;
		this.sig = sig;
	}
	
	public
	Method(java.lang.reflect.Method m)
	{
		method = m;
		cls = m.getDeclaringClass();
		name = m.getName();
		sig = descriptorFor(m.getParameterTypes(), m.getReturnType());
	}
	
	public String
	getName()
	{
		return name;
	}
	
	public void
	setName(String name)
	{
		this.name = name;
		method = null;
	}
	
	public String
	getSig()
	{
		return sig;
	}
	
	public void
	setSig(String sig)
	{
		this.sig = sig;
		method = null;
	}
	
	public void
	setClass(Class c)
	{
		cls = c;
		method = null;
	}
	
	public Class
	getDeclaringClass()
	{
		return cls;
	}
	
	public Class[]
	getParameterTypes()
		throws ClassNotFoundException
	{
		Vector v = new Vector();
		int from = 1;
		while (sig.charAt(from) != ')')
		{
			int to = typeEnd(sig, from);
			v.addElement(classFor(sig.substring(from, to)));
			from = to;
		}
		Class[] types = new Class[v.size()];
		v.copyInto(types);
		return types;
	}
	
	public Class
	getReturnType()
		throws ClassNotFoundException
	{
		return classFor(sig.substring(sig.indexOf(')') + 1));
	}
	
	public Class[]
	getExceptionTypes()
		throws ClassNotFoundException
	{
		try
		{
			return resolve(cls).getExceptionTypes();
		}
		catch (NoSuchMethodException e)
		{
			throw new ClassNotFoundException(toString());
		}
	}
	
	/**
	 * calls this method on <i>target</i>; looked up on the target's class if no class is set.
	 * A name stands for its object, so a method the class set lacks is looked up on the other
	 * interfaces of the target: a stub made for one of them calls through the same name.
	 */
	public Object
	invoke(Object target, Object[] args)
		throws IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchMethodException
	{
		try
		{
			return resolve(cls != null ? cls : target.getClass()).invoke(target, args);
		}
		catch (NoSuchMethodException e)
		{
			for (Class c = target.getClass(); c != null; c = c.getSuperclass())
				for (int i = 0; i < c.getInterfaces().length; i++)
					try
					{
						return resolve(c.getInterfaces()[i]).invoke(target, args);
					}
					catch (NoSuchMethodException e1)
					{
					}
			throw e;
		}
	}
	
	private java.lang.reflect.Method
	resolve(Class c)
		throws ClassNotFoundException, NoSuchMethodException
	{
		if (method == null || (c != null && !method.getDeclaringClass().isAssignableFrom(c)))
			method = c.getMethod(name, getParameterTypes());
		return method;
	}
	
	public boolean
	equals(Object o)
	{
		if (o instanceof Method)
		{
			Method m = (Method) o;
			return same(name, m.name) && same(sig, m.sig) && same(className(), m.className());
		}
		else
			return false;
	}
	
	public int
	hashCode()
	{
		return ((name == null) ? 0 : name.hashCode()) ^ ((sig == null) ? 0 : sig.hashCode());
	}
	
	public String
	toString()
	{
		return className() + "." + name + sig;
	}
	
	private String
	className()
	{
		return (cls == null) ? null : cls.getName();
	}
	
	private static boolean
	same(Object a, Object b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}
	
	/** the index just past the type that starts at <i>from</i> in descriptor <i>d</i> */
	private static int
	typeEnd(String d, int from)
	{
		int to = from;
		while (d.charAt(to) == '[')
			to++;
		if (d.charAt(to) == 'L')
			return d.indexOf(';', to) + 1;
		return to + 1;
	}
	
	/** the class of one type descriptor */
	private static Class
	classFor(String d)
		throws ClassNotFoundException
	{
		switch (d.charAt(0))
		{
		case 'B': return byte.class;
		case 'C': return char.class;
		case 'D': return double.class;
		case 'F': return float.class;
		case 'I': return int.class;
		case 'J': return long.class;
		case 'S': return short.class;
		case 'Z': return boolean.class;
		case 'V': return void.class;
		case '[': return Array.newInstance(classFor(d.substring(1)), 0).getClass();
		case 'L': return ClassRepository.forName(d.substring(1, d.length() - 1).replace('/', '.'));
		default: throw new ClassNotFoundException("bad type descriptor " + d);
		}
	}
	
	/** as FlexiInterface.descriptorFor builds it for the stubs */
	private static String
	descriptorFor(Class[] args, Class rtype)
	{
		String descriptor = "(";
		for (int x = 0; x < args.length; x++)
			descriptor += descriptorFor(args[x]);
		descriptor += ")" + descriptorFor(rtype);
		return descriptor;
	}
	
	private static String
	descriptorFor(Class c)
	{
		if (c.isPrimitive())
		{
			if (c == byte.class) return "B";
			else if (c == char.class) return "C";
			else if (c == double.class) return "D";
			else if (c == float.class) return "F";
			else if (c == int.class) return "I";
			else if (c == long.class) return "J";
			else if (c == short.class) return "S";
			else if (c == boolean.class) return "Z";
			else if (c == void.class) return "V";
		}
		if (c.isArray())
			return "[" + descriptorFor(c.getComponentType());
		return "L" + c.getName().replace('.', '/') + ";";
	}
}
