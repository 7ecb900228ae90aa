package UK.co.selvovia.flexinet.trivtrader.layers;

import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer;
import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.serialize.engine.BasicDeSerializerPool;
import UK.co.selvovia.flexinet.trivtrader.binders.FakeResolver;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.io.DataInput;

/**
 * Pool of TrRefDeSerializers sharing a FakeResolver.
 */

public class TrRefDeSerializerPool extends BasicDeSerializerPool
{

    //stores the fake resolver for use in recycling the deserializers
    FakeResolver fake;

    /**
     * @see BasicDeSerializerPool
     */

    public DeSerializer getDeSerializerB(DataInput src)
    {
	// A recycled deserializer is reinitialized with the new input and this pool's resolver. When
	// none comes back, a new one is made and tied to this pool so it can be returned later.
	TrRefDeSerializer s = (TrRefDeSerializer)mngr.getB();

	if (s != null)
	    s.init(src, fake);
	else
	{
	    s = new TrRefDeSerializer(src, fake);
	    s.setPool(this);
	}

	return s;
    }

    public DeSerializer getDeSerializerNB(DataInput src)
    {
	TrRefDeSerializer s;

	try
	{
	    s = (TrRefDeSerializer)mngr.getNB();
	}
	catch (NoResource e)
	{
	    // NoResource means nothing could be had without waiting, and the caller gets null.
	    return null;
	}

	if (s != null)
	    s.init(src, fake);
	else
	{
	    s = new TrRefDeSerializer(src, fake);
	    s.setPool(this);
	}

	return s;
    }

    /**
     * Null constructor.
     * @see BasicDeSerializerPool
     */
    public TrRefDeSerializerPool()
    {}

    /**
     * @see BasicDeSerializerPool
     */
    public TrRefDeSerializerPool(PoolManager mngr)
    {
	super(mngr);
    }

    /**
     * Method allows the fake resolver to be set after contruction.
     */
    public void init(FakeResolver f)
    {
	// Deserializers take fake when they are handed out. Constructors without a resolver leave it
	// null until this is called.
	fake = f;
    }

    /**
     * Creates a pool using the given fake resolver.
     */
    public TrRefDeSerializerPool(FakeResolver fake)
    {
	this.fake = fake;
    }

    /**
     * Creates a pool using the given fake resolver and pool manager.
     */
    public TrRefDeSerializerPool(FakeResolver fake, PoolManager mngr)
    {
	super(mngr);
	this.fake = fake;
    }

    /**
     * Creates a pool from properties; the "resolver" property must be a FakeResolver.
     */
    public TrRefDeSerializerPool(FlexiProps props) throws InstantiationException
    {
	super(props);
	Object o = props.getProperty("resolver");

	// The "resolver" property must already hold a FakeResolver object, not a class name.
	if (o instanceof FakeResolver)
	    fake = (FakeResolver)o;
	else
	    throw new InstantiationException("RefSerializer:'resolver' not found or not FakeResolver");
    }
}
