package UK.co.selvovia.ispace.storable.manager;

import UK.co.selvovia.flexinet.cluster.Cluster;
import UK.co.selvovia.flexinet.cluster.UnMatchedLockException;
import UK.co.selvovia.flexinet.cluster.manager.CapsuleManagerImp;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.NameHandler;
import UK.co.selvovia.flexinet.core.naming.PartNameHandler;
import UK.co.selvovia.ispace.Directory;
import UK.co.selvovia.ispace.ISException;
import UK.co.selvovia.ispace.Store;
import UK.co.selvovia.ispace.StoreFactory;
import UK.co.selvovia.ispace.service.MetaStoreFactory;
import UK.co.selvovia.ispace.storable.DirectoryEntry;
import UK.co.selvovia.ispace.storable.StorableManager;
import UK.co.selvovia.ispace.storable.StoreManager;
import UK.co.selvovia.ispace.storable.XStore;
import UK.co.selvovia.ispace.util.DataDirectory;
import UK.co.selvovia.ispace.util.Lock;
import UK.co.selvovia.ispace.util.Strapper;

/**
 * A Store capsule holding directories and Storables.
 * <p>
 * Meta information on the Store (names of directories and Storables) is
 * kept in a {@link MetaStore} copied into a separate meta-directory.
 * 
 * @see UK.co.selvovia.ispace.storable.StorableManager
 * @see UK.co.selvovia.ispace.storable.manager.StorableManagerImpl
 * @see UK.co.selvovia.ispace.Directory
 * @see UK.co.selvovia.ispace.Store
 * @see UK.co.selvovia.ispace.StoreFactory
 * 
 * @see UK.co.selvovia.ispace.util.DataDirectory
 * @see UK.co.selvovia.ispace.util.Strapper
 */
