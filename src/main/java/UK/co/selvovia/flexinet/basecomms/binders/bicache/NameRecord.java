/*
 * Plain triple of object, class and name used by export and import; the empty constructor leaves
 * the fields null.
 */
package UK.co.selvovia.flexinet.basecomms.binders.bicache;

import UK.co.selvovia.flexinet.core.naming.Name;

public class NameRecord 
{ public Name name;
  public Class cls;
  public Object obj;

  public NameRecord()
  {
  }

  public NameRecord(Object object, Class cls, Name name)
  {
    this.obj = object;
    this.cls = cls;
    this.name = name;
  }

}
