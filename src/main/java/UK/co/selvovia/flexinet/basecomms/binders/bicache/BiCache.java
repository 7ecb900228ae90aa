/*
 * Caching binder in front of a generator and resolver set by init, which must run first. Local
 * objects map to a chain of class-name pairs. Proxies and resolved objects map to one name or
 * carry it inside a FlexiStub, and names map back to their object. getExports flattens the chains
 * into records, and Import replays records through grantName.
 */
package UK.co.selvovia.flexinet.basecomms.binders.bicache;

import UK.co.selvovia.flexinet.basecomms.ProxyObject;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Generator;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.stub.FlexiStub;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.util.Enumeration;
import java.util.Hashtable;

public class BiCache implements Binder 
{ private Generator      generator;
  private Resolver	resolver;
  /**
   * Name per proxy or resolved object that is not a FlexiStub, whatever class is asked for.
   */
  private Hashtable 	stubtoname;
  /**
   * Local object to the head of its List chain, one node per class.
   */
  private Hashtable 	lobjecttoname;
  /**
   * Total nodes across all chains; getExports relies on it matching exactly.
   */
  private int		localifaces;

  public void associateName(Object object, Class cls, Name name) throws BadName
  {
    Debug.trace(this, "associateName(" + object + "," + cls + "," + name + ")");
    if (object instanceof ProxyObject)
    {
      // This is a remote stub object so we can set its name directly.
      if (object instanceof FlexiStub)
      {
	((FlexiStub)object).setName(name);
	return;
      }
      stubtoname.put(object, name);
      return;
    }
    List l, l1;
    // Classes compare by identity. A found class has its name replaced; otherwise a new node goes
    // in second place behind the head or becomes the head of a new chain, and localifaces grows.
    l = (List)lobjecttoname.get(object);
    for (l1=l; l1 != null; l1 = l1.next)
    { if (l1.cls == cls)
      { l1.name = name;
	return;
      }
    }
    l1 = new List(cls, name);
    localifaces++;
    if (l != null)
    { l1.next = l.next;
      l.next = l1;
    }
    else
    { lobjecttoname.put(object, l1);
    }

    return;
  }

  public boolean grantName(Object object, Class cls, Name name)
  {
    Debug.trace(this, "grantName(" + object + "," + cls + "," + name + ")");
    List l, l1;
    l = (List)lobjecttoname.get(object);
    for (l1=l; l1 != null; l1 = l1.next)
    { if (l1.cls == cls)
      { /* Association already exists ensure name is consistent */
	// An existing association counts as granted only when the names are equal.
	return l1.name.equals(name);
      }
    }

    // Only a name the generator grants is cached, both in the reverse map and in the chain.
    if (generator.grantName(object, cls, name))
    { /* enter the granted name in the cache */
      nametostuborlobject.put(name, object);
      l1 = new List(cls, name);
      localifaces++;
      if (l != null)
      { l1.next = l.next;
        l.next = l1;
      }
      else
      { lobjecttoname.put(object, l1);
      }
      return true;
    }
    return false;
  }


  public NameRecord[] getExports()
  { List l;
    NameRecord ns[];

    // Example: object A with two classes and B with one give localifaces 3 and records A/c1, A/c2,
    // B/c in key enumeration order.
    ns = new NameRecord[localifaces];

    Enumeration e = lobjecttoname.keys();
    Debug.trace(this, "getExports() " + localifaces + " local interfaces");
    for (int i = 0; i < localifaces; )
    { Object obj = e.nextElement();
      Debug.trace(this, "Object " + obj + "is exported as : ");
      for (l = (List)lobjecttoname.get(obj); l != null; l = l.next,i++)
      { Debug.trace(this, " " + l.cls+ " name=" + l.name);
        ns[i] = new NameRecord(obj,l.cls,l.name);
      }
    }
    return ns;
  }

