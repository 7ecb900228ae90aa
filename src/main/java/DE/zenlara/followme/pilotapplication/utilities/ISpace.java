/*
 * Stores each object as a Java-serialized file named after its key under a base path, and reads,
 * lists and deletes those files. Names in put, get and remove are resolved against path, and files
 * lists the names that a startsWithFilter built from its argument accepts.
 */
package DE.zenlara.followme.pilotapplication.utilities;

import DE.zenlara.followme.pilotapplication.events.FMEventQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ISpace
{
  public String path;

  public ISpace(String path)
  {
    this.path = path;
  }

  public void remove(String name)
  {
    System.out.println("ISpace: remove(" + name + ")");
    File file = new File(path,name);
    // Removing a name with no file has no effect and reports nothing.
    file.delete();
  }

  public void put(String name, Object object) throws IOException
  {
    FileOutputStream fos = null;
    try {
    // If writing fails, the finally block still closes fos, and the IOException is printed and
    // rethrown.
    fos = new FileOutputStream(new File(path, name));
    ObjectOutputStream oos = new ObjectOutputStream(fos);
    oos.writeObject(object);
    oos.close();
    fos.close();
    }catch(IOException e){System.out.println(e); throw e;}
    finally { if (fos != null) fos.close(); }
  }  

  public Object get(String name) throws Exception
  {
    Object object = null;
    // Opened outside the try, so a missing file throws FileNotFoundException before anything needs
    // closing.
    FileInputStream fis = new FileInputStream(new File(path, name));
    try {
    ObjectInputStream ois = new ObjectInputStream(fis);
    // Reads exactly one object, matching the single value put writes to each file.
    object = ois.readObject();
    ois.close();
    } finally {
    fis.close();
    }
    return object;
  }

   public String[] files(String cs)
  {
    System.out.println("ISpace files(" + cs + ") in path " + path);
    startsWithFilter swf = new startsWithFilter(cs);
    File directory = new File(path);
    String[] ret = directory.list(swf);
	
for(int i=0;i<ret.length;i++) 
{
System.out.println("ret:"+ret[i]);
}
    return ret;
  }
  
  /**
   * Writes a new event query as EQtst into the folder given as the argument and reads it back.
   */
  public static void main(String[] args)throws Exception
  {
    ISpace space = new ISpace(args.length > 0 ? args[0] : "c:\\sop\\Java\\Code\\PA\\IS\\");
    space.put("EQtst",new FMEventQuery());
    System.out.println("EQtst read back: query " + ((FMEventQuery)space.get("EQtst")).getEventQueryID());
  }
}
