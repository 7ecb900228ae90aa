/*
 * Keeps a table from int names to an object and its Class, held in a Hashtable under boxed Integer
 * keys. register overwrites any earlier binding of the same name, lookup throws BadName for an
 * unbound name, and dropNames unbinds every name of one object.
 */
package UK.co.selvovia.flexinet.util.registry;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.BadName;

import java.util.Enumeration;
import java.util.Hashtable;

public class Registry {
  private class Entry {
    public Class cls;
    public Object obj;
    public Entry(Class cls,Object obj) {this.cls=cls; this.obj=obj;}
  }

  Hashtable _map = new Hashtable();

  public void register(int name,Object obj,Class cls) {
    Debug.trace(this,"register: "+name);
    _map.put(new Integer(name),new Entry(cls,obj));
  }

  public void delete(int name) {
    Debug.trace(this,"remove: "+name);
    _map.remove(new Integer(name));
  }

  public void dropNames(Object obj, Class cls) {
    Debug.trace(this,"dropName:");
    for(Enumeration i=_map.keys(); i.hasMoreElements(); ) {
      Integer key=(Integer)i.nextElement();
      Entry entry=(Entry)_map.get(key);
      // Matches by identity, so only the very same object and Class instance are unbound.
      if((entry.cls==cls)&&(entry.obj==obj))
	_map.remove(key);
    }
  }

  public Object lookup(int name) throws BadName {
    Entry entry= (Entry)_map.get(new Integer(name));
    if(entry==null) throw new BadName();
    return entry.obj;
  }

  public Object lookup(int name, Class[] cls) throws BadName {
    Entry entry= (Entry)_map.get(new Integer(name));
    if(entry==null) throw new BadName();
    // Hands the registered class back through the caller's array, which must have at least one
    // slot.
    cls[0]=entry.cls;
    return entry.obj;
  }
}
