package UK.co.selvovia.flexinet.serialize.engine;

import UK.co.selvovia.flexinet.basecomms.serialize.Serializer;
import UK.co.selvovia.flexinet.basecomms.serialize.SerializerPool;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.core.resource.Resource;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.io.DataOutput;

/** Pool handing out BasicSerializers */
public class BasicSerializerPool extends SerializerPool
{
  /** Construct a new BasicSerializerPool */
  public BasicSerializerPool()
  {
    super();
  }
  /** Construct a new BasicSerializerPool */
  public BasicSerializerPool(PoolManager pm)
  {
    // The PoolManager argument is not used.
    super();
  }
  /** Construct a new BasicSerializerPool */
  public BasicSerializerPool(FlexiProps props)
  {
    super(props);
  }
  /** Returns a new BasicSerializer writing to the given output. */
  public Serializer getSerializerB(DataOutput out)
  {
    // A fresh serializer on every call, so object and class ids start from 1 for each output.
    return(new BasicSerializer((DataOutput)out));
  }
  /** Returns a new BasicSerializer writing to the given output. */
  public Serializer getSerializerNB(DataOutput out)
  {
    // Same as getSerializerB.
    return(new BasicSerializer((DataOutput)out));
  }
  /** Nothing is pooled; the returned resource is dropped.
   * @param ob the object being return to the pool.
   */
  public void put(Resource ob)
  {
    return;
  }
}
