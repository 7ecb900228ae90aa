/*
 * Caching binder over a generator and resolver; init supplies both and creates the tables, so it
 * must precede every other call. objecttoname holds either one Name valid for any class, for
 * proxies and resolved objects, or a List chain of class-name pairs for local objects.
 * nametoobject maps names back. Lookups check these maps before falling through to the generator
 * or resolver, while QoS calls skip them.
 */
package UK.co.selvovia.flexinet.basecomms.binders.cache;

import UK.co.selvovia.flexinet.basecomms.ProxyObject;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Generator;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.util.Hashtable;

public class Cache implements Binder 
{ private Generator generator;
  private Resolver resolver;
  /**
   * Values are either a Name or the head of a List chain; the code tests instanceof before
   * casting.
   */
  private Hashtable objecttoname;
  private Hashtable nametoobject;

  public void associateName(Object object, Class cls, Name name) throws BadName
  {
    Debug.trace(this, "associateName(" + object + "," + cls + "," + name + ")");
    // Proxy objects are mapped directly to their name
    if (object instanceof ProxyObject)
    { objecttoname.put(object,name);
      return;
    }
    List l, l1;
    Object p = objecttoname.get(object);
    // An existing bare Name yields l == null, so a new chain replaces it.
    l = (p instanceof List) ? (List)p : null;
    for (l1=l; l1 != null; l1 = l1.next)
    { if (l1.cls == cls)
      { l1.name = name;
	return;
      }
    }
    l1 = new List(cls, name);
    if (l != null)
    { l1.next = l.next;
      l.next = l1;
    }
    else
    { objecttoname.put(object, l1);
    }
    return;
  }

  public boolean grantName(Object object, Class cls, Name name)
  {
    Debug.trace(this, "grantName(" + object + "," + cls + "," + name + ")");
    List l, l1;
    Object p = objecttoname.get(object);
    // A bare Name entry stands for every class, so it is an existing association.
    if (p instanceof Name) return p.equals(name);
    // A missing entry leaves l null, and the generator is asked to grant a fresh association.
    l = (List)p;
    for (l1=l; l1 != null; l1 = l1.next)
    { if (l1.cls == cls)
      { /* Association already exists ensure name is consistent */
	return l1.name.equals(name);
      }
    }

    if (generator.grantName(object, cls, name))
    { /* enter the granted name in the cache */
      nametoobject.put(name, object);
      l1 = new List(cls, name);
      if (l != null)
      { l1.next = l.next;
        l.next = l1;
      }
      else
      { objecttoname.put(object, l1);
      }
      return true;
    }
    return false;
  }

  public Name generateName(Object object, Class cls)
  {
    Object p;
    List l, l1;
    p = objecttoname.get(object);
    if (p instanceof Name)
    {
      return (Name)p;
    } else {
	    l = (List)p;
	    // Example: an object with chain c1 then c2, asked for c2, returns the second node's name
	    // without calling the generator.
	    for (l1=l; l1 != null; l1 = l1.next)
	    { if (l1.cls == cls)
	      { /* Association already exists - return name */
	        return l1.name;
	      }
	    }
	}

    Debug.trace(this, "(" + object + "," + cls + ") is uncached. Generate new name");
    Name n;
    /* Probably need some synchronization here */
    n = generator.generateName(object, cls);

    /* Cache the name */
    nametoobject.put(n, object);
    l1 = new List(cls, n);
    // New nodes go in second place behind the head; a missing chain gets a new head.
    if (l != null)
    { l1.next = l.next;
      l.next = l1;
    }
    else
    { objecttoname.put(object, l1);
    }
    return l1.name;
  }

  public Name generateName(Object object, Class cls, FlexiProps qos)
  {
    Debug.trace(this, "(" + object + "," + cls + ") with Qos - no caching");
    return generator.generateName(object, cls, qos);
  }

  public Object resolveName(Name n, Class cls) throws BadName
  {
    Object obj = nametoobject.get(n);
    // Any cached object is returned without checking it against cls.
    if (obj != null) return obj;
    Debug.trace(this, "resolveName \'" + n + "\' not cached" );
    obj = resolver.resolveName(n, cls);
    nametoobject.put(n,obj);
    // The resolved object gets a bare Name, so later generateName calls return it for any class.
    objecttoname.put(obj, n);
    return obj;
  }

  public Object resolveName(Name n, Class cls, FlexiProps qos) throws BadName
  {
    Debug.trace(this, "resolveName \'" + n + "\' with qos - no caching");
    Object obj = resolver.resolveName(n, cls, qos);
    // Only object-to-name is recorded; the name is not cached for later lookups.
    objecttoname.put(obj,n);
    return obj;
  }

  public Name parseName(String n) throws BadName
  {
    return resolver.parseName(n);
  }


  public String stringifyName(Name n) throws BadName
  {
    return generator.stringifyName(n);
  }


  public void dropNames(Object object, Class cls)
  {
    Object p = objecttoname.get(object);
    // Bare Name entries are left alone; only a matching chain node is unlinked, and the generator
    // always receives the drop.
    List l = (p instanceof List) ? (List)p : null;
    if (l != null)
    { if (l.cls != cls)
      { List l1 = l;
        for (; l1.next != null; l1 = l1.next)
        { if (l1.next.cls == cls)
          { l1.next = l1.next.next;
            break;
          }
        }
      }
      else if (l.next != null) objecttoname.put(object, l.next);
      else objecttoname.remove(object);
    }
    generator.dropNames(object, cls);
  }

  public void init(Generator gen, Resolver res)
  { Debug.trace(this, "init");
    generator = gen;
    resolver = res;
    nametoobject = new Hashtable();
    objecttoname = new Hashtable();
  }

  public void init(Binder binder)
  {
    init(binder, binder);
  }

}