public class StoreImpl 
    extends CapsuleManagerImp 
    implements StoreManager,Store,NameHandler,PartNameHandler, XStore
{
    /**
     * Name of this store.
     */
    private String myName; 
    
    /**
     * Taken from the MetaStoreFactory at initialisation.
     */
    private boolean ownCapsuleComms = false;
    
    /**
     * Factory returned by getStoreFactory().
     */
    private StoreFactory myStoreFactory;
    
    /**
     * Root directory of the store's contents.
     * Access protected by rootMember's Lock.
     */
    private Directory rootDirectory;
    /**
     * DataDirectory to hold data for root directory.
     */
    private DataDirectory rootDataDirectory;
    
    /**
     * Entry for the root directory.
     */
    private DirectoryEntry rootMember; 

    /**
     * DataDirectory to hold data for directory holding
     * information directly on Store meta-data.
     */
    private DataDirectory metaDataDirectory;
    /**
     * Directory for meta-directory holding information directly
     * on Store meta-data.
     */
    private Directory metaDirectory;
    
    /**
     * Object representing meta-data on the Store.
     */
    private MetaStore myMeta;
    
    /**
     * Name of meta-data object representing meta-data on the Store.
     * 
     * @see UK.co.selvovia.ispace.storable.manager.MetaStore
     */
    private String myMetaName;

    /**
     * Number of outstanding locks; calls wait while it is non-zero.
     */
    protected int lockCount;
    /**
     * Set by destroy. Afterwards startCall returns false and unlock does nothing.
     */
    protected boolean dead = false;

    /* segment definitions and data store buffer template */
    public static final int directorysegment=0;
    /**
     * Segment holding serialised Storable state in StorableManagerImpl.
     */
    public static final int datasegment=1;
    /* template for buffers holding stored data, set by the constructor */
    public static int[] buffertemplate;

    // classes resolved lazily by classForName()
    static Class storeClass;
    static Class directoryClass;
    static Class storableManagerClass;
    static Class storeImplClass;

    /**
     * Replaces the inherited thread group with one named after the store.
     */
    protected StoreImpl(String name, DataDirectory metaDataDirectory, DataDirectory rootDataDirectory)
   {
       // Static and reassigned by every constructor. StorableManagerImpl.store builds its buffers
       // from it.
       buffertemplate = new int[] {1, 1024};
       // ThreadGroup.destroy throws IllegalThreadStateException if the group still has threads or
       // was already destroyed.
       threadGroup.destroy();
       threadGroup = new ThreadGroup("<Store '"+name+"'>");
       myName = name;
       this.metaDataDirectory = metaDataDirectory;
       this.rootDataDirectory = rootDataDirectory;
   }

    /**
     * Returns a new, unwrapped StoreImpl.
     */
    public static StoreImpl newUnwrapped(String name, DataDirectory meta, DataDirectory contents)
    {
        return new StoreImpl(name, meta, contents);
    }

    /**
     * Names this store's Store interface (reusing the factory's name if it
     * has one), installs the name handlers and sets up the directories.
     *
     * @param factory Naming of the Store; filled in if not yet set.
     * @param storeFactory Factory returned by getStoreFactory().
     * @return factory
     */
    public MetaStoreFactory init(MetaStoreFactory factory, StoreFactory storeFactory)
        throws ISException
    {
        myStoreFactory = storeFactory;
        ownCapsuleComms = factory.ownCapsuleComms;
        // A factory that already carries a cluster name must get back its recorded interface Id,
        // otherwise init fails. Without a name, a fresh Id is allocated and written into the
        // returned factory.
        if (factory.storeClusterName != null)
        {
            // The ?: reads the cached Class, or loads and caches it on first use.
            if (!clusterComms.nameIface(this,(storeClass!=null)?storeClass:(storeClass=classForName("UK.co.selvovia.ispace.Store")),
                                        factory.storeIfaceId,true))
                throw new ISException("StoreImpl failed to grant its own Name.");
        }
        else
        {
            factory.storeClusterName = clusterComms.getClusterName();
            factory.storeIfaceId = clusterComms.nameIface(this,(storeClass!=null)?storeClass:(storeClass=classForName("UK.co.selvovia.ispace.Store")),true);
        }
        // fixName and fixPartName are reached through these handlers.
        capsuleComms.addNameHandler(this);
        clusterComms.setPartNameHandler(this);
        internalInit();
        return factory;
    }

    /**
     * The meta and root directories each get their own Lock. The root entry shares the root
     * directory's lock, which getRootDirectory and destroy take, and has an empty absname.
     */
    protected void internalInit()
        throws ISException
    {
        Lock lock = new Lock(myName+"'s DirectoryImpl for meta information");
        metaDirectory = new DirectoryImpl(metaDataDirectory, null, null, this, this, lock, clusterComms);
        Lock rootLock = new Lock(myName+"'s root DirectoryImpl for contents");
        rootDirectory = new DirectoryImpl(rootDataDirectory, null, null, this, this, rootLock, clusterComms);
        rootMember = new DirectoryEntry(null, DirectoryEntry.CHILD,
                                        new String[0], rootDirectory, rootLock);
       
        // For a store named "s" this gives "s.mst".
        myMetaName = myName+".mst";
        try
        {
            // A missing meta object (IllegalArgumentException) starts an empty MetaStore; other
            // failures propagate.
            myMeta =(MetaStore)((metaDirectory.lookupCopy(myMetaName)));
        }
        catch(IllegalArgumentException e)
        {
            myMeta = new MetaStore();
        }
        // register the root directory
        newDirectory(rootMember);
    }

    public Store getStore()
    {
        return this;
    }

    /**
     * A directory with a recorded absname gets its old interface Id back, and fails if that Id
     * cannot be granted. Only a newly allocated Id changes the meta information, so copyInto runs
     * only then.
     */
    public void newDirectory(DirectoryEntry de)
        throws ISException
    {
        Strapper strapper = new Strapper(de.absname);
        Integer ifaceId = (Integer)(myMeta.absNameToIfaceId.get(strapper));
        if (ifaceId != null)
        {
            if (!clusterComms.nameIface(de.member,(directoryClass!=null)?directoryClass:(directoryClass=classForName("UK.co.selvovia.ispace.Directory")),
                                        ifaceId.intValue(),true))
                throw new ISException("StoreImpl failed to grant a new Directory its old Name.");
            de.ifaceId = ifaceId.intValue();
            return;
        }
        de.ifaceId = clusterComms.nameIface(de.member,(directoryClass!=null)?directoryClass:(directoryClass=classForName("UK.co.selvovia.ispace.Directory")),true);
        myMeta.absNameToIfaceId.put(strapper,new Integer(de.ifaceId));
        myMeta.ifaceIdToAbsDirName.put(new Integer(de.ifaceId),de.absname);
        metaDirectory.copyInto(myMetaName,myMeta);
    }

    /**
     * Order matters. Wrapping yields the cluster and its name, the first store runs while storing
     * is still off, and the meta information is recorded last. If store() throws, nothing is
     * recorded and storing stays off.
     */
    public void newStorable(DirectoryEntry de)
        throws ISException
    {
        /* create and wrap the Storable's manager */
        StorableManagerImpl storableManager = new StorableManagerImpl(de);
        de.manager = storableManager;
        de.wrappedManager = (StorableManager)capsuleComms.wrap(de.manager,(storableManagerClass!=null)?storableManagerClass:(storableManagerClass=classForName("UK.co.selvovia.ispace.storable.StorableManager")),mobileNamer,clusterComms);
        de.cluster = (Cluster)(de.wrappedManager.getClusterIface().iface);
        de.name = de.wrappedManager.getClusterName();
        de.wrappedManager.store();
        storableManager.startStoring();
        /* record the meta-information for the new Storable */
        Strapper strapper = new Strapper(de.absname);
        myMeta.absNameToClusterName.put(strapper,de.name);
        myMeta.clusterNameToAbsStorableName.put(de.name,de.absname);
        metaDirectory.copyInto(myMetaName,myMeta);
    }


    public void restoreStorable(String key,InputBuffer store,DirectoryEntry de)
    throws ISException
    {
        /* look up the cluster name recorded for the Storable */
        Strapper strapper = new Strapper(de.absname);
        de.name = (Name) myMeta.absNameToClusterName.get(strapper);
        
        
        // A Storable can be restored only if absNameToClusterName holds its name.
        if(de.name == null)
        {
        	throw new ISException("StoreImpl cannot restore a Storable with " +
                                  "invalid meta information");
        }
        /* create the Storable's manager, using the recorded name as a hint */
        StorableManagerImpl storableManager = new StorableManagerImpl(de);
        de.manager = storableManager;
        // With the hint not enforced, wrap may choose another name instead of throwing BadName.
        boolean nameHint = false;
        try
        {
            de.wrappedManager = (StorableManager)capsuleComms.wrap(de.manager,(storableManagerClass!=null)?storableManagerClass:(storableManagerClass=classForName("UK.co.selvovia.ispace.storable.StorableManager")),de.name,nameHint,clusterComms);
        }
        catch(BadName e)
        {
            Debug.bug("BadName should not be called if the nameHint is not enforced.");
        }
        // State is restored before the cluster and distinguished iface are read and before storing
        // starts.
        de.manager.restore(key,store);
        de.cluster = (Cluster)(de.wrappedManager.getClusterIface().iface);
        de.member = de.wrappedManager.getDistinguishedIface();
        // the cluster may have been given a new name; if so, record it
        Name safeName = de.wrappedManager.getClusterName();
        // If the cluster got a new name, the state is stored again and both tables record the new
        // name, so fixName can find it.
        if(!de.name.equals(safeName))
        {
            de.wrappedManager.store();
            de.name = safeName;
            myMeta.absNameToClusterName.put(strapper,de.name);
            myMeta.clusterNameToAbsStorableName.put(de.name,de.absname);
            metaDirectory.copyInto(myMetaName,myMeta);
        }
        /* store after each call from now on */
        storableManager.startStoring();
    }

    /**
     * Drops the meta information and names of a directory.
     */
    public void removeDirectory(DirectoryEntry de)
   	throws IllegalArgumentException,ISException
    {
        Strapper strapper = new Strapper(de.absname);
        // Absent entries are tolerated. Names are dropped only if an Id was recorded, and the meta
        // copy is rewritten only if something was removed.
        Integer ifaceId = (Integer)myMeta.absNameToIfaceId.remove(strapper);
        String[] name = null;
        if (ifaceId != null)
            name = (String[])myMeta.ifaceIdToAbsDirName.remove(ifaceId);
        if (ifaceId != null)
            clusterComms.getBinderTop().dropNames(de.member,(directoryClass!=null)?directoryClass:(directoryClass=classForName("UK.co.selvovia.ispace.Directory")));
        if ((ifaceId != null) || (name != null))
            metaDirectory.copyInto(myMetaName,myMeta);
    }

   /**
     * Drops the meta information of a Storable and destroys its manager.
     */
    public void removeStorable(DirectoryEntry de)
        throws IllegalArgumentException,ISException
    {
        Strapper strapper = new Strapper(de.absname);
        // The manager is destroyed even if no meta information was recorded.
        Name safeClusterName = (Name)myMeta.absNameToClusterName.remove(strapper);
        String[] name = null;
        if (safeClusterName != null)
            name = (String[])myMeta.clusterNameToAbsStorableName.remove(safeClusterName);
        if (de.manager != null)
            de.manager.destroy();
        if ((safeClusterName != null) || (name != null))
            metaDirectory.copyInto(myMetaName,myMeta);
    }
    
    /**
     * Called when a cluster name can't be resolved.
     * <p>
     * Looks up the Storable recorded under the name, which restores it;
     * stale meta information is removed.
     * 
     * @param clusterName to operate on.
     * @return true if the Storable was found.
     */
    public boolean fixName(Object handler,Name clusterName)
    {
        // Looking up the Storable under its recorded path is what restores it.
        String[] name = (String[])myMeta.clusterNameToAbsStorableName.get(clusterName);
        if (name != null)
        {
            try
            {
                // The path without its last element names the parent directory; {a,b,s} gives
                // {a,b}.
                String[] tempDir = new String[name.length-1];
                System.arraycopy(name,0,tempDir,0,tempDir.length);
                Directory tempParent = rootDirectory.lookupDirectories(tempDir);
                // Does the absolute path of the Storable exist in the directory?
                tempParent.lookupStorableIface(name[name.length-1]);
                return true;
            }
            catch(IllegalArgumentException e) 
            {
                Debug.help("Storable restoration from a clusterName failed: "+e+"\nIt could have been removed since last used.");
                // Stale entry. Both directions are removed and the meta copy is rewritten; a
                // failed rewrite is only logged.
                myMeta.clusterNameToAbsStorableName.remove(clusterName);
                myMeta.absNameToClusterName.remove(new Strapper(name));
                try{metaDirectory.copyInto(myMetaName,myMeta);}
                catch(ISException ex) {Debug.help("StoreImpl having difficulty cleaning inconsistent state.");}
            }
            catch(ISException e){Debug.help("Storable restoration from a clusterName failed. "+e+"\nIt could have been removed since last used.");}
        }
        return false;
    }

    /**
     * Called when a part name (interface Id) can't be resolved.
     * <p>
     * Looks up the directory recorded under the Id;
     * stale meta information is removed.
     * 
     * @param partName interface Id to operate on.
     * @return true if the directory was found.
     */
    public boolean fixPartName(Object handler,Object partName)
    {
    	// Only Integer part names are treated as interface Ids; anything else returns false.
    	if(partName instanceof Integer)
    	{
    		Integer ifaceIndex = (Integer)partName;
    		int member = ifaceIndex.intValue();
    		String[] name = (String[])myMeta.ifaceIdToAbsDirName.get(ifaceIndex);
            if (name != null)
            {
                try
                {
                    ((Directory)rootMember.member).lookupDirectories(name);
                    return true;
                }
                catch(IllegalArgumentException e) 
                {
                    Debug.help("Directory restoration from a partName failed. It could have been removed since last used.");
                    // Stale entry. Both directions are removed and the meta copy is rewritten; a
                    // failed rewrite is only logged.
                    myMeta.ifaceIdToAbsDirName.remove(ifaceIndex);
                    myMeta.absNameToIfaceId.remove(new Strapper(name));
                    try{metaDirectory.copyInto(myMetaName,myMeta);}
                    catch(ISException ex) {Debug.help("StoreImpl having difficulty cleaning inconsistent state.");}
                }
                catch(ISException e){Debug.help("Directory restoration from an partName failed. It could have been removed since last used.");}
            }
            return false;
    	}
        return false;
    }

    // Store interface
    public String getName()
    {
        return myName;
    }

    public StoreFactory getStoreFactory()
    {
        return myStoreFactory;
    }

    // Store interface
    public Directory getRootDirectory()
    	throws ISException
    {
        try
        {
            // A refused read lock is reported as an invalid store.
            if (!rootMember.lock.readLock())
                throw new ISException("StoreImpl invalid.");
            try
            {
                return rootDirectory;
            }
            finally
            {
                rootMember.lock.releaseLock();
            }
        }
        catch(ISException e)
        {
            throw e;
        }
    }

    /**
     * Blocks new calls until matched by unlock().
     */
    public synchronized void lock()
    {
        lockCount++;
    }

    /**
     * Releases a lock taken by lock(), waking waiting calls when none remain.
     */
    public synchronized void unlock()
        throws UnMatchedLockException
    {
        // After destroy, an unmatched unlock is ignored instead of throwing.
        if (dead)
            return;
        if (lockCount > 0)
        {
            lockCount--;
            if (lockCount == 0)
                notifyAll();
        }
        else
        {
            throw new UnMatchedLockException();
        }
    }

    /**
     * Wait for locks to be zeroed; false once the store is dead.
     */
    public synchronized boolean startCall()
    {
        // Rechecks after every wakeup. An interrupt is swallowed and waiting resumes, and false is
        // returned once dead is seen.
        while (!dead)
        {
            if (lockCount == 0)
                return true;
            try
            {
                wait();
            }
            catch(InterruptedException e)
            {
            }
        }
        return false;
    }

    public synchronized void endCall()
    {
    }

    public void destroy()
    	throws ISException
   	{
        // Steps run in order under the root write lock. If one throws, later steps are skipped,
        // but the lock is still released.
        if (!rootMember.lock.writeLock())
            throw new ISException("StoreImpl invalid.");
        try
        {
            /* destroy all contents */
            rootDirectory.removeAll(true);
            /* remove the root directory */
            removeDirectory(rootMember);
            rootMember.lock.killLock();
            clusterComms.destroy();
            synchronized (this)
            {
                dead = true;
                notifyAll();
            }
            /* clear the meta information, then remove it. */
            myMeta.absNameToIfaceId.clear();
            myMeta.absNameToClusterName.clear();
            myMeta.clusterNameToAbsStorableName.clear();
            myMeta.ifaceIdToAbsDirName.clear();
            metaDirectory.remove(myMetaName);
        }
        finally
        {
            rootMember.lock.releaseLock();
        }
    }

    /* loads a class by name, rethrowing a failure as NoClassDefFoundError */
    static Class classForName(String name)
    {
        // A missing class surfaces as NoClassDefFoundError, so callers need not catch
        // ClassNotFoundException.
        try
        {
            return Class.forName(name);
        }
        catch(java.lang.ClassNotFoundException e)
        {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
