/*
 * Chain node holding one class-to-name pair of an object; next links the siblings.
 */
package UK.co.selvovia.flexinet.basecomms.binders.cache;

import UK.co.selvovia.flexinet.core.naming.Name;

class List
{
  public Name name;
  public Class cls;
  public List next;

  public List(Class cls, Name name)
  {
    this.cls = cls;
    this.name = name;
  }

}
