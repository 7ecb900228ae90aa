package UK.co.selvovia.flexinet.core.resource;

import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 * A resource pool.  Pools are initialised with pointers to managers (there is a default global one) which in turn can decide how
 * to implement the pool semantics.
 */

public class Pool
{
	
	protected PoolManager mngr;
	
	public void
	put(Resource p_size)
	{
		// The manager's accept or refuse result is discarded.
		mngr.put(p_size);
	}
	
	public
	Pool()
	{
		// Every pool built without a manager shares this one instance.
		mngr = PoolManager.default_manager;
	}
	
	public
	Pool(PoolManager m)
	{
		if (m == null)
    {
        mngr = PoolManager.default_manager;
    }
    else
    {
        mngr = m;
    }
	}
	
	public
	Pool(FlexiProps qos)
	{
		Object v;
		// qos must be non-null. A "manager" value that isn't a PoolManager falls back to the
		// default.
		v = qos.getProperty("manager");
		
		if ((v == null) || !(v instanceof PoolManager))
    {
        mngr = PoolManager.default_manager;
    }
    else
    {
        mngr = (PoolManager) v;
    }
	}
}
