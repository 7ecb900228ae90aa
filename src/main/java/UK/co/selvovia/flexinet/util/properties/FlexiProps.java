package UK.co.selvovia.flexinet.util.properties;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Properties whose values are any objects (pools, managers, numbers), not only
 * strings. Dotted keys group properties: getSubProperties("a") hands on the
 * entries "a.x" under the keys "x".
 */

public class FlexiProps extends Hashtable
{
	public Object
	getProperty(String key)
	{
		return get(key);
	}
	
	public Object
	getProperty(String key, Object dflt)
	{
		Object v = get(key);
		return (v == null) ? dflt : v;
	}
	
	public Object
	setProperty(String key, Object value)
	{
		return put(key, value);
	}
	
	public FlexiProps
	getSubProperties(String prefix)
	{
		FlexiProps sub = new FlexiProps();
		String p = prefix + ".";
		for (Enumeration e = keys(); e.hasMoreElements(); )
		{
			Object k = e.nextElement();
			if ((k instanceof String) && ((String) k).startsWith(p))
				sub.put(((String) k).substring(p.length()), get(k));
		}
		return sub;
	}
}
