/*
 * Client for an information space reached through a StoreFactory: construction resolves the
 * factory from the ispace.storefactory system property, opens the named store and points the
 * current directory at its root. get, put, files and remove then work on that current directory,
 * which getDirectory can move to a subdirectory of the root. Failures during setup end the process
 * with status 1, while per-entry failures are printed and swallowed.
 */
package DE.zenlara.followme.pilotapplication.utilities;

import UK.co.selvovia.flexinet.test.FNetTest;
import UK.co.selvovia.ispace.Directory;
import UK.co.selvovia.ispace.ISException;
import UK.co.selvovia.ispace.Store;
import UK.co.selvovia.ispace.StoreFactory;

import java.util.Vector;




public class FMInformationSpace
{
   StoreFactory storeFactory;
   public Store store;
   Directory root;
   /**
    * Current directory for get, put, files and remove; starts as root.
    */
   Directory directory;
   String address;
   /**
    * Filled on the first init so the class is looked up only once.
    */
   static Class storeFactoryClass;


  public FMInformationSpace(String spacename)
  {
    // init must run first because setStore uses the resolved storeFactory.
    this.init();
    this.setStore(spacename);
  }

  public Object get(String name)
  {
    Object object = null;
    // Returns null when the name is missing or rejected, so callers must check for null.
    try{object = this.directory.lookupCopy(name);}
    catch(ISException ise){System.out.println("Object "+name+" not found "+ise);}
    catch(IllegalArgumentException iae){System.out.println("Object "+name+" not found "+iae);}
    return object;
  }

  public void put(String name, Object object)
  {
    try{this.directory.copyInto(name, object);}
    catch(ISException ise){System.out.println("Object "+name+" could not be copied "+ise);}
  }

  public String[] files(String sequence)
  {
    String[] files = null;
    Vector vector = new Vector();
    try
    {
      String[] names = this.directory.listCopyNames();
      // For example, names EQ1, EQ2 and X with sequence "EQ" give EQ1 and EQ2 in listing order; no
      // match gives an empty array.
      for (int i = 0; i < names.length; i++)
      {
        if (names[i].startsWith(sequence))  {vector.addElement(names[i]);}
      }
      files = new String[vector.size()];
      for (int i = 0; i < vector.size(); i++) { files[i] = (String)vector.elementAt(i);}
    }
    catch(ISException ise)
    {System.out.println("Could not look for Object starting with "+sequence+" "+ise);}
  // Null, not empty, when listing failed.
  return files;
  }

  public void remove(String name)
  {
    try{this.directory.remove(name);}
    catch (ISException ise)
    {System.out.println("Object "+name+" could not be removed "+ise);}
  }

  public void init()
  {


    this.address = System.getProperty("ispace.storefactory");
    if (address == null)
    {
      System.out.println("Client must be started with an address for the StoreFactory,");
      System.out.println("in the System property ispace.storefactory");
      System.exit(1);
    }
    storeFactory = (StoreFactory)FNetTest.resolve(address,storeFactoryClass != null? storeFactoryClass:(storeFactoryClass = classForName ("UK.co.selvovia.ispace.StoreFactory")));



    if (storeFactory == null)
    {
    System.out.println("Unable to resolve StoreFactory address.");
    System.exit(1);
    }
  }

  public void setStore(String name)
  {
    try
    {
      this.store = this.storeFactory.newStore(name);
      this.root = this.store.getRootDirectory();
      this.directory = this.root;
    }
    catch (ISException ise)
    {
      System.out.println(ise.toString());
      System.exit(1);
    }
  }

  public void getDirectory(String name)
  {
    // Always resolved from root rather than from the current directory, so successive calls do not
    // nest.
    try{this.directory = this.root.newDirectory(name);}
    catch(ISException e)
    {
      System.out.println(e.toString());
      System.exit(1);
    }
  }

  public String rootDir()
  {
    String list="";
    try
    {
      Directory[] dirs = this.root.listDirectories();
      // Each name is followed by a newline; no subdirectories gives an empty string.
      for (int i = 0; i < dirs.length; i++)  {list+=dirs[i].getName()+"\n";}
    }
    catch (ISException e)
    {
      System.out.println(e.toString());
      System.exit(1);
    }
    return list;
  }


  static Class classForName (String cname)
    {
        try
        {
            return Class.forName(cname);
        }

        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
