/*
 * Serves stores as subdirectories of one filesystem root, caching each loaded store in members by
 * name. newStore, lookup, remove and listNames reconcile that cache with the directory listing; on
 * a cache miss they read the "<name>.msf" meta record and call initStore, which builds a StoreImpl
 * over the store's directory, wraps it in capsule comms at a fresh or remembered cluster name, and
 * saves the record when it is new or changed. The factory must be wrapped as a capsule and then
 * given init before any store call, because init creates the root directory. main boots the
 * Nucleus from system properties, wraps and inits the factory, then parks its thread.
 */
package UK.co.selvovia.ispace.service;

import UK.co.selvovia.flexinet.cluster.CapsuleComms;
import UK.co.selvovia.flexinet.cluster.Nucleus;
import UK.co.selvovia.flexinet.cluster.comms.JustMagenta;
import UK.co.selvovia.flexinet.cluster.manager.CapsuleManagerImp;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Generator;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.ispace.Directory;
import UK.co.selvovia.ispace.ISException;
import UK.co.selvovia.ispace.Store;
import UK.co.selvovia.ispace.StoreFactory;
import UK.co.selvovia.ispace.storable.StoreManager;
import UK.co.selvovia.ispace.storable.manager.DirectoryImpl;
import UK.co.selvovia.ispace.storable.manager.StoreImpl;
import UK.co.selvovia.ispace.util.Lock;
import UK.co.selvovia.ispace.util.StringUtil;
import UK.co.selvovia.ispace.util.file.FSDirectory;
import UK.co.selvovia.ispace.util.file.NullStringMapper;
import UK.co.selvovia.ispace.util.file.StringMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class StoreFactoryImpl extends CapsuleManagerImp implements StoreFactory {

	String fsDirName;
	/**
	 * Root Directory built by internalInit; it stays null until one of the init methods has run.
	 */
	Directory dir;
	/**
	 * Passed to every FSDirectory this factory opens, the root and each store's.
	 */
	StringMapper stringMapper;
	/**
	 * Maps store name to StoreFactoryEntry; a store on disk may have no entry until a call loads
	 * it.
	 */
	Hashtable members;
		
	/**
	 * Bootstrap given to init; stores sharing this factory's comms record it, and a different
	 * recorded value forces a fresh cluster name.
	 */
	String boot;
	
		
	protected StoreFactoryImpl(String fsDirName, StringMapper stringMapper) {
	
		// The inherited thread group is destroyed and replaced by one named "<StoreFactory>";
		// ThreadGroup.destroy throws if that group still holds threads.
		threadGroup.destroy();
		threadGroup = new ThreadGroup("<StoreFactory>");
		
		this.stringMapper = stringMapper;
		members = new Hashtable();
		this.fsDirName=fsDirName;
	}
	
	/**
	 * Returns a factory not yet wrapped in capsule comms; the caller must wrap it, as main does,
	 * before init uses clusterComms.
	 */
	public static StoreFactoryImpl newUnwrapped(String fsDirName, StringMapper stringMapper) {
		
		return new StoreFactoryImpl(fsDirName, stringMapper);
	}
	
	public void init(String bootstrap, int ifaceId) throws ISException {
		
		boot = bootstrap;
		
		// Names the StoreFactory interface at the given id; a false result aborts with ISException
		// before internalInit runs.
		if (!clusterComms.nameIface(this, StoreFactory.class, ifaceId, true))
				throw new ISException("StoreFactoryImpl failed to grant its own Name.");
		
		internalInit();
	}

	public void init(String bootstrap) throws ISException {
		
		boot = bootstrap;
			
		Name clusterName = clusterComms.getClusterName();
	
		// Lets the comms choose the interface id, then prints it and the cluster name under the
		// property keys main reads, so a later run can pass them back and keep the same name.
		int ifaceId = clusterComms.nameIface(this, StoreFactory.class, true);
		System.out.println(new StringBuffer().append("generated new ifaceId: ispace.storefactory.ifaceid = ").append(ifaceId).toString());
		System.out.println(new StringBuffer().append("above clusterName: ispace.storefactory.clustername =\n").append(clusterName).toString());
		
		Generator binderTop = clusterComms.getBinderTop();
		
		Name storeFactoryName = binderTop.generateName(this, StoreFactory.class);
		
		try {
			System.out.println(new StringBuffer().append("ispace.storefactory =\n").append(binderTop.stringifyName(storeFactoryName)).toString());
		} catch (BadName bad) {
			throw new ISException(new StringBuffer().append("StoreFactoryImpl couldn't print its own Name.\n").append(bad).toString());
		}
		
		internalInit();
	}
	
	/*
	 *  Sets up the root storage directory.
	 */
	protected void internalInit() throws ISException {
			
		// The root FSDirectory and the DirectoryImpl over it each take their own lock; store
		// directories and ".msf" copies both live under this root.
		FSDirectory fsRoot = new FSDirectory(fsDirName, null,null,null,null, stringMapper, new Lock("StoreFactory's FSDirectory root"));
		dir = new DirectoryImpl(fsRoot, null,null,null,null, new Lock("StoreFactory's DirectoryImpl root"), clusterComms); 
	}
	
	/**
	 * Returns the existing store when it is cached or on disk, otherwise creates its directory.
	 * Example: "a" on disk but uncached loads "a.msf" and keeps its cluster name; "a" absent
	 * everywhere gets newDirectory("a"), a null record, a fresh cluster name and a new "a.msf"; a
	 * cached "a" whose directory is gone raises ISException.
	 */
	public synchronized Store newStore(String name) throws ISException {
		
		Directory storeDir = null;
		StoreFactoryEntry entry = (StoreFactoryEntry)members.get(name);
		
		try {
			storeDir = dir.lookupDirectory(name);
		} catch (IllegalArgumentException notLocal) {
			if (entry != null)
				throw new ISException(new StringBuffer().append("StoreFactoryImpl has a child store '").append(name).append("'\nwhich is not ").append("in the storage directory listing.").toString());
		}
		
		MetaStoreFactory msf = null;
		
		// The meta record sits in the root beside the store's directory, e.g. store "a" uses the
		// copy "a.msf".
		String metaStoreName = new StringBuffer().append(name).append(".msf").toString();
		
		// if we don't yet have a StoreManager for 'name', look for a MSF copy
		if (storeDir != null && entry == null) {
			try {
				// A missing copy leaves msf null, so initStore treats the store as never wrapped.
				Object o = dir.lookupCopy(metaStoreName);
				msf = (MetaStoreFactory)o;
			} catch (IllegalArgumentException noCopy) {
			}
		}
		
		// now, store may or may not exist yet
		if (storeDir ==null) {
			// an MSF wouldn't be stored here otherwise
			Debug.assert_(entry==null, "StoreFactoryImpl: impossible state");
			
			storeDir = dir.newDirectory(name);
		}
		Debug.assert_(storeDir !=null, "StoreFactoryImpl: impossible state");
		
		if (entry==null) {
		
			// at this point, either msf is a valid copy or it is null and we need to create
			// a new MSF and store copy it
	
			entry = initStore(storeDir, name, msf, metaStoreName);
			members.put(name, entry);
		}
		
		Store sref = (Store)entry.storeref;
		return sref;
	}
	
	private StoreFactoryEntry initStore(Directory storeDir, String name, MetaStoreFactory msf, String metaStoreName) throws ISException {
		
		// Meta info opens at the root's filesystem path and contents at the store's own path; the
		// casts rely on dir and storeDir being DirectoryImpl over FSDirectory, as internalInit and
		// newDirectory produce.
		String storeDirName = ((FSDirectory)((DirectoryImpl)dir).getDataDirectory()).getFSName();
		
		FSDirectory metaInfoFSDir = new FSDirectory(storeDirName,null,null,null,null, stringMapper, new Lock(new StringBuffer().append(name).append("'s FSDirectory for meta info").toString()));
		
		String storeContentsPath = ((FSDirectory)((DirectoryImpl)storeDir).getDataDirectory()).getFSName();
		
		StoreImpl store = StoreImpl.newUnwrapped(name, metaInfoFSDir, new FSDirectory(storeContentsPath,null,null,null,null, stringMapper, new Lock(new StringBuffer().append(name).append("'s FSDirectory for contents").toString())));
		
		// Set when the record is new or its bootstrap changes; only then is it copied into the
		// root.
		boolean needWriteMSF = false;
		
		// create a new MSF if there was no copy
		if (msf==null) {
			needWriteMSF = true;
			
			msf = new MetaStoreFactory();
		}
		
		CapsuleComms storeCapsuleComms=null;
		
		// instantiate separate capsule comms if the MSF asks for its own
		if (msf.ownCapsuleComms) {
			try {
				storeCapsuleComms = new JustMagenta(msf.bootstrap);
				
				if (msf.bootstrap==null) {
					msf.bootstrap = ((JustMagenta)storeCapsuleComms).getBootstrap();
					
					System.out.println(new StringBuffer().append("storeCapsuleComms inited itself at ").append(msf.bootstrap).toString());
				}
			} catch (InstantiationException inst) {
				throw new ISException(new StringBuffer().append("StoreFactoryImpl couldn't init storeCapsuleComms with bootstrap = ").append(msf.bootstrap).append("\n").append(inst).toString());
			}
		}
		// otherwise, we just use our own.
		else {
			// Shared comms: a record without a bootstrap takes the factory's.
			storeCapsuleComms = capsuleComms;
			
			if (msf.bootstrap==null)
				msf.bootstrap = boot;
		}
		
		StoreManager sm;
		
		// clusterName == null means this is a new store
		if ( msf.storeClusterName==null ) {
			// mobileNamer supplies a fresh cluster name for a store with no recorded one.
			sm = (StoreManager)storeCapsuleComms.wrap(store, StoreManager.class, mobileNamer, clusterComms);
		}
		// shared comms whose bootstrap differs from the stored one cannot reuse the old cluster name
		else if ((!msf.ownCapsuleComms)  && (!msf.bootstrap.equals(boot))) {
			Debug.help(new StringBuffer().append("StoreFactoryImpl: wrapping a Store at a different clusterName from that which it had before, because the Store's bootstrap information (").append(msf.bootstrap).append(") is incompatible").append(" with the Nucleus's (").append(boot).append(").").toString());
			
			// Example: record bootstrap X, factory bootstrap Y gives a fresh wrap, the record's
			// bootstrap becomes Y, and the record is rewritten.
			sm = (StoreManager)storeCapsuleComms.wrap(store, StoreManager.class, mobileNamer, clusterComms);
			
			needWriteMSF = true;
			msf.bootstrap = boot;
		}
		else {
			try {
				// Rewraps at the remembered cluster name; a BadName there becomes ISException.
				sm = (StoreManager)storeCapsuleComms.wrap(store, StoreManager.class, msf.storeClusterName, true, clusterComms);
			} catch (BadName bad) {
				throw new ISException("StoreFactoryImpl failed to wrap StoreImpl with comms at its old cluster name.");
			}
		}
		
		// we now have a new sm which may have been created, or an old one.
		msf = sm.init(msf, this);
		
		// The record copied is the one returned by sm.init, so whatever sm.init sets in it is what
		// gets saved.
		if (needWriteMSF) {
			dir.copyInto(metaStoreName, msf);
		}
		
		Store sref = (Store)sm.getStore();
		return new StoreFactoryEntry(sm, sref, name);
	}
		
	
	/**
	 * Delegates with an empty argument array, so it raises the same ISException as the
	 * three-argument form.
	 */
	public synchronized Tagged newStore(String name, Class cls) throws InstantiationException, ISException {
		
		return newStore(name, cls, new Object[]{});
	}
	
	public synchronized Tagged newStore(String name, Class cls, Object[] args) throws InstantiationException, ISException {
		
		// Class-based creation always throws ISException here, before cls or args are used.
		throw new ISException("newStore(Class cls) not implemented.");
	}
	
	/**
	 * A missing directory drops any cached entry and rethrows IllegalArgumentException. An
	 * uncached store is first loaded through initStore so its StoreManager exists to destroy; then
	 * its directory, its ".msf" record and its cache entry are removed, in that order.
	 */
	public synchronized void remove(String name) throws IllegalArgumentException, ISException {
		
		Directory storeDir = null;
		StoreFactoryEntry entry = (StoreFactoryEntry)members.get(name);
				
		// if a store exists, entry or no entry
		try {
			storeDir = dir.lookupDirectory(name);
		} catch (IllegalArgumentException notFound) {
			if (entry != null) members.remove(name);
			throw notFound;
		}
		Debug.assert_(storeDir != null, "StoreFactoryImpl: impossible state");
		
		MetaStoreFactory msf = null;
		String msfName = new StringBuffer().append(name).append(".msf").toString();
	
		if (entry==null) {
			try {
				Object o = dir.lookupCopy(msfName);
				msf = (MetaStoreFactory)o;
			} catch (IllegalArgumentException noCopy) {
			}
			entry = initStore(storeDir, name, msf, msfName);
			
			members.put(name, entry);
		}
			
		entry.store.destroy();
		dir.remove(name);
		dir.remove(msfName);
		members.remove(name);
	}
	
	public synchronized String[] listNames() throws ISException {
		
		// The directory listing is treated as authoritative and is what gets returned.
		String[] remadeList = dir.listDirectoryNames(); 
	
		// look for new entries to init
		for (int i=0; i<remadeList.length; i++) {
			// Each listed name without a cache entry is loaded now, reusing its ".msf" record when
			// one exists.
			if ((StoreFactoryEntry)members.get(remadeList[i])==null) {
				MetaStoreFactory msf=null;
				String msfName = new StringBuffer().append(remadeList[i]).append(".msf").toString();
				try {
					Object o = dir.lookupCopy(msfName);
					msf = (MetaStoreFactory)o;
				}catch (IllegalArgumentException noCopy) {
				}
				
				Directory storeDir = dir.newDirectory(remadeList[i]);
				StoreFactoryEntry entry = initStore(storeDir, remadeList[i], msf, msfName);
				members.put(remadeList[i], entry);
			}
		}
		
		// check all my members are in the list
		Enumeration en = members.elements();
		StoreFactoryEntry entry = null;
		String nextName = null;
		
		// Cached stores missing from the listing are only reported through Debug.help; they stay
		// in members.
		while (en.hasMoreElements()) {
			
			entry = (StoreFactoryEntry)en.nextElement();
			nextName = (String)entry.name;
			
			if (StringUtil.indexOfStringInArray(nextName, remadeList) == -1)
				Debug.help(new StringBuffer().append("StoreFactoryImpl has a member Store '").append(nextName).append("' which is not in the data directory listing").toString());
		}
		
		return remadeList;
	}
	
	/**
	 * Refreshes through listNames first, so every listed store has an entry; the array is sized
	 * from members and therefore also holds cached stores the listing no longer shows.
	 */
	public synchronized Store[] listStores() throws ISException {
		
		// updates the internal list of stores
		listNames();
		
		Store[] list = new Store[members.size()];
		Enumeration en = members.elements();
		
		StoreFactoryEntry entry;
		
		int cnt = 0;
		while (en.hasMoreElements()) {
			entry = (StoreFactoryEntry)en.nextElement();
						
			list[cnt++] = entry.storeref;
		}
		
		return list;
	}
		
	
	/**
	 * Same reconciliation as remove: a missing directory evicts the cache entry and rethrows, and
	 * an uncached store is loaded and cached before its reference is returned.
	 */
	public synchronized Store lookup(String name) throws IllegalArgumentException, ISException {

		Directory storeDir = null;
		StoreFactoryEntry entry = (StoreFactoryEntry)members.get(name);
		
		try {
			storeDir = dir.lookupDirectory(name);
		} catch (IllegalArgumentException notFound) {
			if (entry != null) members.remove(name);
			throw notFound;
		}
		Debug.assert_(storeDir != null, "StoreFactoryImpl: impossible state");
		
		if (entry==null) {
			MetaStoreFactory msf = null;
			String msfName = new StringBuffer().append(name).append(".msf").toString();
			try {
				Object o = dir.lookupCopy(msfName);
				msf = (MetaStoreFactory)o;
			} catch (IllegalArgumentException noCopy) {
			}
			
			entry = initStore(storeDir, name, msf, msfName);
			members.put(name, entry);
		}
		return entry.storeref;
	}
	
	
	public static void main(String [] argv) throws ISException {
		
		// Blocks on the warning before anything touches the current directory.
		danger();
		
		// if 'MOW.AWTenabled' isn't set, add it to the System Properties
		// and give it the value "false".
		if (System.getProperty("MOW.AWTenabled") == null) {
			// The new Properties takes the current system properties as defaults and adds only
			// MOW.AWTenabled=false.
			Properties props = new Properties(System.getProperties());
			props.put("MOW.AWTenabled", "false");
			System.setProperties(props);
		}
		
		// The storage root is the current directory, which is why danger() runs first.
		StoreFactoryImpl ifaceimp = StoreFactoryImpl.newUnwrapped(".", new NullStringMapper());
		
		String boot = System.getProperty("ispace.storefactory.bootstrap");
		// With no bootstrap property the Nucleus picks one, which is printed and then passed to
		// init.
		Nucleus.init(JustMagenta.class, boot);
		if (boot == null) {
			boot = Nucleus.getBootstrap();
			System.out.println(new StringBuffer().append("Nucleus inited itself at ispace.storefactory.bootstrap = ").append(boot).toString());
		}

		String clusterName = System.getProperty("ispace.storefactory.clustername");
		String ifaceIdStr = System.getProperty("ispace.storefactory.ifaceid");
		// The -1 default is only kept when the ifaceid property is absent, and then init(boot) is
		// used instead.
		int ifaceId=-1;
		if ( ifaceIdStr != null) ifaceId = Integer.parseInt(ifaceIdStr);
		
		// Both properties set wraps at the given cluster name; exactly one set is rejected;
		// neither set wraps at a fresh name.
		if ((clusterName != null) && (ifaceIdStr != null)) {
			
			try {
				Nucleus.wrapCapsule(ifaceimp, clusterName, true);
			} catch (BadName bad) {
				throw new ISException(new StringBuffer().append("StoreFactoryImpl couldn't get Nucleus to wrap Capsule at :").append(clusterName).append("\n").append(bad).toString());
			}
		}
		else if (!((clusterName==null) && (ifaceIdStr==null))) {
			throw new ISException("Either both ispace.storefactory.clustername and ifaceid must be valid, or both must be invalid.");
		}
		else {
			Nucleus.wrapCapsule(ifaceimp);
		}

		// two ways to init, one handles the case where ifaceId already set
		if (ifaceIdStr != null)
			ifaceimp.init(boot, ifaceId);
		else
			ifaceimp.init(boot);
		
		System.out.println("\nSuspending...");
		// Suspending the main thread keeps the process alive while the capsule serves calls.
		Thread.currentThread().suspend();
	}
	
	/**
	 *  Print a danger warning and wait for confirmation.
	 */
	 public static void danger() {
		 // Shown before main opens "." as the storage root, since remove deletes store
		 // subdirectories there.
		 System.out.println("DANGER\n======\n\nThis server may delete subdirectories of the current directory.\nPress Control+C to exit, Enter to continue.");
		 pause(); 
	 }
	 
	 /** Pause until the user presses enter. */
	 private static void pause() {
		 // An IOException is ignored, and end of input returns from readLine, so in both cases
		 // startup continues.
		 try {	
			 BufferedReader r= new BufferedReader(new InputStreamReader(System.in));
			 r.readLine();
		 } catch (IOException e) {
		 }
	 }
}
