package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.NotFoundException;

/**
 * Finds public methods of a class by name, or by name and arguments.
 */

public class MethodUtil
{
	/** the first public method of <i>c</i> called <i>name</i> */
	public static java.lang.reflect.Method
	lookup(Class c, String name)
		throws NotFoundException
	{
		java.lang.reflect.Method[] methods = c.getMethods();
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().equals(name))
				return methods[i];
		throw new NotFoundException();
	}
	
	/**
	 * A public method of <i>c</i> called <i>name</i> that can take <i>args</i>:
	 * a null goes to any object parameter, a wrapper to its primitive.
	 */
	public static java.lang.reflect.Method
	matchMethod(Class c, String name, Object[] args)
		throws NotFoundException
	{
		java.lang.reflect.Method[] methods = c.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			if (!methods[i].getName().equals(name))
				continue;
			Class[] params = methods[i].getParameterTypes();
			if (params.length != args.length)
				continue;
			int j;
			for (j = 0; j < params.length; j++)
			{
				if (args[j] == null)
				{
					if (params[j].isPrimitive())
						break;
				}
				else if (!wrapperFor(params[j]).isInstance(args[j]))
					break;
			}
			if (j == params.length)
				return methods[i];
		}
		throw new NotFoundException();
	}
	
	private static Class
	wrapperFor(Class c)
	{
		if (!c.isPrimitive()) return c;
		else if (c == int.class) return Integer.class;
		else if (c == long.class) return Long.class;
		else if (c == boolean.class) return Boolean.class;
		else if (c == byte.class) return Byte.class;
		else if (c == char.class) return Character.class;
		else if (c == short.class) return Short.class;
		else if (c == float.class) return Float.class;
		else if (c == double.class) return Double.class;
		else return Void.class;
	}
}
