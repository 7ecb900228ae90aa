package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.basecomms.ExplicitBinding;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.mobility.naming.MobileClusterName;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 * The parent class for all mobile cluster encapsulations. Provides support for
 * object move and copy. 
 */
public abstract class MobileObject extends Cluster {

	/**
	 * Indicator of whether a move or copy is in progress.
	 */
	 protected transient boolean moving;
	
  /**
	 * unlock overriden from Cluster to stop the incorrect unlocking
	 * of an object during a move.
	 */
	public synchronized void unlock() throws UnMatchedLockException{
		// Refuses to release the last lock while moving is set, so the lock taken when a move or
		// copy starts stays held; callers clear moving first.
		if(lockcount == 1 && moving){
			Debug.trace(MobileObject.class,"Error " + this + ".lock unlocked during move/copy");
			throw(new UnMatchedLockException());
		} else{
 			super.unlock();
		}
  }

	/**
	 * Returns whether a move or copy is pending.
	 */
 	
	public boolean copyOrMovePending(){
		return(moving);
	}
  
	/**
	 * External method to start an asynchronous move.
	 * @param dest The destination Place.
	 * @exception MoveFailedException The move could not be intiated.
	 */
	public synchronized void pendMove(Place dest) throws MoveFailedException{
		if(!moving){
			moving = true;
			// Held until the move ends; MoveThread releases it only if the move fails.
			lock();
			new MoveThread(this,dest).start();
		}
		else{
			throw(new MoveOrCopyInProgress());
		}
	}
		
	/**
	 * External method to perform synchronous remote move
	 * @param dest The destination Place.
	 * @exception MoveFailedException The move could not be initiated.
	 */
	public void syncMove(Place dest) throws MoveFailedException{
		synchronized(this){
			if(moving){
			  throw(new MoveOrCopyInProgress());
			}
 			else{
 			 moving = true;
			 lock();
			}
		}
		try{
		  performMove(dest);
		}finally{
		  // moving must be cleared before unlock, or unlock would throw at lockcount 1.
		  moving = false;
		  unlock();
		}
	  // Reached whenever performMove returns, including when the local copy was given up; the
	  // calling thread is then ended.
	  Debug.trace(MobileObject.class,"Stop thread (end of SyncMove)");
		throw(new ThreadDeath());
	}
	
	/**
	 * External method to perform synchronous remote copy
	 * @param dest The destination Place.
	 * @return A tagged reference to the copy.
	 * @exception MoveFailedException The move could not be initiated.
	 */	
	public Tagged copy(Place dest) throws MoveFailedException{
		synchronized(this){
			if(moving){
			  throw(new MoveOrCopyInProgress());
			}
 			else{
 			 moving = true;
			 lock();
			}
		}
		try{
		  return(performCopy(dest));
		}finally{
		  moving = false;
		  unlock();
		}
	}
	/**
	 * Internal method for ensuring that only one thread is left for a move/copy
	 */
	void waitOnlyThread(){	
		// Counts live threads in this thread's group, this one included.
		int no = Thread.currentThread().getThreadGroup().activeCount();
		Debug.trace(MobileObject.class,"waitOnlyThread"+"  no="+no+" lock="+lockcount);
		if(no>1){
			Debug.trace(MobileObject.class,"multiple threads");
			// Room for two is enough: en above 1 means another thread exists, which is joined
			// before enumerating again.
			Thread tl[] = new Thread[2];
			Thread myself = Thread.currentThread();
			int en = myself.getThreadGroup().enumerate(tl);
			while(en>1){
				try{
					if(tl[0]==myself){
						Debug.trace(MobileObject.class,"moveOrCopy "+en+" active threads; join with "+Debug.getThreadID(tl[1]));
						tl[1].join();
					}
					else{
						Debug.trace(MobileObject.class,"moveOrCopy "+en+" active threads; join with "+Debug.getThreadID(tl[0]));
						tl[0].join();
					}
				}
				catch(InterruptedException e){ }
				en = myself.getThreadGroup().enumerate(tl);
			}							
		}
	}
	/**
	 * Internal method to perform move process.
	 * @param dest The destination place.
	 */

	void performMove(final Place dest) throws MoveFailedException{
		// Waits before taking the monitor, so the joined threads can still enter synchronized
		// methods of this object.
		waitOnlyThread();
		synchronized(this){
			Debug.trace(MobileObject.class,"--------start performMove -------------");
			MobileClusterName newName;
			FlexiProps props = new FlexiProps();
			// serialize interface references in this object as objects
			props.put("serialize.interfacesAsObjects",new Boolean(true));
			Place destPlace = (Place)ExplicitBinding.createClientBinding(comms.getBinder(),dest,Place.class,props);
			try{
				// The destination may refuse by throwing or by returning null.
				newName = destPlace.receiveMove(comms.getClusterName(),this,comms.getExports());
			}catch(FlexiNetRuntimeException p){
				throw(new MoveFailedException("initial call failed"));
			}		
			Debug.trace(MobileObject.class,"new name = "+newName);
			if(newName == null){
				throw(new MoveFailedException("move refused"));
			}
			Debug.trace(MobileObject.class,"------ redirect naming -----------");
			try{
			  // A false result throws MoveFailedException, letting a pended move restart locally;
			  // a runtime failure instead destroys the object.
			  if(!comms.redirectToCluster(newName)){
					Debug.trace(MobileObject.class,"redirecting name failed!");
				  throw(new MoveFailedException("unable to redirect naming"));
			  }
			}catch(RuntimeException rt){
				// on a runtime failure the local copy is given up
				destroy();
				return;
			}
			Debug.trace(MobileObject.class,"------ call sync -----------");
			try{
				// sync goes through dest itself, not the binding made with props.
				if(!dest.sync(newName)){
					Debug.trace(MobileObject.class,"sync failed... restart locally");
					throw(new MoveFailedException());
				}
			}catch(FlexiNetRuntimeException p){
				// a failed sync call also gives up the local copy
				destroy();
				return;
			}
			Debug.trace(MobileObject.class,"------ called sync -----------");
			// Success, so destroy local copy
			destroy();
			Debug.trace(MobileObject.class,"------ perform move complete -----------");
		}
	}

	/**
	 * Internal method to perform copy process.
	 * @param dest The destination place.
	 * @return A tagged reference to the copy.
	 */

	Tagged performCopy(final Place dest) throws MoveFailedException{
		waitOnlyThread();
		synchronized(this){
			Debug.trace(MobileObject.class,"--------start performCopy -------------");
			Tagged newClus;
			FlexiProps props = new FlexiProps();
			props.put("serialize.interfacesAsObjects",new Boolean(true));
			Place destPlace = (Place)ExplicitBinding.createClientBinding(comms.getBinder(),dest,Place.class,props);
			try{
				// May return null; the source stays in place and is unlocked by copy.
				newClus = destPlace.receiveCopy(this,comms.getExports());
			}catch(FlexiNetRuntimeException p){
				throw(new MoveFailedException("copy call failed"));
			}		
			Debug.trace(MobileObject.class,"Copy returned " +newClus);
			Debug.trace(MobileObject.class,"------ copy complete -----------");
			return(newClus);
		}
	}

}
