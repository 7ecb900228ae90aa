package UK.co.selvovia.ispace.storable.manager;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer;
import UK.co.selvovia.flexinet.basecomms.serialize.Serializer;
import UK.co.selvovia.flexinet.cluster.Cluster;
import UK.co.selvovia.flexinet.cluster.ClusterComms;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.serialize.ref.RefDeSerializerPool;
import UK.co.selvovia.flexinet.serialize.stub.StubSerializerPool;
import UK.co.selvovia.ispace.Directory;
import UK.co.selvovia.ispace.ISException;
import UK.co.selvovia.ispace.Store;
import UK.co.selvovia.ispace.storable.DirectoryEntry;
import UK.co.selvovia.ispace.storable.XDirectory;
import UK.co.selvovia.ispace.storable.XStore;
import UK.co.selvovia.ispace.util.DataDirectory;
import UK.co.selvovia.ispace.util.Lock;
import UK.co.selvovia.ispace.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Directory over a DataDirectory that keeps a cache of its members. Each member has a type: 0 is a
 * copy, 1 is a sub directory and 2 is a storable. A copy or storable is stored with a leading flag
 * byte that records which of the two it is; sub directories are listed separately by the
 * DataDirectory. Whenever both locks are needed, myLock is taken before a member's lock.
 */
public class DirectoryImpl implements Directory, XDirectory {
    private DataDirectory dd;
    private Store myStore;
    private XStore xStore;

    private String myDBName; // the name for this directory in the parent store.
    private Directory parent; // The parent directory
    private Directory root; 

    /**
     * Maps a member's simple name, not its absolute name, to its DirectoryEntry. Only read or
     * changed while myLock is write-locked, which is why even the listing methods take the write
     * lock: they may add entries for members not yet cached.
     */
    private Hashtable members;
    
    /**
     * The flag values differ from the member type numbers. CopiedInFlag 0 maps to type 0, but
     * StorableFlag 1 maps to type 2, because type 1 (sub directory) has no flag byte.
     */
    private static final byte CopiedInFlag = (byte)0;
    private static final byte StorableFlag = (byte)1;

    public static final int SEGMENTSIZE = 1;

    private Lock myLock;
    private ClusterComms clusterComms;

    public DirectoryImpl(DataDirectory dd, Directory parent,
		  Directory root, Store myStore, 
		  XStore xStore, Lock myLock, ClusterComms clusterComms) throws ISException {

	this.dd = dd;
	this.myStore = myStore;
	this.xStore = xStore;
	myDBName = this.dd.getName();

	this.parent = parent;

	this.members = new Hashtable();

	this.myLock = myLock;
	this.clusterComms = clusterComms;
	
	// A null root marks this instance as the root directory, which then refers to itself.
	if (root == null) {

	    // I must be the root directory

	    Debug.assert_(parent == null,
			  "A root DirectoryImpl cannot have a parent");

	    this.root = this;
	    // myDBName is used only in debug messages and toString. getName still returns the data
	    // directory's own name.
	    this.myDBName = "<root>";
	} else {
	   
	    // I can't be the root directory

	    Debug.assert_(parent != null, 
			  "A child Directory Impl must have a parent");
	    this.root = root;
	}
    }

    public DataDirectory getDataDirectory() throws ISException {

	// When the parent removes this directory it kills this same Lock object. A refused lock is
	// reported as an invalid directory.
	boolean gotLock = myLock.readLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try { return dd;} finally { myLock.releaseLock();}
    }

