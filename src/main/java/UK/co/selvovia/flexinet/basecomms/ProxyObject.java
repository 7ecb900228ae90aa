/*
 * Lets a proxy supply its name for a given class.
 */
package UK.co.selvovia.flexinet.basecomms;

import UK.co.selvovia.flexinet.core.naming.Name;

public interface ProxyObject
{
  public Name getName(Class objectClass);
}
