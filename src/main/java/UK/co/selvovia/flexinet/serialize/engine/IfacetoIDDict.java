package UK.co.selvovia.flexinet.serialize.engine;

import java.util.Hashtable;

/**
 * A dictionary for the objects and interfaces that has been written. Holds
 * the interfaces that have previously been specified and the object
 * number that represents it.
 * Throughout this code the object and id are considered real, i.e. id=1
 * is the first object written and id=0 is the special number for null.
 */
public class IfacetoIDDict
{
  /** Stores a list of interfaces accessing the object. */
  private class List
  {
    /**
     * One node per class the object was seen through; the head is the Hashtable value and new
     * nodes go right after it.
     */
    public List next;
    public Class cls;
    public int id;
    public List(Class cls,int id)
    {
      this.cls = cls;
      this.id = id;
    }
  }
  /** Remap the id for an object to a previous one. The original id is
   * considered a failed attempt, and ID numbers are changed accordingly.
   */
  public int remap(int id,Object o)
  {
    // Must follow getid for the same object: the list is then non-null, and latest_id-- gives back
    // exactly the id getid just allocated.
    Class cls = o.getClass();
    List list = (List)htable.get(o);
    for(List scan = list;scan != null;scan = scan.next)
    {
      if(scan.cls == cls)
      {
        // An entry for the object's own class already exists: reuse its
        // id and give back the one just allocated.
        if(scan.id != id)
        {
          for(List node = list;node != null;node = node.next)
            if(node.id == id)
              node.id = scan.id;
          first = false;
          latest_id--;
        }
        return(scan.id);
      }
    }
    List next = new List(cls,id);
    next.next = list.next;
    list.next = next;
    return(id);
  }
  /**
   * Scans the tree for interfaces pointing to the current object. If not
   * found it assigns a new id to this interface, otherwise return the
   * old value.
   */
  public int getid(Object o,Class cls)
  {
    List list = (List)htable.get(o);
    for(List scan = list;scan != null;scan = scan.next)
    {
      if(scan.cls == cls)
      {
        first = false;
        return(scan.id);
      }
    }
    // Ids start at 1; 0 stays reserved for null.
    latest_id++;
    List next = new List(cls,latest_id);
    if(list != null)
    {
      next.next = list.next;
      list.next = next;
    }
    else
      htable.put(o,next);
    first = true;
    return(latest_id);
  }
  /**
   * True if the last lookup found no previous occurance
   */
  boolean first;
  /** Construct an IfacetoIDDict object. Set default latest_id to 0. */
  IfacetoIDDict()
  {
    htable = new Hashtable();
    latest_id = 0;
  }
  private Hashtable htable;
  private int latest_id;
}
