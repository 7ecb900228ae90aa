package UK.co.selvovia.ispace;

/**
 * An implementation of the Store.
 * A store is a name for a set of persistent data and the
 * root directory through which that data is accessed.
 */
public class StoreImpl 
implements Store
{
    // ------------------- Fields

    /**
     * The name of the Store.
     */
    private String myName;
    /**
     * The StoreManager this store belongs to. Set in the constructor
     */
    private StoreManager myStoreManager;
    /**
     * The Directory which is the root Directory of this store. This is the top of the store tree.
     */
    private Directory myRootDirectory;

    /**
     * A Store has a name, the StoreManager which created it and a root Directory.
     * @param theManager the StoreManager this store belongs to.
     * @param theName  a name which should be unique within the StoreManager which holds this Store.
     * @param fsRootPath the path to the FS Directory which contains stored data
     * @param mapper mapper which is used to create safe file names
     */
    public StoreImpl(StoreManager theManager, String theName, String fsRootPath, StringMapper mapper)
    throws ISException
    {
        // The name is kept exactly as given. Only fsRootPath is the mapped file-system name.
        myName = theName;
        myStoreManager = theManager;
        // Any ISException from building the directories propagates, so no Store object is created
        // for a path that cannot be opened.
        FSDirectory dd = new FSDirectory(fsRootPath, null, 
							               null, null, null, mapper);
        // The root directory is given this store, so the store must already have its name and
        // manager set at this point.
        myRootDirectory = new DirectoryImpl(dd, null,
							                null , this);
    }

    /**
     * Get the name of this Store. This is supplied by the StoreManager which constructs Store objects.
     */
    public String getName() {
        return myName;
    }

    /**
     * Get the StoreManager for this Store.
     */
    public StoreManager getStoreManager() {
        return myStoreManager;
    }

    /**
     * Get the StoreManager for this Store, as a StoreFactory.
     */
    public StoreFactory getStoreFactory() {
        return myStoreManager;
    }

    /**
     * Get the root directory object for this store.
     */
    public Directory getRootDirectory() {
        return myRootDirectory;
    }

}
