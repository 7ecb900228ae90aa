package UK.co.selvovia.flexinet.util.pool;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.core.resource.Resource;

import java.util.Hashtable;

/**
 * A resource manager than creates and destroys on demand, this manager 
 * can be used to provide the valuble profiling information to 
 * traceing without having to write obscure code. Simply call getNB()
 * on a dummy Pool.
 * 
 * 
 */
public class DebugPoolManager extends PoolManager {

	String name;
	int current;
	int max;
	int total;
	DebugPoolManager next;
	DebugPoolManager head;
	static Hashtable hash = new Hashtable();

	/**
	 * Creates and links to a dummy pool manager that 
	 * has a name.
	 * @param name the name of the pool manager.
	 */
	public DebugPoolManager(final String name) {
		this.name = name;
		// All instances sharing a name form one chain, headed by the first one created. Later
		// instances are inserted directly after the head.
		synchronized(hash) {
			DebugPoolManager head = (DebugPoolManager) hash.get(name);
			if (head != null) {
			    this.head = head;            
				this.next = head.next;
				head.next = this;                
			} else {
				hash.put(name, this);
				this.head = this;
			}
		}
	}

	/**
	 * Create a default pool, if toString is called and no name has been
	 * set then "<noname>" will be returned.
	 */
	public DebugPoolManager() {
		// This instance is not registered and head stays null, so info shows only the name.
		name = "<noname>";        
	}

	/**
	 * Return the name of this dummy Pool.
	 * 
	 * 
	 */
	public String toString() {
		return name;
	}

	/**
	 * Returns the traceable information about this Pool Manager.
	 */
	public String info() {
		DebugPoolManager x = head;
		String s = "";
		// Locking hash keeps the chain fixed while it is walked. The counters of other instances
		// are read without their own locks.
		synchronized(hash) {
			s += name + ":";
			while (x != null) {
				if (x == this) {
					s += "(*c" + x.current + " m" + x.max + " t" + x.total
							+ ")";
				} else {
					s += "(c" + x.current + " m" + x.max + " t" + x.total
							+ ")";
				}
				x = x.next;
			}
		}
		return s;
	}


	public synchronized boolean put(Resource r) {
		// No resource is ever kept, so put always returns false and only lowers current.
		current--;
		Debug.trace(this, "put() " + info());
		return false;
	}

	public synchronized Resource getB() {
		return getNB();
	}

	public synchronized Resource getNB() {
		boolean maxgrew = false;
		total++;
		current++;
		// max records the highest value current has reached.
		if (current > max) {
			max = current;
			maxgrew = true;
		}
		Debug.trace(this, "get() " + info());
		if (maxgrew) {
			// When the high-water mark rises, the info line is traced a second time.
			Debug.trace(this, "get() " + info());            
		}
		// Null is always returned, so the caller creates every resource.
		return null;
	}
}
