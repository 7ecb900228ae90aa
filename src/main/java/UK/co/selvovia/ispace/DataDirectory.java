/*
 * Declares a tree of named nodes reached by name paths from a root, in which a node holds byte
 * arrays and child nodes under names. The accessors that declare no exception place a node in the
 * tree. The copyInto, lookupData, newDataDirectory, list and remove families read or change a
 * node's contents and may fail with ISException.
 */
package UK.co.selvovia.ispace;

/** This interface defines operations for accessing persistent
 *  data and data directories.  Like Directory,
 *  elements in a DataDirectory structure have a name path from a given root.
 *  Each element can contain persistent data (a byte[]).
 */
public interface DataDirectory {
  public String                  getName();
  public String[]                getAbsoluteName();
  public String[]                getPath();
  public DataDirectory           getParent();
  public DataDirectory           getRootDataDirectory();
  /**
   * Unlike the accessors above it, listing reads the node's contents and so declares ISException.
   */
  public String[]                listNames()      throws ISException;

  public void                    copyInto(String name, byte[] data)
  throws ISException;
  public void                    copyInto(String name,byte[] data,boolean create)
  throws ISException;
  public String[]                listDataNames()  throws ISException;
  /**
   * IllegalArgumentException is declared apart from ISException, so a caller can catch the two
   * separately.
   */
  public byte[]                  lookupData(String name)
  throws IllegalArgumentException, ISException;
  public byte[]                  lookupData(String name, int offset)
  throws IllegalArgumentException, ISException;
  public byte[][]                listData()       throws ISException;

  public DataDirectory           newDataDirectory(String name)
  throws ISException;
  public DataDirectory           newDataDirectories(String[] names)
  throws ISException;
  public String[]                listDataDirectoryNames()
  throws ISException;
  public DataDirectory           lookupDataDirectory(String name)
  throws IllegalArgumentException, ISException;
  public DataDirectory           lookupDataDirectories(String[] names)
  throws IllegalArgumentException, ISException;
  public DataDirectory[]         listDataDirectories()
  throws ISException;

  public void                    remove(String name)
  throws IllegalArgumentException, ISException;
  public void                    remove(String name, boolean recurse)
  throws IllegalArgumentException, ISException;
}
