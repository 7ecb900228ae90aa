/*
 * Keeps one Storable's cluster in step with its Store. `StoreImpl` builds it around a
 * `DirectoryEntry`, then calls `store` or `restore` before `startStoring`, so that first save or
 * load runs without the per-call locking. Once storing is on, `startCall` takes this manager's
 * lock and the entry's write lock. `endCall` then serialises the cluster state into a buffer,
 * passes it up through the parent directory's `copyStorableInto`, and releases both locks.
 * `restore` reverses this, reading the state back from the same buffer segment.
 */
package UK.co.selvovia.ispace.storable.manager;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicOutputBufferPool;
import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer;
import UK.co.selvovia.flexinet.basecomms.serialize.Serializer;
import UK.co.selvovia.flexinet.cluster.ClusterState;
import UK.co.selvovia.flexinet.cluster.manager.ClusterManagerImp;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.ispace.ISException;
import UK.co.selvovia.ispace.storable.DirectoryEntry;
import UK.co.selvovia.ispace.storable.StorableManager;
import UK.co.selvovia.ispace.util.StringUtil;

import java.io.IOException;

/**
 * A class to manage a Storable held in a Store.<br>
 * While storing is enabled, each call runs under the entry's write lock
 * and the Storable's state is stored when the call ends.
 * 
 * @see UK.co.selvovia.ispace.storable.StorableManager
 * @see UK.co.selvovia.ispace.storable.XDirectory
 * @see UK.co.selvovia.ispace.storable.DirectoryEntry
 * @see UK.co.selvovia.ispace.storable.manager.StoreImpl
 */
public class StorableManagerImpl
    extends ClusterManagerImp
    implements StorableManager
{
    /**
     * Set once by the constructor; its lock, absolute name and parent directory drive locking and
     * storing.
     */
    private DirectoryEntry de;

    /**
     * Whether state is stored after each call.
     */
    private boolean storing = false;

    public StorableManagerImpl(DirectoryEntry de)
    {
        // The manager's label is built from the entry's absolute name.
        super("<Storable '"+StringUtil.stringArrayToString(de.absname)+"'>");
        this.de = de;
        storing = false;
    }

    public Name getClusterName()
    {
        return comms.getClusterName();
    }

    public synchronized boolean startCall()
    {
        // If the superclass refuses the call, no locks are taken. Otherwise, while storing,
        // `lock()` is taken first and `unlock()` undoes it whenever the entry's write lock is
        // refused or throws, so the two lock counts stay matched.
        boolean result = super.startCall();
        if (result && storing)
        {
            lock();
            try
            {
                result = de.lock.writeLock();
            }
            catch(ISException e) {result = false;}
            finally
            {
                if (result == false)
                    unlock();
            }
        }
        return result;
    }

    public synchronized void endCall()
    {
        // Mirrors `startCall`: the state is saved only when no other thread is in the cluster. The
        // nested `finally` blocks release the entry lock and then `unlock()` even when storing or
        // releasing fails; either failure reaches the caller as a `BadCallException`.
        super.endCall();
        if (storing)
        {
            try
            {
                waitOnlyThread();
                store();
            }
            catch(ISException e)
            {
                throw new BadCallException(e.toString());
            }
            finally
            {
                try
                {
                    de.lock.releaseLock();
                }
                catch(ISException e)
                {
                    throw new BadCallException("Caught ISException when releasing lock.");
                }
                finally
                {
                    unlock();
                }
            }
        }
    }

    public void startStoring()
    {
        storing = true;
    }

    public void endStoring()
    {
        storing = false;
    }

    public boolean isStoring()
    {
        return storing;
    }

    public Tagged getDistinguishedIface()
    {
        return  distinguishedIface;
    }

    public void store() throws ISException
    {
        ClusterState state = getContents();
        // Zeroed in the saved copy, because storing from `endCall` happens while this call still
        // holds its locks.
        state.lockCount = 0;
        OutputBuffer store = (new BasicOutputBufferPool(StoreImpl.buffertemplate)).getOutputBufferB(); 
        // Segment 1 is `StoreImpl.datasegment`; `restore` reads the same segment back.
        store.set_segment(1);
        Serializer sl = comms.getClusterByValueSerializer(store);
        try
        {
            try
            {
                sl.writeObject(state);
            }
            catch(IOException e)
            {
                throw new ISException("StorableManagerImpl couldn't store Storable '"+
                                      de.absname[de.absname.length-1]+"' because of\n"+
                                      e.toString());
            }
            finally
            {
                // The serializer is freed before the copy. The buffer is freed in the outer
                // `finally` whether or not the copy succeeds.
                sl.free(); 
            }
            // callback to storable -> directory -> store.
            de.xdirectory.copyStorableInto(de.absname[de.absname.length-1],store);
        }
        finally
        {
            store.free();
        }
    }

    public void restore(String key, InputBuffer store) throws ISException
    {
        ClusterState state = null;

        // Must match the segment written by `store`, or the deserializer reads the wrong data.
        store.set_segment(1);
        DeSerializer desl = comms.getClusterByValueDeSerializer(store);
        try
        {
           state = (ClusterState)desl.readObject();
        }
        catch (IOException e)
        {
            throw new ISException("StorableManagerImpl couldn't restore Storable '"+
                                  key+"' because of\n"+
                                  e.toString());
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new ISException("StorableManagerImpl couldn't restore object '"+
                                  key+"' because of\n"+
                                  e.toString());
        }
        catch (Throwable t)
        {
            // Any other failure is logged and rewrapped, so callers only ever see `ISException`.
            Debug.bug(t.toString());
            throw new ISException(String.valueOf(t));
        }
        finally
        {
            // Freed on every path, before the state is installed.
            desl.free();
        }
        try
        {
           // Installs the restored state into the cluster; an instantiation failure is reported
           // with the Storable's key.
           setContents(state);
        }
        catch(InstantiationException e)
        {
            throw new ISException("StorableManagerImpl couldn't restore Storable '"+
                                  key+"' because of\n"+
                                  e.toString());
        }
    }

    public void destroy()
    {
        //inherited comms destroy
        super.destroy();
    }
}
