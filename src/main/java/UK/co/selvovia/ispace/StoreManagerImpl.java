package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Tagged;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A StoreManager implementation. 
 */
public class StoreManagerImpl
implements StoreManager
{
     /**
      * The manager's directory, which holds one data directory per store.
      */
     DataDirectory dd;

     /**
      * A String mapper used to create safe names from uncertain Strings.
      */       
     StringMapper stringMapper;

     /**
      * The stores created by this StoreManager, keyed by store name.
      */
     Hashtable children;
    
    /**
     * Guards children and dd. Every public method takes it and releases it in a finally block. A
     * nested call by the same holder is granted again and counted separately.
     */
    private RWLock rwLock; 
    /**
     * Constructor: Bind to a directory. 
     * The directory can be the current one 
     * if a simple name is passed. 
     * @param dirName The name of the Directory in which to store stores
     * @param mapper A StringMapper used to create safe file names for the entries in children.
     */
    public StoreManagerImpl(String dirName, StringMapper mapper)
    throws ISException
    {
         stringMapper = mapper;
         try {
             dd = new FSDirectory(dirName, null, 
                                  null,  null, null, stringMapper);
         } catch (ISException e) { throw e; }
         children = new Hashtable();

         rwLock = new RWLock();
    }


    /**
     * Create a new Store with the given name, in the directory 
     * given in the constructor. 
     * An existing store is returned if that store exists.
     * @param name A String holding the name of the textual string identifier for the new store. Note that the textual string is mapped to a safe datastore name and may or may not be identical to the store name.
     * @return the specified Store object. If the Store identifer exists in the requested manager namespace, then the existing Store is returned.
     * @throws ISException if it fails to work.
     */
    public Store newStore(String name)
      throws ISException
    {
        Store state=null;
        DataDirectory ddd=null;
        // A write lock is needed here because this method may create a data directory and add to
        // children.
        writeLock();
        try {        
             // Creates a new store if there's no such data directory,
             // or returns a store for a data directory that already exists.
             // Stores are cached in children until removed.

            state = (Store)
                      children.get(name);
           
            if (state != null) {
                Debug.trace(this,"asked to make a store '"+name
                            + "'\nwhich is already known.");
            }
            // we look up the data directory whether or not there is a state
            try {
                // should be done every time to detect invalid state
                ddd = dd.lookupDataDirectory(name);
            } catch (IllegalArgumentException e) {
                // A missing data directory shows up as IllegalArgumentException. For a name that
                // is not cached, this is the normal "create it" path, so ddd stays null. For a
                // cached name it means the cache and the disk disagree.
                if (state != null) {
                    throw new ISException("StoreManagerImpl has a child store '"+name
                                          + "'\nwhich is not "
                                          +  "in the data storage directory listing.");
                }
            }

            if (ddd == null) {
                     // then leave state==null too.
                    
                Debug.assert_(state == null,"StoreManagerImpl: impossible state");
                // Reached only when neither a cached store nor a data directory exists.
                ddd = dd.newDataDirectory(name);
            }

            // Now we have a ddd, either way
            Debug.assert_(ddd != null,"StoreManagerImpl: impossible state");
   
            // the state is null if no such store existed
            if (state == null) {
                // Make the initial store state
                // from a valid data directory
                String fsName = ((FSDirectory)ddd).getFSName();

                // The cast requires dd to hand out FSDirectory instances; otherwise it throws
                // ClassCastException.
                state = new StoreImpl(this,name,fsName,stringMapper);
                // The store is cached so that later lookup and newStore calls return this same
                // object, which the test checks with ==.
                children.put(name,state);

            }
        } finally { unLock(); }
        return state;
    }


   public Tagged newStore(String name, Class cls) 
              throws java.lang.InstantiationException, ISException
   {
      Tagged t = null;
      writeLock();
      try {
         // The three-argument form takes the write lock again. RWLock grants it because this
         // thread is the sole holder, and each level releases its own entry.
         t = newStore(name, cls, new Object[] {});
      } finally {
         unLock();
      }
      return t;
   }


   public Tagged newStore(String name, Class cls, Object[] ctorParams) 
              throws java.lang.InstantiationException, ISException
   {
      writeLock();
      try {
         throw new ISException("newStore(Class cls) not implemented.");
      } finally {
         unLock();
      }
   }


    /**
     * Remove a store. To do this, first all the data files
     * and directories are deleted as if each Store entry had 
     * itself been removed.
     *
     *@param name A String holding the local name of the store 
     *to remove. This must be a local name.
     *@exception IllegalArgumentException if a store with the given local
     *name does not exist.
     */
    public void remove(String name)
    throws IllegalArgumentException, ISException
    {
                    
       writeLock();
       try {
         Store state = null;
         boolean existsInDS = false;
         DataDirectory ddd=null;
         String fsName = null;

         existsInDS = false;
         state = (Store)children.get(name);
         try {
                // should be done every time to detect invalid state
            ddd = dd.lookupDataDirectory(name);
            existsInDS =  ddd != null;
         } catch (IllegalArgumentException e) {
            // A cached store whose data directory is missing is dropped from children and from dd,
            // so a later newStore(name) can recreate it. The original IllegalArgumentException is
            // still thrown.
            if (state != null) {
               Debug.trace(this,"StoreManagerImpl has a store '"+name+"'\n"
                          + "which is not in the storage directory listing.");
               try {
                  // clean up so that a later newStore(name) can proceed
                  dd.remove(name);
      	       } catch (IllegalArgumentException e2) {
	          // IllegalArgumentException is the expected outcome here, because the lookup has just
	          // failed to find the directory.
	          Debug.traceX(this,"StoreManagerImpl got an expected exception "
                               +"trying to clean up its data directory.");
	       }
	      children.remove(name);
            }
            throw e;
         }
            
         Debug.assert_(existsInDS,"StoreManagerImpl: impossible state");

         // This code looks a lot like newStore(name). Almost the same.
         if (state == null) {
                    // the state is null if no such store existed
                // Make the initial store state
                // from a valid data directory
            fsName = ((FSDirectory)ddd).getFSName();
            // An uncached store is built only so that its root directory can be emptied below.
            state = new StoreImpl(this,name,fsName,stringMapper);
            children.put(name,state);

         }

         // Delete the contents of the store
         Directory rootDir = state.getRootDirectory();
         String[] storeListing = null;
         String dbtxt = "";
         // Failures are collected rather than thrown at once, so every entry is attempted. If any
         // entry fails, the store stays on disk and in children, and one ISException carries all
         // the messages joined by newlines.
         try {
            storeListing = rootDir.listNames();
         } catch (ISException e2) {
            dbtxt = e2.toString();
         }
         if (storeListing != null) {
            for (int i = 0; i < storeListing.length; i++) {
               try {
                  rootDir.remove(storeListing[i],true);
               } catch (IllegalArgumentException e2) {
                  dbtxt = dbtxt + "\n" + e2.toString();
               } catch (ISException e2) {
                  dbtxt = dbtxt + "\n" + e2.toString();
               }
            }
         }
         if (dbtxt.length() != 0) {
            throw new ISException(dbtxt);
         }
            // remove the store object files from disk
         dd.remove(name);
            // remove the store from our internal list
         children.remove(name);

         // Clean up any cached state
         ISTest.dropNames(state,
                          storeClass!=null?storeClass:(storeClass=classForName("UK.co.selvovia.ispace.Store")));
         // The class objects are loaded on first use and then kept in the static fields.
         ISTest.dropNames(rootDir,
                          directoryClass!=null?directoryClass:(directoryClass=classForName("UK.co.selvovia.ispace.Directory")));

       } finally { unLock(); }
    }


    /**
     * Get the list of stores associated with this StoreManager. 
     *@return a String[] holding the names of all stores.
     *@exception ISException something.
     */
    public String[] listNames()
    throws ISException
    {
	String[] listing = null;
        StoreImpl state = null;

        // listNames may add entries to children while holding only the read lock.
        readLock();
        try {

         listing = dd.listDataDirectoryNames();
         // Now make sure there is a state for each listing:

         // check the list against children;
         // stale entries in children are not removed

         for (int i = 0; i < listing.length;i++) {
            // Data directories that are on disk but not cached get a new store object here, built
            // as newStore does.
            synchronized (children) {
            state = (StoreImpl)
                    children.get(listing[i]);
            if (state == null) {
               // Make the initial store state
               // from a known valid data directory
               DataDirectory d = dd.newDataDirectory(listing[i]);
               String fsName = ((FSDirectory)d).getFSName();
               state = new StoreImpl(this,listing[i],fsName,stringMapper);
               children.put(listing[i],state);
            }
            }
         }
        } finally { unLock(); }
	return listing;
    }


    /**
     * Get the list of stores associated with this StoreManager. 
     *@return a Store[] array holding all stores.
     *@exception ISException something.
     */
    public Store[] listStores()
    throws ISException
    {
	readLock();
	try {

         // make sure children holds a store for every listing
         listNames();
         // The array is sized from children, not from the disk listing. Stale cached entries are
         // kept, so the result can be longer than listNames(). For example, if children holds {a,
         // b} and only a is on disk, two stores are returned.
         synchronized (children) {
         Store[] retValue = new Store[children.size()];

         Enumeration iter = children.elements();       
         int idx = 0;
         while (iter.hasMoreElements()) {
            retValue[idx] = (Store)iter.nextElement();
            idx++;
         }
         return retValue;
         }
        } finally { unLock(); }
    }


    /**
     * Get a particular Store managed by this StoreManager.
     * @param name is the name needed to access the Store mapped to that name.
     */
    public Store lookup(String name)
    throws IllegalArgumentException, ISException
    {
      Store state = null;
      boolean existsInDS = false;
      DataDirectory ddd = null;
      String fsName = null;

      // A missing data directory always ends in IllegalArgumentException. Unlike remove, a stale
      // cached store is only traced and is left in children.
      readLock();
      try {

         state = (Store)children.get(name);
               
         try {
               // should be done every time to detect invalid state
            ddd = dd.lookupDataDirectory(name);
            existsInDS = ddd != null;
         } catch (IllegalArgumentException e) {
            if (state != null) {
               Debug.trace(this,"StoreManagerImpl has a store '"+name+"'\n"
                          + "which is not in the storage directory listing.");
            }
            throw e;
         }

         Debug.assert_(existsInDS,"StoreManagerImpl: impossible state");


         synchronized (children) {
         state = (Store)children.get(name);
         if (state == null) {
                // Make the initial store state
                // from a known existing data directory.
           fsName = ((FSDirectory)ddd).getFSName();
           state = new StoreImpl(this,name,fsName,stringMapper);
           children.put(name,state);
         }
         }
      } finally { unLock(); }
      return state;
    }

    private void readLock() { 
       try {
          rwLock.setLock(Thread.currentThread(),RWLock.ReadLock);
       } catch (InterruptedException exc) {
          // The checked InterruptedException becomes unchecked, so callers need no throws clause.
          // Only the text of the original exception is kept.
          throw new RuntimeException(exc.toString());
       }
    }
    
    private void writeLock() { 
       try {
          rwLock.setLock(Thread.currentThread(),RWLock.WriteLock);
       } catch (InterruptedException exc) {
          throw new RuntimeException(exc.toString());
       }
    }
    
    private void unLock() {
       try {
          rwLock.releaseLock(Thread.currentThread());
       } catch (RWLockException exc) {
          // This happens only when the calling thread holds no lock, meaning lock and unlock calls
          // are not paired on this thread.
          throw new RuntimeException(exc.toString());
       }
    }


    /**
     * These are shared by all instances and filled on first use in remove. Class.forName returns
     * the same Class object each time, so filling a field twice is harmless.
     */
    static Class storeClass;
    static Class directoryClass;
    
    static Class classForName(final String name) {
        Class theClass = null;
        try { 
            theClass = Class.forName(name);                
        } catch (ClassNotFoundException exc) {
            // A missing class is turned into an Error, so remove does not have to declare the
            // checked exception.
            throw new NoClassDefFoundError(exc.getMessage());
        }
        return theClass;    
    }
}
