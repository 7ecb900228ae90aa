package UK.co.selvovia.flexinet.basecomms.serialize;

import UK.co.selvovia.flexinet.core.resource.Pool;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.io.DataOutput;

/**
 * A pool of Serializers, each handed out for one output.
 */

public abstract class SerializerPool extends Pool
{
	public
	SerializerPool()
	{
		super();
	}
	
	public
	SerializerPool(PoolManager m)
	{
		super(m);
	}
	
	public
	SerializerPool(FlexiProps p)
	{
		super(p);
	}
	
	/** Blocks until a Serializer is free. */
	public abstract Serializer
	getSerializerB(DataOutput out);
	
	/** Gives null when no Serializer is free. */
	public abstract Serializer
	getSerializerNB(DataOutput out);
}
