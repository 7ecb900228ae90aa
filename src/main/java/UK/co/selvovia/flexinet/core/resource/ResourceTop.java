package UK.co.selvovia.flexinet.core.resource;

/**
 * A base class which implements the resource interface using a pool pointer.
 */

public class ResourceTop implements Resource
{
	protected Pool pool;
	public Resource link;
	
	public void
	free()
	{
		// A resource with no pool set is simply dropped on free.
		if (pool != null) pool.put(this);
	}
	
	public void
	setPool(Pool p)
	{
		pool = p;
	}
	
	public void
	setLink(Resource l)
	{
		link = l;
	}
	
	public Resource
	getLink()
	{
		return link;
	}
}