    public String getName() throws ISException {

	boolean gotLock = myLock.readLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    return dd.getName();
	} finally { myLock.releaseLock();}
    }

    public String[] getAbsoluteName() throws ISException {

	boolean gotLock = myLock.readLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");
	
	try {
	    return dd.getAbsoluteName();
	} finally { myLock.releaseLock();}
    }
    
    public String[] getPath() throws ISException {
	boolean gotLock = myLock.readLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    return dd.getPath();
	} finally { myLock.releaseLock();}

    }
	
    public Directory getParent() throws ISException {
	boolean gotLock = myLock.readLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    return parent;
	} finally { myLock.releaseLock();}
    }
    
    public Directory getRootDirectory() throws ISException {
	boolean gotLock = myLock.readLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    return root;
	} finally { myLock.releaseLock();}
    }
    
    public Store getStore() throws ISException {
	boolean gotLock = myLock.readLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");
	try {
	    return myStore;
	} finally { myLock.releaseLock();}
    }

    /**
     * A list of the names stored in this directory.
     * The order of entries in the returned array is not defined.
     * @throws ISException if this directory can't be listed
     **/
    public String[] listNames() throws ISException {
	// listObjectNames and listDirectoryNames take myLock again while it is held here.
	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");
	
	String[] objectNames = null;
	String[] directoryNames = null;

	try {
	    objectNames = listObjectNames();
	    directoryNames = listDirectoryNames();
	} finally {myLock.releaseLock();}
	
	// copy the names
	String[] result = 
	    new String[objectNames.length + directoryNames.length];
	
	// Object names come first, then directory names. For example, objects {"x"} and directories
	// {"d"} give {"x", "d"}.
	for (int i = 0; i < result.length; i++)
	    result[i] = (i < objectNames.length) ? objectNames[i]
		: directoryNames[i - objectNames.length];

	return result;
    }

    /**
     * A list of the object names stored in this directory.
     * There is no gaurantee of order of objects in the returned array.
     * This will include storable as well as copy objects.
     * @throws ISException if this directory can't be listed
     **/
    public String[] listObjectNames() throws ISException {

	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    String[] rawNames = dd.listDataNames();

	    // remove the sub directories from this list
	    Vector v = new Vector();
	    for (int i = 0; i < rawNames.length; i++) {
		
		// determine meta information about this member
		boolean gotMeta = false;
		int type = -1;
		DirectoryEntry entry = null;
		
		// An uncached name has no member lock to take. A cached one is read-locked only while its
		// meta byte is read.
		entry = (DirectoryEntry)members.get(rawNames[i]);
		
		boolean gotMemberLock = true;
		if (entry != null)
		    gotMemberLock = entry.lock.readLock();
		if (entry != null && !gotMemberLock)
		    throw new ISException("DirectoryImpl member invalid.");
		try {
		    // Names whose meta byte can't be read or mapped are left out. Per the comment below,
		    // this is how sub directories are dropped from the listing.
		    byte meta = reallyLookupMeta(rawNames[i]);
		    type = metaToType(meta);
		    gotMeta = true;
		} catch (ISException e) {
		} finally { 
		    if (entry != null)
			entry.lock.releaseLock();
		}
		if (gotMeta) {
		    // This value is not a sub-directory. 

		    if (entry != null) {

			// I knew about this member. Is it still the
			// same type I knew it as?
			if (entry.type != type)
			    throw
				new ISException("DirectoryImpl '" + getName() +
		    "'\n has found a member which was previously known as a child sub directory or as a member of a different type.");

		    } else {
			// I didn't know about this member

			// create a new entry
			entry = new DirectoryEntry(this, type,
						   newAbsName(rawNames[i]),
						   null,
						   new Lock(rawNames[i]));
			
			members.put(rawNames[i], entry);			
		    }		 
		    v.addElement(rawNames[i]);
		}
	    }
	    String[] names = new String[v.size()];
	    v.copyInto(names);

	    // sanity check on members Hashtable
	    Enumeration e = members.elements();
	    DirectoryEntry entry;
	    for(;e.hasMoreElements();) {
		String tmpName = null;
		entry = (DirectoryEntry)e.nextElement();
		// Type != 1 covers both copies and storables. A cached member missing from storage is only
		// reported through Debug.help; it is not removed.
		if (entry.type != 1) {
		    tmpName = entry.absname[entry.absname.length - 1];
		    boolean found = false;
		    for (int i = 0; i < names.length; i++)
			if (names[i].equals(tmpName))
			    found = true;
		    if (!found)
			Debug.help("DirectoryImpl '" + myDBName + 
				   "' has a member '" +
				   tmpName +
				   "' which is not in the data directory listing");
		}
	    }
	    return names;

	} finally {       
	    myLock.releaseLock();
	    	}
    }

    /**
     * Maps the stored meta flag to a member type.
     * Member types: 0 = copy, 1 = sub directory, 2 = storable.
     */
    private int metaToType(byte meta) throws ISException {
	// For example, a stored first byte of 1 gives type 2 (storable). Any byte other than 0 or 1 is
	// an ISException.
	if (meta == CopiedInFlag)
	    return 0;
	else if (meta == StorableFlag)
	    return 2;
	else
	    throw new ISException("DirectoryImpl couldn't convert meta to type");
    }


    /**
     * Copy an object into this directory, under a given name.
     * The directory must contain serializable objects.
     * Object serialisation is used to store the copy of the object.
     * If this objects contains references to other live objects then
     * those objects modifications will be not be reflected in this object.
     * This is in contrast to storable objects, where these types of
     * circular structures can be stored.
     * <p>
     * If the name exists in the directory it will be replaced by this object.
     * @param name The name under which to store the object.
     * @param object The object to store.
     * @exception ISException if the object can't be copied into this directory.
     **/
    public void copyInto(String name, Object object) throws ISException  {	

	DirectoryEntry entry = null;
	boolean gotMemberLock = false;

	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    try {

		entry = (DirectoryEntry)members.get(name);

		if (entry != null) {
		    gotMemberLock = entry.lock.writeLock();
		    if (!gotMemberLock)
			throw new ISException("DirectoryImpl member invalid.");
		}
	    
		if (entry != null) {
		    if (entry.type != 0)
			throw
			    new ISException("DirectoryImpl '" + getName() +
				"'\n couldn't copy data into '" + name +
		    "' because it was previously known as a child sub directory or as a member of a different type.");
		
		    entry.member = object;
		} else {
		    entry = new DirectoryEntry(this, 0,
					       newAbsName(name), object,
					       new Lock(name));

		    // The new entry goes into members before its lock is taken. This is safe only because
		    // myLock is still write-locked here.
		    members.put(name, entry);		

		    gotMemberLock = entry.lock.writeLock();
		    if (!gotMemberLock)
			throw new ISException("DirectoryImpl member invalid.");
		}
	    } finally {		    
		// The directory lock is dropped before the serialization below, so slow writes hold only
		// this member's write lock. The member lock was taken while myLock was held, so no other
		// caller could reach the entry first.
		myLock.releaseLock();
	    }

	    reallyCopyInto(name, object);
	} finally {
	    if (entry != null && gotMemberLock)
		entry.lock.releaseLock();
	}
    }

    /**
     * Serializes an object, tagged as a copy, into the data directory
     * under a given name.
     * @param name The name under which to store the object.
     * @param object The object to store.
     * @exception ISException if the object can't be copied into
     * this directory.
     **/
    private void reallyCopyInto(String name, Object object) throws ISException  {
	ByteArrayOutputStream bas = new ByteArrayOutputStream();
	DataOutputStream das = new DataOutputStream(bas);
	Serializer out;
	if (clusterComms != null)
	    out = clusterComms.getClusterByValueSerializer(das);
	else
	    out = (new StubSerializerPool()).getSerializerB(das);
	// The flag byte must come before the object, because reallyLookupMeta and reallyLookupCopy
	// read it first.
	try {
	    out.writeByte(CopiedInFlag);
	    out.writeObject(object);
	    // Flushed before toByteArray so that any bytes still held by the stream reach bas.
	    das.flush();
	} catch (IOException e) {
	    throw new ISException("DirectoryImpl '" + getName() + 
				  "'\ncouldn't copy object '" +
				  name +
				  "' because of\n" + 
				  e.toString());
	}
	
	dd.copyInto(name, bas.toByteArray());

	// release resources
	try {
	    out.free();
	    das.close();
	    bas.close();
	} catch (IOException e) {
	    // no-op
	} 
    }
    
    /**
     * A list of the copy names stored in this directory.
     * The order of entries in the returned array is not defined.
     * @throws ISException if this directory can't be listed
     **/
    public String[] listCopyNames() throws ISException {

	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    String[] rawNames = dd.listDataNames();

	    // remove the sub directories and the storables from this list
	    Vector v = new Vector();
	    for (int i = 0; i < rawNames.length; i++) {
		
		// determine meta information about this member
		boolean gotMeta = false;
		int type = -1;
		DirectoryEntry entry = null;
		
		entry = (DirectoryEntry)members.get(rawNames[i]);
		
		boolean gotMemberLock = true;
		if (entry != null)
		    gotMemberLock = entry.lock.readLock();
		if (entry != null && !gotMemberLock)
		    throw new ISException("DirectoryImpl member invalid.");
		try {
		    byte meta = reallyLookupMeta(rawNames[i]);
		    type = metaToType(meta);
		    gotMeta = true;
		} catch (ISException e) {
		} finally { 
		    if (entry != null)
			entry.lock.releaseLock();
		}
		if (gotMeta) {
		    // This value is not a sub-directory. 

		    if (entry != null) {

			// I knew about this member. Is it still the
			// same type I knew it as?
			if (entry.type != type)
			    throw
				new ISException("DirectoryImpl '" + getName() +
		    "'\n has found a member which was previously known as a child sub directory or as a member of a different type.");

		    } else {
			// I didn't know about this member

			// create a new entry
			entry = new DirectoryEntry(this, type,
						   newAbsName(rawNames[i]),
						   null,
						   new Lock(rawNames[i]));
			
			members.put(rawNames[i], entry);			
		    }		 
		    if (type == 0) {
			v.addElement(rawNames[i]);
		    }
		}
	    }
	    String[] names = new String[v.size()];
	    v.copyInto(names);

	    // sanity check on members Hashtable
	    Enumeration e = members.elements();
	    DirectoryEntry entry;
	    for(;e.hasMoreElements();) {
		String tmpName = null;
		entry = (DirectoryEntry)e.nextElement();
		if (entry.type == 0) {
		    tmpName = entry.absname[entry.absname.length - 1];
		    boolean found = false;
		    for (int i = 0; i < names.length; i++)
			if (names[i].equals(tmpName))
			    found = true;
		    if (!found)
			Debug.help("DirectoryImpl '" + myDBName + 
				   "' has a data member '" +
				   tmpName +
				   "' which is not in the data directory listing");
		}
	    }
	    return names;

	} finally {myLock.releaseLock();}
    }

    
    /**
     * Returns the copied object stored under a given name.
     */
    public Object lookupCopy(String name) throws IllegalArgumentException,
    ISException {
    
	DirectoryEntry entry = null;
	boolean gotMemberLock = false;

	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    try {
		entry = (DirectoryEntry)members.get(name);
	
		if (entry != null) {
		    gotMemberLock = entry.lock.readLock();
		    if (!gotMemberLock)
			throw new ISException("DirectoryImpl member invalid.");
		}
	    
		if (entry != null && entry.type != 0)
		    throw new IllegalArgumentException("DirectoryImpl '" +
		     getName() + "'\ncouldn't lookupCopy of an object because it is a child sub " + "directory or a storable.");

		// lookup the type, just in case i never knew it
		byte meta = reallyLookupMeta(name);
		int rawType = metaToType(meta);
		// The stored flag decides, not the cached type: a storable is refused here even when it is
		// cached as a copy.
		if (rawType == 2) {
		    if (entry != null && entry.type != 2)
		    throw new IllegalArgumentException("DirectoryImpl '" + 
		    getName() +
       "'\ncouldn't lookupCopy of an object because it is a storable, even though it is known as a member which is a copy.");
		    else
		    throw new IllegalArgumentException("DirectoryImpl '" + getName() +
		"'\ncouldn't lookupCopy of an object because it is a storable.");
		}
	    
		if (entry == null) {
		    entry = new DirectoryEntry(this, 0,
					       newAbsName(name), null,
					       new Lock(name));
		    members.put(name, entry);		
		
		    gotMemberLock = entry.lock.readLock();
		    if (!gotMemberLock)
			throw new ISException("DirectoryImpl member invalid.");
		}
	    } finally {
		myLock.releaseLock();
	    }

	    // The value is deserialized once and then served from the cache. This happens under the
	    // member's read lock only, after myLock has been released.
	    if (entry.member == null)
		entry.member = reallyLookupCopy(name);
	    return entry.member;
	} finally {
	    if (entry != null && gotMemberLock)
		entry.lock.releaseLock();
	}
    }    

    private Object reallyLookupCopy(String name) 
	throws IllegalArgumentException,
    ISException {
	byte[] b = dd.lookupData(name);
	InputStream bis = new ByteArrayInputStream(b);
	DataInputStream dis = new DataInputStream(bis);
    
	DeSerializer in;
	if (clusterComms != null)
	    in = clusterComms.getClusterByValueDeSerializer(dis);
	else
	    in = (new RefDeSerializerPool()).getDeSerializerB(dis);

	Object obj = null;
	try {
	    // check meta information
	    byte meta = in.readByte();
	    if (!(meta == CopiedInFlag))
		throw new ISException("DirectoryImpl '" +
        getName() + "'\ncouldn't lookup object '" + name +
        "' because\n" + "the meta information is inconsistent.");
	    // real work
	    obj = in.readObject();
	} catch (IOException e){
	    throw new ISException("DirectoryImpl '" +
        getName() + "'\ncouldn't lookup object '" + name +
        "' because of\n" + 
        e.toString());
	} catch (ClassNotFoundException e){
	    throw new ISException("DirectoryImpl '" +
        getName() + "'\ncouldn't lookup object '" + name +
        "' because of\n" + 
        e.toString());
	} finally {
	    // release resources
	    try {
		in.free();
		dis.close();
		bis.close();
	    } catch (IOException e) {
		// no-op
	    } 
	}
	return obj;
    }
    
    /**
     * Reads only the leading flag byte of a member. The deserializer must be the counterpart of
     * the serializer chosen in reallyCopyInto for the same clusterComms setting, or the flag will
     * not match.
     */
    private byte reallyLookupMeta(String name)throws IllegalArgumentException,
    ISException {
	// SEGMENTSIZE is passed to the data lookup here because only one byte is read below.
	byte[] b = dd.lookupData(name, SEGMENTSIZE);
	InputStream bis = new ByteArrayInputStream(b);
	DataInputStream dis = new DataInputStream(bis);
	DeSerializer in;
	if (clusterComms != null)
	    in = clusterComms.getClusterByValueDeSerializer(dis);
	else
	    in = (new RefDeSerializerPool()).getDeSerializerB(dis);
	    
	byte meta;
	try {
	    // check meta information
	    meta = in.readByte();
	} catch (IOException e) {
	    throw new ISException("DirectoryImpl '" +
        getName() + "'\ncouldn't lookup meta information about '" + name +
        "' because of\n" + 
        e.toString());
	} finally {
	    // release resources
	    try {
		in.free();
		dis.close();
		bis.close();
	    } catch (IOException e) {
		// no-op
	    }  
	}
	return meta;
    }
    
    
    /**
     * Returns all copied objects stored in this directory.
     */
    public Object[] listCopies() throws ISException { 
	// Each lookupCopy below takes myLock again while this call still holds it.
	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    String[] objectNames = listCopyNames();
	
	    Object[] result = new Object[objectNames.length];
	    for (int i = 0; i < objectNames.length; i++) {
		result[i] = lookupCopy(objectNames[i]);
	    }
	
	    return result;

	} finally {myLock.releaseLock();}	
    }

    
    /**
     * Creates a new storable under a given name, replacing any storable
     * of that name.
     */
    public Cluster newStorable(String name) throws ISException {

	DirectoryEntry entry = null;

	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    entry = (DirectoryEntry)members.get(name);
	    boolean gotMemberLock = false;
	    if (entry != null) {
		gotMemberLock = entry.lock.writeLock();
		if (!gotMemberLock)
		    throw new ISException("DirectoryImpl member invalid.");
	    }
	    // an existing storable with the same name must be removed
	    try {
		if (entry != null) {
		    if (entry.type != 2)
			throw new ISException("DirectoryImpl '" +
			getName() + 
			"'\n couldn't make a storable because '" + name + 
		"' is already known as a child sub directory or a member of a different type.");
		} else {
		    entry = new DirectoryEntry(this, 2,
					       newAbsName(name), null,
					       new Lock(name));
		    members.put(name, entry);
		    gotMemberLock = entry.lock.writeLock();
		    if (!gotMemberLock)
			throw new ISException("Directory member invalid.");	
		}

		// Killing the old lock makes holders of the old entry fail from now on. The replacement
		// below gets a fresh Lock.
		entry.lock.killLock();

		xStore.removeStorable(entry);

		members.remove(name);
	    } finally {
		if (entry != null)
		    entry.lock.releaseLock();		    
	    }
	    // create a new entry
	    entry = new DirectoryEntry(this, 2,
				       newAbsName(name), null, 
				       new Lock(name));
	    members.put(name, entry);
	    gotMemberLock = entry.lock.writeLock();
	    if (!gotMemberLock)
		throw new ISException("DirectoryImpl member invalid.");
	} finally {
	    myLock.releaseLock();
	}
	// xStore.newStorable runs after myLock has been released, holding only the new entry's write
	// lock. entry.cluster is read only after that call has had the entry.
	try{
	    xStore.newStorable(entry);
	    return entry.cluster;
	} finally {
	    entry.lock.releaseLock();
	}
    }
    
    
    /**
     * Stores the buffer contents, tagged as a storable, under a given name.
     */
    public void copyStorableInto(
    String name, OutputBuffer object) throws ISException {
	// The flag byte is written at the start of segment 0, where reallyLookupStorable reads it
	// first. This method takes no lock and leaves members unchanged.
	object.set_segment(0);
	try {
	    object.writeByte(StorableFlag);
	} catch (IOException e) {
	    throw new ISException("DirectoryImpl '" + getName()
	        + "'\ncouldn't copy Storable '" +
	        name +
	        "' because of\n" + 
	        e.toString());
	}
	dd.copyInto(name, object.get_data());
    }
    
    
    /**
     * A list of the storable names stored in this directory.
     * The order of entries in the returned array is not defined.
     * @throws ISException if this directory can't be listed
     */
    public String[] listStorableNames() throws ISException {

	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    String[] rawNames = dd.listDataNames();

	    // remove the sub directories and the copies from this list
	    Vector v = new Vector();
	    for (int i = 0; i < rawNames.length; i++) {
		
		// determine meta information about this member
		boolean gotMeta = false;
		int type = -1;
		DirectoryEntry entry = null;
		
		entry = (DirectoryEntry)members.get(rawNames[i]);
		
		boolean gotMemberLock = true;
		if (entry != null)
		    gotMemberLock = entry.lock.readLock();
		if (entry != null && !gotMemberLock)
		    throw new ISException("DirectoryImpl member invalid.");
		try {
		    byte meta = reallyLookupMeta(rawNames[i]);
		    type = metaToType(meta);
		    gotMeta = true;
		} catch (ISException e) {
		} finally { 
		    if (entry != null)
			entry.lock.releaseLock();
		}
		if (gotMeta) {
		    // This value is not a sub-directory. 

		    if (entry != null) {

			// I knew about this member. Is it still the
			// same type I knew it as?
			if (entry.type != type)
			    throw
				new ISException("DirectoryImpl '" + getName() +
		    "'\n has found a member which was previously known as a child sub directory or as a member of a different type.");

		    } else {
			// I didn't know about this member

			// create a new entry
			entry = new DirectoryEntry(this, type,
						   newAbsName(rawNames[i]),
						   null,
						   new Lock(rawNames[i]));
			
			members.put(rawNames[i], entry);			
		    }		 
		    if (type == 2) {
			v.addElement(rawNames[i]);
		    }
		}
	    }

	    String[] names = new String[v.size()];
	    v.copyInto(names);

	    // sanity check on members Hashtable
	    Enumeration e = members.elements();
	    DirectoryEntry entry;
	    for(;e.hasMoreElements();) {
		String tmpName = null;
		entry = (DirectoryEntry)e.nextElement();
		if (entry.type == 2) {
		    tmpName = entry.absname[entry.absname.length - 1];
		    boolean found = false;
		    for (int i = 0; i < names.length; i++)
			if (names[i].equals(tmpName))
			    found = true;
		    if (!found)
			Debug.help("DirectoryImpl '" + myDBName + 
				   "' has a data member '" +
				   tmpName +
				   "' which is not in the data directory listing");
		}
	    }
	    return names;


	} finally {myLock.releaseLock();}

    }
    
    
    /**
     * Returns the distinguished interface of the storable stored under
     * a given name.
     */
    public Tagged lookupStorable(String oid)
    throws IllegalArgumentException, ISException {

	DirectoryEntry entry = null;

	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    try {
		entry = (DirectoryEntry)members.get(oid);
		boolean gotMemberLock = true;

		if (entry != null) {
		    gotMemberLock = entry.lock.readLock();
		    if (!gotMemberLock)
			throw new ISException("DirectoryImpl member invalid.");
		}

		if (entry != null && entry.type != 2)
		    throw new IllegalArgumentException("DirectoryImpl '" +
	     getName() + "'\ncouldn't lookupStorable because it is a child sub " + "directory or a copy.");
	
		// lookup the type, just in case i never knew it
		byte meta = reallyLookupMeta(oid);
		int rawType = metaToType(meta);
		if (rawType == 0) {
		    if (entry != null && entry.type != 0)
			throw new IllegalArgumentException("DirectoryImpl '" + 
	    getName() + "'\ncouldn't lookupStorable because it is a copy, " + "even though it is known as a member which is a storable.");
		    else
			throw new IllegalArgumentException("DirectoryImpl '" + getName() +
		    "'\ncouldn't lookupStorable because it is a copy.");
		}
	    
		if (entry == null) {
		    entry = new DirectoryEntry(this, 2,
					       newAbsName(oid), null, 
					       new Lock(oid));
		    members.put(oid, entry);		
		    gotMemberLock = entry.lock.readLock();
		    if (!gotMemberLock)
			throw new ISException("DirectoryImpl member invalid.");
		}
	    } finally {
		myLock.releaseLock();
	    }

	    if (entry.cluster == null) {
		reallyLookupStorable(oid, entry);
	    }
	} finally {
	    if (entry != null)
		entry.lock.releaseLock();
	}
	// Filled lazily from the wrapped manager after every lock has been released. A null interface
	// is reported as an empty storable.
	if (entry.member == null) {
	    entry.member = entry.wrappedManager.getDistinguishedIface();
	    if (entry.member == null)
		throw new IllegalArgumentException("DirectoryImpl '" + getName() +
        "'\ncouldn't lookupStorable '" + oid + "' because it is empty.");   
	}
	return (Tagged)entry.member;
    }
    
    
    /**
     * Returns the cluster of the storable stored under a given name.
     */
    public Cluster lookupStorableIface(String oid)
    throws IllegalArgumentException, ISException {
	DirectoryEntry entry = null;

	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    try {
		entry = (DirectoryEntry)members.get(oid);
		boolean gotMemberLock = true;

		if (entry != null) {
		    gotMemberLock = entry.lock.readLock();
		    if (!gotMemberLock)
			throw new ISException("DirectoryImpl member invalid.");
		}

		if (entry != null && entry.type != 2)
		    throw new IllegalArgumentException("DirectoryImpl '" +
	    getName() + "'\ncouldn't lookupStorableIface because it is a child sub " + "directory or a copy.");

		// lookup the type, just in case i never knew it
		byte meta = reallyLookupMeta(oid);
		int rawType = metaToType(meta);
		if (rawType == 0) {
		    if (entry != null && entry.type != 0)
			throw new IllegalArgumentException("DirectoryImpl '" + 
	    getName() + "'\ncouldn't lookupStorableIface because it is a copy, " + "even though it is known as a member which is a storable.");
		    else
			throw new IllegalArgumentException("DirectoryImpl '" +
	    getName() + "'\ncouldn't lookupStorableIface because it is a copy.");
		}
	
		if (entry == null) {
		    entry = new DirectoryEntry(this, 2,
					       newAbsName(oid), null, 
					       new Lock(oid));
		    members.put(oid, entry);
		    gotMemberLock = entry.lock.readLock();
		    if (!gotMemberLock)
			throw new ISException("DirectoryImpl member invalid.");
		}
	    } finally {
		myLock.releaseLock();
	    }
	
	    if (entry.cluster == null) {
		reallyLookupStorable(oid, entry);
	    }

	    return entry.cluster;
	} finally {
	    if (entry != null)
		entry.lock.releaseLock();
	}
    }

    
    /**
     * Reads a storable from the data directory and restores it into
     * the given entry.
     */
    private void reallyLookupStorable(String oid, DirectoryEntry entry)
	throws IllegalArgumentException,
      ISException {

	byte[] b = dd.lookupData(oid);
	BasicInputBufferPool tmpPool = 
	    new BasicInputBufferPool(StoreImpl.buffertemplate);
	InputBuffer ib =
	    tmpPool.getInputBufferB(b, 0, b.length);
	ib.set_segment(0);

	try {
	    try {
		// check meta information
		byte meta = ib.readByte();
		// Anything but StorableFlag, including a copy's flag, is rejected before the buffer is
		// handed to xStore.
		if (!(meta == StorableFlag))
		    throw new ISException("DirectoryImpl '" +
				  getName() + "'\ncouldn't lookup storable '" + oid +
				  "' because\n" + "the meta information is inconsistent.");
	    } catch (IOException e){
		throw new ISException("DirectoryImpl '" +
	    getName() + "'\ncouldn't lookup Storable '" + oid +
	    "' because of\n" + 
	    e.toString());
	    }
	    // The buffer is positioned just after the flag byte, so xStore reads only the storable's
	    // own data. It fills the given entry.
	    xStore.restoreStorable(oid, ib, entry);
	} finally {
	    // release resources
	    ib.free();
	}
    }
    
    
    /**
     * Returns all storables stored in this directory.
     */
    public Tagged[] listStorables() throws ISException {
	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");
	
	try {
	    String[] objectNames = listStorableNames();
	
	    Tagged[] result = new Tagged[objectNames.length];
	    for (int i = 0; i < objectNames.length; i++) {
		result[i] = lookupStorable(objectNames[i]);
	    }
	
	    return result;		
	} finally {myLock.releaseLock();}
    }
    
    
    /**
     * Returns the sub directory of a given name, creating it if needed.
     */
    public Directory newDirectory(String name) throws ISException {
	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    DataDirectory sdd = null;

	    // lookup in the existing members
	    DirectoryEntry entry = (DirectoryEntry)members.get(name);
	    
	    if (entry != null && entry.type != 1) 
		throw new ISException("DirectoryImpl '" + getName() +
          "' couldn't make a sub directory '" +
		       name + "'\nbecause it exists as a member.");
	    
	    try {
		// IllegalArgumentException means the name is absent from storage. That is fine only if
		// nothing is cached under it, and then a new data directory is made below.
		sdd = dd.lookupDataDirectory(name);
	    } catch (IllegalArgumentException e) {
		if (entry != null)
		    throw new ISException("DirectoryImpl '" + getName() +
          "' has a child sub directory '" +
		       name + "'\nwhich is not in the data storage directory listing.");
	    }
	    if (sdd == null) {
		Debug.assert_(entry == null,
			      "DirectoryImpl: impossible state");
		sdd = dd.newDataDirectory(name);
	    }
	    Debug.assert_(sdd != null,
			  "DirectoryImpl: impossible state"); 
	    // The child DirectoryImpl and its entry share one Lock, so killing the entry's lock also
	    // invalidates the child. xStore may be null here.
	    if (entry == null) {
		Lock lock = new Lock(name);
		Directory new_dir =
		    new DirectoryImpl(sdd, this, root, myStore, 
				      xStore, lock, clusterComms);
		entry = new DirectoryEntry(this, 1,
					   newAbsName(name), new_dir, lock);
		if (xStore != null)
		    xStore.newDirectory(entry);
		members.put(name, entry);
	    }
	    return (Directory)entry.member;
	} finally {myLock.releaseLock();}
    }
    
    
    /**
     * Returns the directory at the given relative path, creating
     * missing sub directories.
     */
    public Directory newDirectories(String[] names) throws ISException {
	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    // An empty path ends the recursion at this directory. For example, {"a", "b"} becomes
	    // newDirectory("a").newDirectories({"b"}), and each level keeps its own lock while it
	    // descends.
	    if (names.length == 0)
		return this;
	    Directory d = newDirectory(names[0]);
	    String[] newnames = new String[names.length - 1];
	    System.arraycopy(names, 1, newnames, 0, newnames.length);
	
	    return d.newDirectories(newnames);
	} finally { myLock.releaseLock();}

    }
    
    
    /**
     * A list of the sub directory names in this directory.
     */
    public String[] listDirectoryNames() throws ISException {
	
	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");
	try {
	    // simply tell me what's in there
	    String[] sdda;
	    sdda = dd.listDataDirectoryNames();
	
	    // sanity check the Hashtable
	    for (int i = 0; i < sdda.length; i++) {
		DirectoryEntry entry = null;
		entry = (DirectoryEntry)members.get(sdda[i]);
		if (entry != null) {
		    if (entry.type != 1)
			throw new ISException("DirectoryImpl '" + getName() +
             "' has found a child subdirectory which was previously known" +
             " as a data member.");
		} else {
		    // A sub directory found in storage but not cached gets its DirectoryImpl and entry
		    // built here, in the same way as in newDirectory.
		    Lock lock = new Lock(sdda[i]);
		    DataDirectory dds;
		    dds = dd.newDataDirectory(sdda[i]);
		    Directory new_dir = new DirectoryImpl(dds, this, root,
				      myStore, xStore, lock, clusterComms);
		    entry = new DirectoryEntry(this, 1,
					   newAbsName(sdda[i]), new_dir, lock);
		    if (xStore != null)
			xStore.newDirectory(entry);
		    members.put(sdda[i], entry);
		}
	    }

	    // sanity check on members Hashtable
	    Enumeration e = members.elements();
	    DirectoryEntry entry;
	    for(;e.hasMoreElements();) {
		String tmpName = null;
		entry = (DirectoryEntry)e.nextElement();
		if (entry.type == 1) {
		    tmpName = entry.absname[entry.absname.length - 1];
		    if (StringUtil.indexOfStringInArray(tmpName, sdda) == -1)
			Debug.help("DirectoryImpl '" + myDBName + 
				   "' has a child sub directory '" +
				   tmpName +
				   "' which is not in the data directory listing");
		}
	    }

	    return sdda;

	} finally {myLock.releaseLock();}
    }
    
    
    /**
     * Returns the existing sub directory of a given name.
     */
    public Directory lookupDirectory(String name) 
    throws IllegalArgumentException, ISException {

	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    DataDirectory sdd = null;
	    boolean sdda;
	    
	    // lookup in the existing members
	    DirectoryEntry entry = null;
	    entry = (DirectoryEntry)members.get(name);
	    
	    try {
	    	sdd = dd.lookupDataDirectory(name);
	    } catch (IllegalArgumentException e) {
		// A cached sub directory that storage no longer has is dropped from members before the
		// exception is passed on.
		if (entry != null && entry.type == 1)
		    members.remove(name);
		throw e;
	    }
	    sdda = (sdd != null);

	    Debug.assert_(sdda,
			  "DirectoryImpl: impossible state"); 
	    if (entry == null) {
		Lock lock = new Lock(name);
		Directory new_dir =
		    new DirectoryImpl(sdd, this, root, myStore,
				      xStore, lock, clusterComms);
		entry = new DirectoryEntry(this, 1,
					   newAbsName(name), new_dir, lock);
		if (xStore != null)
		    xStore.newDirectory(entry);
		members.put(name, entry);
	    }
	    return (Directory)entry.member;
	} finally {myLock.releaseLock();}
    }
    
    
    /**
     * Returns the existing directory at the given relative path.
     */
    public Directory lookupDirectories(String[] names)
    throws IllegalArgumentException, ISException {
	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    if (names.length == 0)
		return this;
	    
	    Directory d = lookupDirectory(names[0]);
	    String[] newnames = new String[names.length - 1];
	    System.arraycopy(names, 1, newnames, 0, newnames.length);
	
	    return d.lookupDirectories(newnames);
	} finally {myLock.releaseLock();}
    }
    
    
    /**
     * Returns all sub directories of this directory.
     */
    public Directory[] listDirectories() throws ISException {
	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    // simply tell me what's in there
	    Directory[] result = new Directory[listDirectoryNames().length];

	    Enumeration e = members.elements();

	    int i = 0;
	    DirectoryEntry entry;
	
	    for(;e.hasMoreElements();) {
		entry = (DirectoryEntry)e.nextElement();
		if (entry.type == 1) {
		    result[i] = (Directory)entry.member;
		    i++;
		}
	    }
	    return result;
	} finally {myLock.releaseLock();}

    }
    
    
    /**
     * Removes a member, without removing the contents of a sub directory.
     */
    public void remove(String name)
    throws IllegalArgumentException, ISException {
	remove(name, false);
    }
    
    
    /**
     * Removes a data member or a sub directory; a sub directory's
     * contents are removed first if recursive is set.
     */
    public void remove(String name, boolean recursive)
    throws IllegalArgumentException, ISException {

	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    DirectoryEntry entry = null;
	    boolean gotMemberLock = false;
	    entry = (DirectoryEntry)members.get(name);

	    if (entry != null) {
		gotMemberLock = entry.lock.writeLock();
		if (!gotMemberLock)
		    throw new ISException("DirectoryImpl member invalid.");
	    }

	    try {
		// A data value is tried first. A sub directory name gets here only if its meta lookup
		// fails with IllegalArgumentException.
		IllegalArgumentException typeMismatch = null;
		try {
		    // remove a data value 
		    // lookup the type, just in case i never knew it
		    byte meta = reallyLookupMeta(name);
		    int rawType = metaToType(meta);
	    
		    if (entry != null) {
			if (entry.type != rawType)
			    throw typeMismatch =
				new IllegalArgumentException("DirectoryImpl '" + 
	    getName() + "' \ncouldn't remove data member '" + name + "' because\n" + "it was thought to be a child sub directory or as a member of a different type.");
		    } else {
			entry = new DirectoryEntry(this, rawType,
						   newAbsName(name), null, 
						   new Lock(name));
		    
			members.put(name, entry);
			gotMemberLock = entry.lock.writeLock();
			if (!gotMemberLock)
			    throw new ISException("Directory member invalid.");
		    }
		    // For a data member the storage entry is removed before the store's storable.
		    // removeAll uses the opposite order.
		    dd.remove(name);
		    if (entry.type == 2) {
			xStore.removeStorable(entry);
		    }
		    entry.lock.killLock();

		    members.remove(name);

		    return;
		} catch (IllegalArgumentException e) { // no data value
		    if (e == typeMismatch)
			throw e;
		}

		// remove a sub directory
		DataDirectory sdd = null;
		boolean sda;
		try {
		    sdd = dd.lookupDataDirectory(name);
		    sda = (sdd != null);
		} catch (IllegalArgumentException e) {
		    if (entry != null) {
			entry.lock.killLock();
			members.remove(name);
			throw new IllegalArgumentException("DirectoryImpl '" + 
	    getName() + "' \ncouldn't remove Directory '" + name + "' because\n" + "it does not exist in the data storage despite being in the set of known sub Directories");
		    } else {
			throw new IllegalArgumentException("DirectoryImpl '" + 
	    getName() + "' \ncouldn't remove Directory '" + name + "' because\n" + "it does not exist in the data storage.");		    
		    }
		}
		Debug.assert_(sda,
			      "DirectoryImpl: impossible state");
	    
		if (entry == null) {
		
		    Lock lock = new Lock(name);
		    Directory new_dir =
			new DirectoryImpl(sdd, this, root, myStore, 
					  xStore, lock, clusterComms);
		    entry = new DirectoryEntry(this, 1,
					       newAbsName(name), new_dir, lock);
		    if (xStore != null)
			xStore.newDirectory(entry);
		    members.put(name, entry);
		    gotMemberLock = entry.lock.writeLock();
		    if (!gotMemberLock)
			throw new ISException("sub FSDirectory invalid.");
		}
	    
		// A recursive remove empties the child through its own removeAll while it still exists in
		// storage, before its own storage entry goes.
		if (recursive)
		    ((Directory)entry.member).removeAll(recursive);
	    
		dd.remove(name);
		if (xStore != null)
		    xStore.removeDirectory(entry);
		// For a sub directory this is the same Lock object the child DirectoryImpl holds as
		// myLock, so after this the child's methods can no longer take it.
		entry.lock.killLock();

		members.remove(name);
	    } finally {
		if (entry != null)
		    entry.lock.releaseLock();	
	    }
	} finally {
	    myLock.releaseLock();
	}
    }
  

    
    /**
     * Removes all data members; sub directories are removed as well
     * if recursive is set.
     */
    public void removeAll(boolean recursive) throws ISException {

	boolean gotLock = myLock.writeLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");

	try {
	    // After listObjectNames every returned name has an entry in members, so the lookups below
	    // never give null.
	    String[] objectNames = listObjectNames();

	    for (int i = 0; i < objectNames.length; i++) {
		DirectoryEntry entry = (DirectoryEntry)members.get(objectNames[i]);

		boolean gotMemberLock = entry.lock.writeLock();
		if (!gotMemberLock)
		    throw new ISException("DirectoryImpl member invalid.");
		try{
		    if (entry.type == 2) {
			xStore.removeStorable(entry);
		    }
		    dd.remove(objectNames[i]);
		    entry.lock.killLock();
		    members.remove(objectNames[i]);
		} finally {
		    entry.lock.releaseLock();
		}
	    }
		
	    // Without recursive, sub directories and their contents are left untouched.
	    if (!recursive) return;

	    String[] sdda = listDirectoryNames();

	    for (int i = 0; i < sdda.length; i++){
		DirectoryEntry entry = (DirectoryEntry)members.get(sdda[i]);
		boolean gotMemberLock = entry.lock.writeLock();
		if (!gotMemberLock)
		    throw new ISException("DirectoryImpl member invalid.");		
		try{
		    ((Directory)entry.member).removeAll(recursive);
		    if (xStore != null)
			xStore.removeDirectory(entry);
		    dd.remove(sdda[i]);
		    entry.lock.killLock();
		    members.remove(sdda[i]);
		} finally {
		    entry.lock.releaseLock();
		}
	    }
	} finally {myLock.releaseLock();}
    }

    
    /**
     * Absolute name of a member of this directory.
     */
    private String[] newAbsName(String name) throws ISException {
	// The last element is the member's own name, which the sanity checks read back. For example,
	// parent {"a", "b"} and name "c" give {"a", "b", "c"}.
	String[] parentName = getAbsoluteName();
	String[] newName = new String[parentName.length + 1];
	System.arraycopy(parentName, 0, newName, 0, parentName.length);
	newName[newName.length - 1] = name;
	return newName;
    }
    
    
    public String toString() {
	// toString never throws ISException; if the lock can't be taken it falls back to myDBName
	// alone.
	try {
	    return
		"pathName = " + StringUtil.stringArrayToString(getPath()) +
		" + " +
		"myName = " + myDBName +
		" = " +
		"absoluteName = " +
		StringUtil.stringArrayToString(getAbsoluteName());
	} catch (ISException e) {
	    return "myName = " + myDBName + " threw ISException during toString(): " + e;
	}
    }
    
        
    private void trace(int offset) 
	throws ISException {
    }       

    /**
     * Checks that this directory is still valid.
     */
    public void trace() throws ISException {
	// Only checks that the lock can still be taken, and releases it at once.
	boolean gotLock = myLock.readLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");
	myLock.releaseLock();
    }

    private void traceMemory(int offset) 
    throws ISException {
    }

    /**
     * Checks that this directory is still valid.
     */
    public void traceMemory() throws ISException {
	boolean gotLock = myLock.readLock();
	if (!gotLock)
	    throw new ISException("DirectoryImpl invalid.");
	myLock.releaseLock();
    }
}
