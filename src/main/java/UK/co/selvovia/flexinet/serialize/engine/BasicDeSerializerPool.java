package UK.co.selvovia.flexinet.serialize.engine;

import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer;
import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializerPool;
import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.io.DataInput;

/** Pool handing out BasicDeSerializers */
public class BasicDeSerializerPool extends DeSerializerPool
{
  /** Construct a new BasicDeSerializerPool */
  public BasicDeSerializerPool()
  {
    super();
  }
  /** Construct a new BasicDeSerializerPool */
  public BasicDeSerializerPool(PoolManager pm)
  {
    super(pm);
  }
  /** Construct a new BasicDeSerializerPool */
  public BasicDeSerializerPool(FlexiProps props)
  {
    super(props);
  }
  /** Returns a BasicDeSerializer reading from the given input, a recycled one if the manager has one. */
  public DeSerializer getDeSerializerB(DataInput in)
  {
    BasicDeSerializer ser = (BasicDeSerializer)mngr.getB();
    if(ser == null)
    {
      ser = new BasicDeSerializer(in);
      ser.setPool(this);
    }
    else
      ser.init(in);
    return(ser);
  }
  /** As getDeSerializerB, but null when the manager has none to spare. */
  public DeSerializer getDeSerializerNB(DataInput in)
  {
    BasicDeSerializer ser;
    try
    {
      ser = (BasicDeSerializer)mngr.getNB();
    }
    catch(NoResource ex)
    {
      return(null);
    }
    if(ser == null)
    {
      ser = new BasicDeSerializer(in);
      ser.setPool(this);
    }
    else
      ser.init(in);
    return(ser);
  }
}
