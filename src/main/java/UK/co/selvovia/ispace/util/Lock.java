package UK.co.selvovia.ispace.util;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.ispace.ISException;

import java.util.Vector;

/**
 *Manage read and write locking between threads.
 *<p>
 *If an object needs more than one lock it should create another Lock
 * object to do that.
 */
public class Lock
{

/**
 * Once the state is DeadLock, releaseLock never resets it, so later readLock and writeLock calls
 * return false instead of waiting.
 */
public static final int ReadLock = 0;
public static final int WriteLock = 1;
public static final int NoLock = 2;
public static final int DeadLock = 3;

protected int currentLockType;
/**
 * Holds one entry per grant, so a thread may appear several times. Each grant needs its own
 * releaseLock.
 */
protected Vector currentHolders;

protected String name;

// The reader, if any, that is waiting in writeLock for the other readers to release.
private Thread upgradeWaiter = null;



public
Lock(String name)
{
    this.name = name;
    this.currentLockType = NoLock;
    this.currentHolders = new Vector();
}



/**
 *Return true once the read lock is obtained, false if the lock is dead.
 *
 *The read lock is obtained if no lock is held, or a read lock is held.
 *If a write lock is held then wait until it is released, unless this
 * thread is the only holder, in which case it is granted at once.
 */

public synchronized boolean
readLock()
  throws ISException
{
    // While a write lock or dead lock is in place. 
    while( (currentLockType != NoLock) && (currentLockType != ReadLock) ) {

        // This is checked before the DeadLock test. A sole holder, even of a write or killed lock,
        // is granted at once and the lock type is left unchanged.
        if(is_the_current_holder(Thread.currentThread())) {
            currentHolders.addElement(Thread.currentThread());
            return true;
        }

        if(currentLockType == DeadLock) {
            return false;
        } else {
            try {
                // Woken by releaseLock's notifyAll. The loop re-checks the state, because another
                // thread may have taken the lock first.
                wait();
            } catch( InterruptedException e ) {
                throw new ISException(e.toString());
            }
        }
    }

    // Reached only when the lock is free or read-locked, so any number of readers share it.
    currentLockType = ReadLock;
    currentHolders.addElement(Thread.currentThread());
    return true;
}



/**
 *The lock is granted if there are no locks, or
 * if this thread is the only holder of the lock(s).
 *Returns false if the lock is dead.
 */

public synchronized boolean
writeLock()
  throws ISException
{
    // Loops because a woken thread must re-check: another waiter may have taken the lock first.
    while(true) {
        // If no lock exists then grant a Write Lock. 
        if(currentLockType == NoLock) {
            currentLockType = WriteLock;
            currentHolders.addElement(Thread.currentThread());
            return true;
        } 
            
        
        // A sole reader is upgraded in place. If other readers hold the lock, this thread waits
        // until they release it.
        if(is_the_current_holder(Thread.currentThread())) {
            if(currentLockType == ReadLock) {
                currentLockType = WriteLock;  // Change the lock type. 
            }

            // The entry is added even on upgrade, so the upgrade must be released separately.
            currentHolders.addElement(Thread.currentThread());

            return true;
        } 
            
        

        if(currentLockType == DeadLock) {
            return false;
        } else {
            boolean upgrading = (currentLockType == ReadLock)
                && is_a_current_holder(Thread.currentThread());
            if(upgrading) {
                if(upgradeWaiter != null) {
                    throw new ISException("Can't upgrade while another reader waits to upgrade");
                }
                upgradeWaiter = Thread.currentThread();
            }
            try {
                wait();
            } catch( InterruptedException e ) {
                throw new ISException(e.toString());
            } finally {
                if(upgradeWaiter == Thread.currentThread()) {
                    upgradeWaiter = null;
                }
            }
        }
    }
}

    

/**
 *Kill the lock once it is free or held by only this thread.
 */
public synchronized void
killLock()
  throws ISException
{
    // Wait until the lock is free or this thread is the only holder. 
    while(currentLockType != NoLock && currentLockType != DeadLock) {

        // The sole holder kills the lock without releasing it, and its entries stay in
        // currentHolders.
        if(is_the_current_holder(Thread.currentThread())) {
            currentLockType = DeadLock;
            return;
        } else {
            try {
                wait();
            } catch( InterruptedException e ) {
                throw new ISException(e.toString());
            }
        }
    }

    currentLockType = DeadLock;
}



/**
 * Removes one entry for the calling thread. notifyAll wakes every waiter so each re-checks, and on
 * a dead lock they return false.
 */
public synchronized void
releaseLock()
  throws ISException
{
    if(is_a_current_holder(Thread.currentThread())) {
        int index = currentHolders.indexOf(Thread.currentThread());
        currentHolders.removeElementAt(index);

        if(currentHolders.isEmpty() && (currentLockType != DeadLock)) {
            currentLockType = NoLock;
        } 

        notifyAll();
    } else {
   	throw new ISException("Can't releaseLock when not a lock holder");
    }
}
    


public synchronized boolean
is_a_current_holder(Thread thread)
{
    return this.currentHolders.contains(thread);
}



/**
 *Return true if this thread is the only holder of the lock.
 *returns false if it is a current lock holder, but not the only one.
 */


public synchronized boolean
is_the_current_holder(Thread thread)
{
    // Returns true only if the list is non-empty and every entry is this thread. For example,
    // [T,T] gives true, [T,U] gives false, and [] gives false.
    boolean not_only_one_holder = true;

    for(int i = 0 ; i < currentHolders.size() ; i++) {
        if(currentHolders.elementAt(i) != thread) {
            return false;
        }

        not_only_one_holder = false;
    }

    if(not_only_one_holder) {
        return false;
    }

    return true;
}
   


private final String
currentLockTypeToString()
{
    String lock_string = null;

    switch(currentLockType) {
        case ReadLock : 
            lock_string = "ReadLock";
            break;
        case WriteLock : 
            lock_string = "WriteLock";
            break;
        case NoLock : 
            lock_string = "NoLock";
            break;
        case DeadLock : 
            lock_string = "DeadLock";
            break;
        default : 
            Debug.bug("Impossible Lock state.");
    }

    return lock_string;
}

}
