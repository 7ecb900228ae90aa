package UK.co.selvovia.flexinet.ssl.rex.binders.rose;

import UK.co.selvovia.flexinet.basecomms.binders.cache.Cache;
import UK.co.selvovia.flexinet.core.naming.Binder;

/**
 * Initializers for Rose binder.
 *
 * The statement
 * <pre>
 * Binder binder = RoseTest.init();
 * </pre>
 * creates a new Rose remote binder and a new cache layer.
 *
 */

public class RoseTest
{
  public static Binder init() {
    Cache binder = new Cache();
    Rose extbinder = new Rose();
    String httpsval = System.getProperty("flexinet.ssl");
    if(httpsval!=null&&httpsval.equals("on")) extbinder.setSSL(true);
    extbinder.init(binder);
    binder.init(extbinder);
    return binder;
  }
}
