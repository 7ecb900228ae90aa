package UK.co.selvovia.flexinet.giop.binders.iiop;

import UK.co.selvovia.flexinet.basecomms.binders.cache.Cache;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapperBasic;

/**
 * Customisable factory for simple binder for IIOP with cache.
 * 
 */
public class IIOPonlyTest 
{
  /**
   * Build the binder.
   * 
   * Note 0 is used as the listen port so that the system starts to listen on some available
   * TCP port. Thus we do not need to rely on some specific port being available. Generally other applications will
   * wish to specify the port.
   * 
   * @return The resulting binder
   */
  public static Binder init()
  {
    Cache cache = new Cache();

    cache.init( BinderIIOP.create( 
      cache, 
      cache, 
      cache, 
      (short) 0,
       IDLmapperBasic.mapper,
      null ) );
    
    return cache;
  }
}