  public boolean Import(NameRecord[] ian)
  { for (int i = 0; i < ian.length; i++)
    { if (!grantName(ian[i].obj, ian[i].cls, ian[i].name))
      { return false;
      }
    }
    return true;
  }

  /**
   * The name the cluster comms use for Import.
   */
  public boolean setExports(NameRecord[] ian)
  { return Import(ian);
  }


  public Name generateName(Object object, Class cls)
  {
    Name n;
    // Remote stubs carry their own name
    if (object instanceof FlexiStub)
    return ((FlexiStub)object).getName();

    // A stubtoname hit is returned whatever cls is asked for.
    n = (Name)stubtoname.get(object);
    if (n != null) return n;
    List l, l1;
    l = (List)lobjecttoname.get(object);
    for (l1=l; l1 != null; l1 = l1.next)
    { if (l1.cls == cls)
      { /* Association already exists - return name */
        return l1.name;
      }
    }

    Debug.trace(this, "(" + object + "," + cls + ") is uncached. Generate new name");
    /* Probably need some synchronization here */
    n = generator.generateName(object, cls);

    /* Cache the name */
    nametostuborlobject.put(n, object);
    l1 = new List(cls, n);
    localifaces++;
    if (l != null)
    { l1.next = l.next;
      l.next = l1;
    }
    else
    { lobjecttoname.put(object, l1);
    }
    return l1.name;
  }

  public Name generateName(Object object, Class cls, FlexiProps qos)
  { Debug.trace(this, "(" + object + "," + cls + ") using qos no caching");
    return generator.generateName(object, cls, qos);
  }

  public Object resolveName(Name n, Class cls, FlexiProps qos) throws BadName
  { Debug.trace(this, "resolveName \'" + n + "\' with Qos (no caching)" );
    Object obj = resolver.resolveName(n, cls, qos);
    // A resolved object's name is stored on the FlexiStub itself or in stubtoname, but not in the
    // name-to-object map.
    if (obj == null) return null;
    if (obj instanceof FlexiStub)
      ((FlexiStub)obj).setName(n);
    else
      stubtoname.put(obj, n);
    return obj;
  }

  public Object resolveName(Name n, Class cls) throws BadName
  {
    // Example: a cached stub for interface A, asked for an interface B it lacks, is resolved
    // afresh; asked for a non-interface class, the cached object is returned unchecked.
    Object obj = nametostuborlobject.get(n);
    // A stub made for another interface of the object does not do; a new one replaces it.
    if (obj != null && (cls.isInstance(obj) || !cls.isInterface())) return obj;
    Debug.trace(this, "resolveName \'" + n + "\' not cached" );
    obj = resolver.resolveName(n, cls);
    nametostuborlobject.put(n,obj);
    if (obj instanceof FlexiStub)
      ((FlexiStub)obj).setName(n);
    else
      stubtoname.put(obj, n);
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
    // Only the first node with a matching class is unlinked. A head match moves the chain to its
    // next node, or drops the key when none remains. The generator is told to drop names even when
    // nothing was cached.
    List l = (List)lobjecttoname.get(object);
    if (l != null)
    { if (l.cls != cls)
      { List l1 = l;
        for (; l1.next != null; l1 = l1.next)
        { if (l1.next.cls == cls)
          { l1.next = l1.next.next;
            localifaces--;
            break;
          }
        }
      }
      else
      { localifaces--;
        if (l.next != null) lobjecttoname.put(object, l.next);
        else lobjecttoname.remove(object);
      }
    }
    generator.dropNames(object, cls);
  }

  public BiCache() 
  { lobjecttoname = new Hashtable();
    stubtoname = new Hashtable(10);
  }

  private Hashtable nametostuborlobject = new Hashtable();

  public void init(Generator gen, Resolver res)
  {
    Debug.trace(this, "init");
    generator = gen;
    resolver = res;
  }

  public void init(Binder binder)
  { init(binder, binder);
  }

}
