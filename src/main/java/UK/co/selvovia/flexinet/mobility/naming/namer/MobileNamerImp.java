/*
 * Keeps a table from each GName id to the address that id currently points to, so a name can
 * follow a cluster as it moves. resolve looks up the id and returns a new MobileClusterName that
 * pairs this namer with a GName built from the stored address and the same id. remapName accepts
 * only GNames that belong to this namer and keep the same id, then hands them to remapGName, which
 * changes the entry only if it is absent or still holds the old address. dropName removes the id's
 * entry. An id has to be remapped at least once before it can be resolved.
 */
package UK.co.selvovia.flexinet.mobility.naming.namer;

import UK.co.selvovia.flexinet.basecomms.layers.gname.GName;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.mobility.naming.MobileClusterName;
import UK.co.selvovia.flexinet.mobility.naming.MobileNamer;

import java.util.Hashtable;

/**
 * Implementation of MobileNamer using a hashtable.
 * The address has to be a GName (to change it) but clients
 * of this don't know this.
 */

public class MobileNamerImp implements MobileNamer {

  /**
   * Keys are GName ids and values are their current addresses; entries are added by remapGName and
   * removed by dropName.
   */
  private Hashtable hash;

  public MobileNamerImp() {
    hash = new Hashtable();
  }

  /**
   * Anything that is not a GName, and an id with no mapping, throws NotFoundException.
   */
  public MobileClusterName resolve(Address any) throws NotFoundException {
    if (!(any instanceof GName)) {
      Debug.trace(this,"Attempt to resolve non GName");
      throw new NotFoundException();
    }
    GName mre = (GName) any;
    Address newAddr = (Address) hash.get(mre.id);
    if (newAddr == null) {
      Debug.trace(this,"resolve failed");
      throw new NotFoundException();
    }
    // The result keeps the caller's id but carries the stored address, so an out-of-date address
    // passed in resolves to the current one.
    return new MobileClusterName(this,new GName(newAddr,mre.id));
  }

  public boolean remapName(Address old, MobileClusterName newgref) {
    Debug.trace(this,"remapName old = "+old+" new = "+newgref);
    if (!(old instanceof GName) || !(newgref.name instanceof GName)) {
      Debug.trace(this,"Cannot deal with non-gnames");
      return false;
    }
    if (newgref.namer != this) {
      Debug.trace(this,"Cannot deal with multiple namers");
      Debug.trace(this,"this     = "+this);
      Debug.trace(this,"newnamer = "+newgref.namer);
      return false;
    }
    GName oldgref = (GName) old;
    GName newgname = (GName) newgref.name;
    // A remap may change only the address and never the id.
    if (oldgref.id != newgname.id) {
      Debug.trace(this,"Cannot deal with GID changes");
      return false;
    }
    return remapGName(oldgref,newgname);
  }

  private boolean remapGName(GName old,GName newgname) {
    // Works as compare-and-set: if x maps to y, remapping x from y to z succeeds, but a later
    // remap of x from y to w fails because x now maps to z.
    Object current = hash.get(old.id);
    if (current == null) {
      // An unknown id is accepted whatever old address the caller gives.
      hash.put(old.id,newgname.ref);
      return true;
    }
    if (old.ref.equals(current)) {
      hash.put(old.id,newgname.ref);
      return true;
    }
    Debug.trace(this,"Attempt to remap x from y->z when x does not map to y");
    return false;
  }

  public void dropName(Address any) {
    Debug.trace(this,"dropName("+any+" )");
    if (!(any instanceof GName)) {
      // Dont know of any other type!
      return;
    }
    GName mre = (GName) any;
    hash.remove(mre.id);
  }

}
