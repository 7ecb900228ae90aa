package UK.co.selvovia.flexinet.basecomms.serialize;

import UK.co.selvovia.flexinet.core.resource.Pool;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.io.DataInput;

/**
 * A pool of DeSerializers, each handed out for one input.
 */

public abstract class DeSerializerPool extends Pool
{
	public
	DeSerializerPool()
	{
		super();
	}
	
	public
	DeSerializerPool(PoolManager m)
	{
		super(m);
	}
	
	public
	DeSerializerPool(FlexiProps p)
	{
		super(p);
	}
	
	/** Blocks until a DeSerializer is free. */
	public abstract DeSerializer
	getDeSerializerB(DataInput in);
	
	/** Gives null when no DeSerializer is free. */
	public abstract DeSerializer
	getDeSerializerNB(DataInput in);
}
