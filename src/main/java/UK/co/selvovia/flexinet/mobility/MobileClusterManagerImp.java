package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.cluster.ClusterState;
import UK.co.selvovia.flexinet.cluster.UnMatchedLockException;
import UK.co.selvovia.flexinet.cluster.awt.AWTEventSource;
import UK.co.selvovia.flexinet.cluster.manager.ClusterManagerImp;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;

/**
 *  This class publishes cluster manager functions for the
 *  MOW and allows the creation of the basic MobileCluster from
 *  the E6 ClusterManager
 */

public class MobileClusterManagerImp extends ClusterManagerImp
    implements ManagedMobileCluster, MobileClusterManager, MOManager {
    /**
     * Chooses whether getClusterIface exposes MobileCluster or ManagedMobileCluster.
     */
    protected boolean autonomous = true;
    /**
     * Set under the monitor together with lock(), so only one move or copy runs at a time.
     */
    protected boolean moving;
    protected Place place;
    /**
     * State held between receiveMove and syncMove.
     */
    protected ClusterState preSyncState;

    /* create a cluster manager without wrapping it */

    public static ClusterManagerImp newUnwrapped() {
	return new MobileClusterManagerImp();
    }

    /**
     * get the place we are at
     */
  
    public Place getPlace() {
	return place;
    }

    /**
     * get an AWT Event Source for us
     */

    public AWTEventSource getAWTEventSource() {
	return new AWTEventSource(this);
    }

    /**
     * Called to associate the object with a place
     * once set once - ignored ever after
     */

    public void setPlace(Place place) {
	// First place wins; later calls are ignored.
	if (this.place == null) {
	    this.place = place;
	}
    }

    public Tagged getClusterIface() {
	Class tmc;

	// Class objects are looked up once and cached in statics.
	if (autonomous)
	    tmc = (mobileClusterClass!=null?mobileClusterClass:(mobileClusterClass =
							    classForName("UK.co.selvovia.flexinet.mobility.MobileCluster")));
	else
	    tmc = (managedMobileClusterClass!=null?managedMobileClusterClass:(managedMobileClusterClass =
									 classForName("UK.co.selvovia.flexinet.mobility.ManagedMobileCluster")));
	comms.nameIface(this,tmc,1,false);
	return new Tagged(this,tmc);
    }

    public Name receiveMove(ClusterState cs) {
	// The state is only stored here. It is rebuilt in syncMove, after the source has redirected
	// naming.
	preSyncState = cs;
	return comms.getClusterName();
    }

    /** move initiative is passed to moved object. We must rebuild
     *  our state into a new object, and resume that one.
     */
  
    public void syncMove() {
	// not much we can do to recover from any failure here
	try {
	    // A failure to rebuild destroys the cluster, but the restart below runs in either case.
	    setContents(preSyncState);
	    setClusterEnvironment(cluster);
	    unlock();
	} catch (InstantiationException e) {
	    destroy();
	}
	// we fail to die!
	restart(new Moved());
    }
  
    public Tagged receiveCopy(ClusterState cs) {
	Tagged r = null;

	try {
	    setContents(cs);
	} catch (InstantiationException e) {
	    destroy();
	    return null;
	}

	if (cluster instanceof MobileObject)
	    r = ((MobileObject)cluster).copied();

	return r;
    }

    public synchronized void unlock() throws UnMatchedLockException {
	// The last lock cannot be released while a move is pending. Callers must clear moving before
	// their final unlock.
	if (lockCount == 1 && moving)
	    throw new UnMatchedLockException();
	super.unlock();
    }

    public boolean copyOrMovePending() {
	return moving;
    }

    /**
     * The caller returns at once; the move goes on in MoveThread, holding the lock taken here.
     */
    public synchronized void pendMove(Place dstPlace) throws MoveFailedException  {
	if (!moving) {
	    moving = true;
	    lock();
	    // acquire lock, then fork on another stack
	    MoveThread mt = new MoveThread(this,dstPlace);

	    mt.start();
	} else
	    throw new MoveOrCopyInProgress();
    }


    /**
     * If performMove returns normally, even after destroying on failure, the caller gets
     * ThreadDeath. A MoveFailedException propagates instead.
     */
    public void syncMove(Place dstPlace) throws MoveFailedException {
	synchronized (this) {
	    if (moving)
		throw new MoveOrCopyInProgress();
	    moving = true;
	    lock();
	}
	try {
	    performMove(dstPlace);
	} finally {
	    // moving must be cleared first, or unlock would throw on the last lock.
	    moving = false;
	    unlock();
	}
	// the calling thread must not continue once the cluster has moved
	throw new ThreadDeath();
    }

    /**
     * Same guard as syncMove, but the cluster keeps running and the copy's interface is returned.
     */
    public Tagged copy(Place dstPlace) throws MoveFailedException {
	synchronized (this) {
	    if (moving)
		throw new MoveOrCopyInProgress();
	    moving = true;
	    lock();
	}
	try {
	    return performCopy(dstPlace);
	} finally {
	    moving = false;
	    unlock();
	}
    }

    void performMove(Place dstPlace) throws MoveFailedException {
	MobileCluster dstCluster;
	Place dst = null;
	Name name;
		
	waitOnlyThread();

	// while we hold the comms lock we need to ensure that
	// others can't access our state.

	synchronized (this) {
	    dst = (Place)comms.getClusterByValueReference(dstPlace,placeClass!=null?placeClass:(placeClass = classForName("UK.co.selvovia.flexinet.mobility.Place")));
	    dstCluster = dst.createHintedMobileCluster(comms.getClusterName());

	    // A null name means the destination refused the move.
	    name = dstCluster.receiveMove(getContents());

	    if (name == null)
		throw new MoveFailedException("move refused");
	    // if the move cannot be completed by the comms layer
	    // then the algorithm fails (for now).
	    try {
		// A runtime failure here destroys this cluster and returns normally rather than throwing.
		if (!comms.redirectToCluster(name))
		    throw new MoveFailedException("unable to redirect naming");
	    } catch (RuntimeException e) { // catches all E6 exceptions
		destroy(); // move algorithm failed.
		return;
	    }
	    // notify the new object that it can now begin
	    try {
		// The destination rebuilds and resumes only after naming points to it.
		dstCluster.syncMove();
	    } catch (FlexiNetRuntimeException e) { // catches any timeouts
		// A timeout leaves the destination state unknown; this side is destroyed anyway.
		destroy();
		return;
	    }
	    // If we get here then all is well - the move has
	    // completed, and it is time to pack it in.
	    destroy();
	}
    }
  
    Tagged performCopy(Place dstPlace) throws MoveFailedException {
	MobileCluster dstCluster;
	Place dst = null;

	waitOnlyThread();

	// while we hold the comms lock we need to ensure that
	// others can't access our state.

	synchronized (this) {
	    dst = (Place)comms.getClusterByValueReference(dstPlace,placeClass!=null?placeClass:(placeClass = classForName("UK.co.selvovia.flexinet.mobility.Place")));

	    try {
		// Copies go to an unhinted cluster from createCluster, not createHintedMobileCluster.
		return (dstCluster = (MobileCluster)dst.createCluster()).receiveCopy(getContents());
	    } catch (FlexiNetRuntimeException e) {
		throw new MoveFailedException("copy call failed");
	    }
	}
    }

    protected void setClusterEnvironment(Object rootCluster) {
	// MobileObject roots get this manager directly. AutonomousMobileObject roots get a new
	// MobileObject wrapping it. Other roots get nothing.
	if (rootCluster instanceof MobileObject) {
	    MobileObject mo = (MobileObject)rootCluster;
	    mo.setClusterManager(this);
	} else if (rootCluster instanceof AutonomousMobileObject) {
	    MobileObject mo = new MobileObject(this);
	    AutonomousMobileObject amo = (AutonomousMobileObject)rootCluster;
	    amo.setClusterManager(mo);
	}
    }
  
    static Class mobileClusterClass, managedMobileClusterClass, placeClass;

    /**
     * A missing class becomes an unchecked NoClassDefFoundError.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
  
    protected MobileClusterManagerImp() {
    }
}
