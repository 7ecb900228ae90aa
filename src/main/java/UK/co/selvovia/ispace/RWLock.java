package UK.co.selvovia.ispace;

import java.util.Vector;

/**
  * A read write lock. Can be locked by setLock,
  * which blocks all threads other than the lock holder.
  * When the thread setting the lock leaves the X section,
  * it has to release the lock by calling releaseLock.
  * Every grant of the lock is recorded in a list of holders.
  * This enables the same thread to set more than one write lock.
  * Thus the same thread can call setLock on two
  * or more X sections, one of which is encapsulated
  * within the other.
  */
public class RWLock
{

    /**
     * The three lock states. NoLock is the initial state, and the lock returns to it when the last
     * holder releases.
     */
    public static final int ReadLock=0;
    public static final int WriteLock=1;
    public static final int NoLock=2;


    /**
     * Every holder shares one lock type. Concurrent holders are therefore all readers, or one
     * thread holding the lock one or more times.
     */
    protected int currentLockType = NoLock;

    /**
      * The vector containing a reference to all the
      * threads that currently hold a lock. A thread
      * appears once for each time it was granted the lock.
      */
    protected Vector currentHolders = new Vector();


    /**
      * Sets the lock for the current holder thread.
      * If the lock is already set, this method blocks.
      * @param requester The thread that requests a lock.
      * Note this thread must always be the one currently calling this method.
      * @param requestedLockType The type of lock the thread
      * requests. Is it a read lock or a write lock?
      * @exception InterruptedException An exception thrown
      * by a call to wait.
      */

    public synchronized void setLock(    Thread requester,  
                                         int requestedLockType)
           throws InterruptedException 
    {

        // Block thread until lock is released
        while( (currentLockType != NoLock) && 
               !((currentLockType == ReadLock) && (requestedLockType == ReadLock))
             ) 
        {
            // Check if the current holder has requested the lock.
            if (is_the_current_holder(requester)) {
                // It has! So grant it a write lock again.
                currentLockType = WriteLock;
                // Each re-entrant grant adds another entry, so every setLock needs its own
                // releaseLock. A sole holder that asks for a read lock still gets WriteLock. A
                // sole reader that asks for a write lock is upgraded here without waiting.
                currentHolders.addElement(requester);
                return;
            }
            // Else wait for someone else to release the lock.
            try { wait(); } 
            catch (InterruptedException e) {
                // If an interrupt occurs, the read or write lock
                // has not been granted, so pass it on.
                throw e;
            }
        }

        // Read locks can be granted simultaneously, so several
        // threads may hold a read lock at once.
        currentLockType = requestedLockType;
        // A read request made while readers already hold the lock skips the loop and joins them.
        // This happens even if writers are waiting, because nothing gives writers priority.
        currentHolders.addElement(requester);

    }

    /**
      * Releases a read/write lock and notifies
      * any threads blocked on setLock of that fact.
      * Must be called only when the current thread
      * holds the lock.
      * @param releaser The thread that requests to
      * be stopped as a lock holder. This thread must
      * be a lock holder, otherwise a RWLockException
      * is generated.
      * @throws RWLockException if the thread is not a lock holder
      */
    public synchronized void releaseLock(Thread releaser)
    throws RWLockException 
    {
        // Throw an exception is the thread tries to release the lock
        // when it is not a current lock holder.
        if (!is_a_current_holder(releaser)) {
            throw new RWLockException("Can't releaseLock when not a lock holder");
        }

        // Remove the calling thread from the list of holders.
        int idx = currentHolders.indexOf(releaser);
        // Only one entry is removed. A thread granted the lock twice, for example [t, t], stays a
        // holder as [t] until it releases again.
        currentHolders.removeElementAt(idx);

        // If the vector is empty, set the lock state to be unlocked.
        // Either way, notify any threads that are waiting.
        if (currentHolders.isEmpty()) {
            currentLockType = NoLock;
        }
        // All waiters are woken, not just one, because several readers may be able to proceed
        // together. Waiters that still cannot proceed re-check the condition and wait again.
        notifyAll();
    }

    /**
      * This method returns whether or not the
      * given thread is a current holder of the lock.
      * Note a thread can still be blocked on setLock
      * and not appear in this vector. 
      * The value could change by the time you
      * check it.
      * @param requester The thread that the caller
      * wishes to know whether or not is a current 
      * lock holder.
      */
    public synchronized boolean is_a_current_holder(Thread requester) {
        return currentHolders.contains(requester);
    }

    /**
      * Returns true if given thread is the only current lock
      * holder. False otherwise.
      */
    public synchronized boolean is_the_current_holder(Thread requester) {
        // Stays true only while the vector is empty, so an empty holder list gives false.
        boolean nothing_found = true;
        for (int i=0; i < currentHolders.size(); i++) {
            // Any entry that is a different thread means the requester is not the sole holder. For
            // example, [t, t] gives true and [t, u] gives false.
            if (currentHolders.elementAt(i) != requester) {
                return false;
            } else {
                nothing_found = false;
            }
        }
        if (nothing_found) {
            return false;
        } else {
            return true;
        }
    }


    /**
      * Returns whether the lock is set to be a read lock
      * or a write lock.
      */
    public synchronized int getLockType() {
        return currentLockType;
    }

}
