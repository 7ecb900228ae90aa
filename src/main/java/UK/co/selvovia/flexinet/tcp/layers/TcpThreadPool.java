/*
 * Supplies TcpThread objects from a PoolManager, binding each to a layer and connection before it
 * is started; generic thread requests are refused. getTcpThreadB waits on the manager,
 * getTcpThreadNB returns null when none is free.
 */
package UK.co.selvovia.flexinet.tcp.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;
import UK.co.selvovia.flexinet.util.thread.ThreadResource;
import UK.co.selvovia.flexinet.util.thread.ThreadResourcePool;

class TcpThreadPool extends ThreadResourcePool
{
    public TcpThreadPool()
    {
        super();
    }

    public TcpThreadPool(PoolManager mgr)
    {
        super(mgr);
    }

    public TcpThreadPool(FlexiProps props)
    {
        super(props);
    }

    // This thread pool only supports TCP thread resources:
    public ThreadResource getThreadResourceB()
    {
        return getThreadResourceNB();
    }

    // This thread pool only supports TCP thread resources:
    public ThreadResource getThreadResourceNB()
    {
        // Both generic getters end here, logging a bug and returning null.
        Debug.bug("TcpThreadPool cannot be used for general threads");
        return null;
    }

    public TcpThread getTcpThreadB(TcpLayer callback, TcpConnection c)
    {
        return setup((TcpThread) mngr.getB(), callback, c);
    }

    public TcpThread getTcpThreadNB(TcpLayer callback, TcpConnection c)
    {
        TcpThread out = null;
        try
        {
            out = (TcpThread) mngr.getNB();
            out = setup(out, callback, c);
        }
        catch(NoResource e)
        {}
        return out;
    }

    protected TcpThread setup(TcpThread tr, TcpLayer callback, TcpConnection c)
    {
        // A null from the manager is taken as leave to create a new daemon thread tied back to
        // this pool.
        if(tr == null)
        {
            tr = new TcpThread(callback, c);
            tr.setPool(this);
            tr.setDaemon(true);
        }
        else
        {
            tr.init(callback, c);
        }
        return tr;
    }
}
