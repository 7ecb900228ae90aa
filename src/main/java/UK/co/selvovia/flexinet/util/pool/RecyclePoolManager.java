package UK.co.selvovia.flexinet.util.pool;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.core.resource.Resource;

/**
 * The basic resource manager for use with threaded process objects that
 * need a supply of resources concurrently.
 *
 */

public class RecyclePoolManager extends PoolManager {

	/**
	 * The number of resources that currently exist but have not 
	 * been returned yet - out of 'max', though that doesn't mean
	 * that they are in use, could be on the list
         */
	int total;
    
	/**
	 * The maximum number of resources that can be exist.
	 */
	int max;
    
        /**
	 * The head of there linked list of free resources
	 */
	Resource list;
    
        /**
	 * Debug: the size of our resource list
 	 */
	public static final int DEBUG_ALLOCSIZE = 100;

        /**
	 * Debug: Allocated list of resources, these are resources have been create but not
	 * yet returned, possibly because they're just not finished, but they
	 * might have become lost
	 */
	Resource[] debug_allocedlist;

        public RecyclePoolManager(int max) {
		// total counts resources ever requested for creation, and nothing shown lowers it. Once
		// total reaches max, new ones are never requested.
		this.max = max;
		// The 100-slot table only tracks handed-out resources for tracing. It does not limit the
		// pool.
		debug_allocedlist = new Resource[DEBUG_ALLOCSIZE];
        }

	/**
	 * Adds a resource to the pool.
	 * 
	 * @param r the resources to add to the pool. 
	 * @return whether the resource has been contained or not.
	 */
    
	public synchronized boolean put(final Resource r) {
		int debug_resourcenumber; 
		
		// This scans the table for r by identity. A result of -1 means r was not tracked, for
		// example because the table was full when r was handed out.
		for (debug_resourcenumber = 0; 
		     (debug_resourcenumber < DEBUG_ALLOCSIZE) &&
		     (debug_allocedlist[debug_resourcenumber] != r);
		     debug_resourcenumber++);
		if (debug_resourcenumber != DEBUG_ALLOCSIZE) {
			debug_allocedlist[debug_resourcenumber] = null;
		} else {
			debug_resourcenumber = -1;
		}

		Debug.trace(this, "Pool " + this + "do put(" + debug_resourcenumber + ")");

		// put never refuses a resource and does not check total, so every resource put is added to
		// the free list.
		if (list == null) {
			// there aren't any so we're now the first!
			r.setLink(null); /* there should be no reference, but just to make sure */
			list = r;
			// we're first! this is special because of the continued blocking that some threads might be doing
			if (total == max) { // this is only really valid when total becomes == max, other wise it could have a bit extraneous
				Debug.trace(this, "do put()... notify!");
				// notify wakes a single waiter, which matches the single resource added.
				notify(); // kick other threads
			}
		
		} else {
			// much simpler - just insert ourselves in the head of the list
			r.setLink(list);
			list = r;
			// another thread may still be blocked waiting for a resource
			if (total == max)
				notify();
		}
		return true;
	}
    
	/**
	 * Fetches a resource from the pool possibly blocking until one is released.
	 */
    
	public synchronized Resource getB() {
		Resource r;
		int debug_resourcenumber;
		boolean interrupted = false;

		Debug.trace(this, "Pool " + this + " get blocking");
    		if (list == null) { // if the list is empty
			// The slot is counted as soon as null is returned, before the caller has built the
			// resource. The caller is expected to create it and later put it.
			if (total < max) { // if we are still attempting to be fully populated
				Debug.trace(this, "getb: request new resource creation (total="+(total+1)+")");
				// ask for the creation
				total++;
				return null; // tell the other end we are waiting for a new one!
			} else // no list, but we're fully populated, we'll have to block
				while (list == null) try {
					Debug.trace(this, "getb: block");
					wait(); // block until an element gets added to the list
					Debug.trace(this, "getb: " + this + "wake after block");
				} catch (InterruptedException e) { interrupted = true; }
			if (interrupted)
				Thread.currentThread().interrupt(); // restore the interrupt status for the caller
			// note that we wont just exit at this point - we might not have come out of wait when list becomes non null, so its best not to
			// make that assumption
			r = list;
			list = r.getLink();
			r.setLink(null);		
		} else {
			// there are some in the pool so unchain one and
			// return it.
			r = list;
			list = r.getLink();
			r.setLink(null);
		}
		// r goes into the first free slot. If the table is full, r is left untracked and traced as
		// -1.
		for (debug_resourcenumber = 0; (debug_resourcenumber < DEBUG_ALLOCSIZE) && (debug_allocedlist[debug_resourcenumber] != null); debug_resourcenumber++);
		if (debug_resourcenumber == DEBUG_ALLOCSIZE) {
			debug_resourcenumber = -1;
		} else {
			debug_allocedlist[debug_resourcenumber] = r;
		}
		Debug.trace(this, "getb() return resource " + debug_resourcenumber);
		return r;
	}

        /** 
	 * Get a resource from the pool, if one is available, a resource will be returned.
	 * Otherwise, if the pool is not yet at its full strength, this method returns
	 * null to ask the caller to create a new resource; if the pool is at full
	 * strength, NoResource is thrown.
	 */
    
	public synchronized Resource getNB() throws NoResource {
		Resource r;
		int debug_resourcenumber;

		Debug.trace(this, "Pool " + this + "get non blocking");
		if (list == null) { // if the list is empty
			if (total < max) { // if we are still attempting to be fully populated
				Debug.trace(this, "getnb: request new resource creation (total="+(total+1)+")");
				// ask for the creation
				total++;
				return null; // tell the other end we are waiting for a new one!
			} else { // no list, but we're fully populated, we'll have to fail
				Debug.trace(this, "getnb: none available");
				// When the pool is fully populated and the free list is empty, this throws instead
				// of blocking as getB does.
				throw new NoResource();
			}
		} else { // there are some resources on list. Unchain one and return it
			r = list;
			list = r.getLink();
			r.setLink(null);
		}
		for (debug_resourcenumber = 0; (debug_resourcenumber < DEBUG_ALLOCSIZE) && (debug_allocedlist[debug_resourcenumber] != null); debug_resourcenumber++);
		if (debug_resourcenumber == DEBUG_ALLOCSIZE) {
			debug_resourcenumber = -1;
		} else {
			debug_allocedlist[debug_resourcenumber] = r;
		}
		Debug.trace(this, "getnb() return resource " + debug_resourcenumber);
		return r;
	}
}
