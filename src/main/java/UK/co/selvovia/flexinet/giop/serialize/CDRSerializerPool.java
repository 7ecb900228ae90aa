package UK.co.selvovia.flexinet.giop.serialize;

public class CDRSerializerPool extends UK.co.selvovia.flexinet.basecomms.serialize.SerializerPool
{

  protected UK.co.selvovia.flexinet.core.naming.Generator namer;

  /**
    * Return the serializer object.
    * Allocates a new CDRSerializer object to write to the specified
    * OutputStream. This will not block.
    */
  public UK.co.selvovia.flexinet.basecomms.serialize.Serializer
               getSerializerB( java.io.DataOutput out )
  {
    // Only CORBA output streams can be written to; any other DataOutput raises a runtime
    // exception.
    if( out instanceof org.omg.CORBA.portable.OutputStream )
    {
      org.omg.CORBA.portable.OutputStream coOut =
                (org.omg.CORBA.portable.OutputStream)out;
      // A new serializer is created on every call; serializers are never drawn from the pool.
      return new CDRSerializer( coOut, namer );
    }
    else
      throw new UK.co.selvovia.flexinet.core.FlexiNetRuntimeException(
        "CDRSerializer can only serialize into CORBA OutputStream");
  }

  /**
    * Return the serializer object.
    * Allocates a new CDRSerializer object to write to the specified
    * OutputStream. This will not block or expand the pool.
    */
  public UK.co.selvovia.flexinet.basecomms.serialize.Serializer
               getSerializerNB( java.io.DataOutput out )
  {
    // Allocation never waits, so the non-blocking form is the same as the blocking one.
    return getSerializerB( out );
  }

  /**
   * Returned serializers are not kept for reuse.
   */
  public void put( UK.co.selvovia.flexinet.core.resource.Resource doNotUse )
  {
    /* All memory will be garbage collected. */
  }

  public CDRSerializerPool( UK.co.selvovia.flexinet.core.naming.Generator namer )
  {
    this.namer = namer;
  }
}
