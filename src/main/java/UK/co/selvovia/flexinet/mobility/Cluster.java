/*
 * Gates calls into a movable code cluster with a lock counter: startCall blocks while lockcount is
 * above zero and proceeds once unlock or _init brings it back to zero. _init attaches the comms
 * and place once. destroy marks the cluster dead, tears down its comms and wakes all waiters so
 * their startCall returns false. lock, unlock, startCall and _init's release all synchronize on
 * the cluster itself, and every trace uses the lazily cached Class object for Cluster.
 */
package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.mobility.comms.MOWComms;

/**
 *  Base class; doesn't do much by itself.<p>
 * Base for code clusters that can be moved over the network.
 * Calls into the cluster are held while it is locked.
 */

public class Cluster {

  /**
   * Place given by _init; null before it and again after destroy.
   */
  private transient Place place;

  /** Cluster comms, set by _init.
  */
  public transient MOWComms comms;

  public String toString(){ return debug_name; }//toString

  public Place getPlace(){ return place; } //getPlace

  /** Lock Count. If the Cluster is locked then
  lockcount is greater than 0.
  */
  public  int lockcount;

  /**
   * Shared by all instances and incremented once per construction, so debug names number clusters
   * in creation order starting from 0.
   */
  private static int debug_noClusters = 0; //Needed to distinguish between instances of Cluster

  private transient String debug_name; //distinguishes instances in traces


  /**
   * Set only by destroy; once true, startCall returns false and unlock is ignored.
   */
  protected transient boolean dead;

  public Cluster(){
    this.debug_name = "Cluster(" + (debug_noClusters++) + ")";
    // The Class for Cluster is looked up on first use and cached in clusterClass, so later traces
    // reuse it.
    Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
    Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")), "Creating cluster object : " + debug_name + "of class " + this.getClass().toString());
  }

  public void finalize(){
    Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
    Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")), "Finalize called on cluster: " + debug_name);
  }

  public final void _init (MOWComms comms, Place place){
    // Only the first call takes effect; a second call leaves comms and place unchanged and just
    // traces.
    if (this.comms == null) {
      this.comms = comms;
      this.place = place;
      synchronized (this) {
        // Releases one lock level, so a cluster locked once before initialization (lockcount 1)
        // drops to 0 and threads blocked in startCall are woken; with lockcount 0 nothing changes.
        if (lockcount > 0 && --lockcount == 0)
          notifyAll();
      }
      Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
      Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")),
      "Initializing: this = "+this+"comms = "+comms+" place  ="+place+" lock   ="+lockcount);
    }else{
      Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
      Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")), "Attempt to _init initialized cluster");
      }//else
  } //_init

  public  void init (UK.co.selvovia.flexinet.mobility.ExampleArgumentClass arg) { } //init

  /**
   * Filled by the first trace call in any of the methods; null until then.
   */
  private static transient Class clusterClass;

  /**
   * Turns a missing class into NoClassDefFoundError so callers need not handle a checked
   * exception.
   */
  static Class classForName(String name){ try{ return Class.forName(name); }catch(ClassNotFoundException e){throw new
  NoClassDefFoundError(e.getMessage());} } //classNotFound






  /*=================================================================================================
  Locking and call control.
  =================================================================================================*/

  public synchronized void lock(){
    lockcount++;
  }//lock

  public synchronized void unlock() throws UnMatchedLockException{
    // After destroy the count is already 0, so this early return keeps a late unlock from throwing
    // UnMatchedLockException.
    if (dead){
      Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
      Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")), "unlock called when dead - ignore");
      return;
    }
    if (lockcount > 0){
      lockcount--;
      // Only the last matching unlock wakes the threads waiting in startCall; after two locks, the
      // first unlock leaves 1 and wakes nobody.
      if (lockcount == 0) notifyAll();
    }else{
      Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
      Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")), "Warning " + this + ".lock unlocked too many times");
      throw new UnMatchedLockException();
    }//else
  }//unlock

  public void stop(){
    Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
    Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")), "stop called");
  }//stop

  public final void destroy(){
    Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
    Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")), "destroy called");
    // Set before the waiters are woken, so each woken startCall leaves its loop and returns false
    // instead of proceeding.
    dead = true;
    comms.destroy();
    synchronized (this) {
      if (lockcount > 0){
        // Forced to 0 however many locks are outstanding.
        lockcount = 0;
        notifyAll();
      }//if
    }
    comms = null;
    place = null;
  }//destroy

  public synchronized boolean startCall(){
    // Waits on this cluster's monitor; an interrupt is swallowed and the loop rechecks dead and
    // lockcount.
    while(!dead){
      if (lockcount == 0) {
        Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
        Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")), "startCall() lock=0");
        return true;
      }else{
        try {
          Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
          Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")), "startCall() lock="+lockcount+" wait");
          wait();
        }catch (InterruptedException ex){}
      }//else
    }//while
    // Reached only once the cluster has been destroyed, telling the caller not to proceed with the
    // call.
    return false;
  }//startCall

  public synchronized void endCall(){
    // Leaves lockcount unchanged; it only traces the current value.
    Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
    Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")), "endCall() lock="+lockcount);
  }

  public void restart(Exception exception){
    Debug.trace(Cluster.clusterClass != null? Cluster.clusterClass:(Cluster.clusterClass =
    Cluster.classForName("UK.co.selvovia.flexinet.mobility.Cluster")), "restart called");
  }//restart

  // Restarts the cluster after it has been copied
  public Tagged copied(){
    // Passes a Copied instance, a NonFailureRestart, so restart can tell this case from a failure;
    // the base restart only traces.
    restart(new Copied());
    return null;
  }

}//class
