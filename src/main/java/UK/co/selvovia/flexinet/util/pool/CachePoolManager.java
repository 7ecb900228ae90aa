package UK.co.selvovia.flexinet.util.pool;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.core.resource.Resource;

/**
 * The basic resource manager for use with threaded process objects that
 * need a supply of resources concurrently.
 * CachePoolManager allows the nearest approximation to Non Blocking
 * resource allocation by attempting to keep a pool of constructed resources
 * so that as often as possible an existing one can be recycled.<p>
 *
 */

public class CachePoolManager extends PoolManager {

	/**
	 * The default size of the pool
	 */
	public static final int DEFAULT_SIZE = 8;
    
	/**
	 * The number of resources currently held in the pool.
	 */
	int total;
    
	/**
	 * The maximum number of resources that can be contained in the pool.
	 */
	int max;
    
	/**
	 * The linked list of free resources
	 */
	Resource list;
    
	/**
	 * The number of resources that will ever be created
	 */
	int debug_totalcreated;
    
	/**
	 * The number of resources that could potentially exist
	 */
	int debug_totalexistance;

	/**
	 * A Constructor which sets the pool size to the default (8 resources)
	 */
	public CachePoolManager() {
		this(DEFAULT_SIZE);
	}

	/**
	 * A constructor which sets the size of the pool to the given number of 
	 * resources. Initially there are no resources in the pool, resources must be 
	 * added using the <code>put</code> method.
	 * @param max the number of resources to be allowed in the pool.
	 */
    
	public CachePoolManager(final int max) {
		// With max of 0 the pool is always full, so every put refuses.
		this.max = max;
		total = 0;
		list = null;
	}
    
	/**
	 * Adds a resource to the pool, if the pool is full then this method will 
	 * return false and the resource is not kept.
	 * 
	 * @param r the resources to add to the pool. 
	 * @return whether the resource has been contained or not.
	 */
    
	public synchronized boolean put(final Resource r) {
		// A refused resource is not linked, so the caller still owns it. The existence count drops
		// because the caller is expected to discard it.
		if (total == max) {
			// if pool is full then drop it (deallocate)
			debug_totalexistance--;
			return false;
		}
		// if there is space then chain it.
		r.setLink(list);
		list = r;
		total++;
		return true;
	}
    
	/**
	 * Fetches a resource from the pool; behaves exactly like getNB and never blocks.
	 */
    
	public synchronized Resource getB() {
		// This never blocks. An empty pool yields null here, just as in getNB.
		return (getNB());
	}
    
	/**
	 * Get a resource from the pool, if one is available, a resource will be returned
	 * otherwise this method will return null, asking the caller to create
	 * a new resource. The size of the pool is usually fixed by the thread
	 * requesting the resource destroying the resource when it has been used.
	 */
    
	public synchronized Resource getNB() {
		Resource r;
		Debug.trace(this, "Pool " + this + "get " + "(cr=" + debug_totalcreated
				+ " ex=" + debug_totalexistance + " st=" + total + ")");
		// Null tells the caller to construct a resource. It is counted as created here, even
		// though the construction happens elsewhere.
		if (total == 0) {
			Debug.trace(this, "getnb: request new resource creation");
			// none in pool and so we need to create one
			// increment the total
			debug_totalcreated++;
			debug_totalexistance++;
			// ask for the creation
			return null;
		}
		// there are some in the pool so unchain one and
		// return it.
		r = list;
		list = r.getLink();
		// The link is cleared so a handed-out resource holds no reference into the free list.
		r.setLink(null);
		total--;
		return r;
	}
}
