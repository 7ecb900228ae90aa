/*
 * Declares a tree of named directories, each reached by a name path from a root and tied to a
 * Store. A directory holds copies of plain objects, storables handed out as Tagged or Cluster, and
 * subdirectories. Unlike DataDirectory, even the accessors for name, path, parent and root declare
 * ISException.
 */
package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.cluster.Cluster;
import UK.co.selvovia.flexinet.core.naming.Tagged;

/** This interface defines operations for accessing persistent
 *  copies of objects, storables (Tagged), and nested directories.
 *  Like file systems, each element in the directory structure has a
 *  name path from a given root.
 *
 *  @see DataDirectory
 */
public interface Directory {
  public String         getName()      throws ISException;
  public String[]         getAbsoluteName()      throws ISException;
  public String[]         getPath()      throws ISException;
  public Directory       getParent()      throws ISException;
  public Directory       getRootDirectory()      throws ISException;
  public Store          getStore()      throws ISException;
  public String[]         listNames()      throws ISException;

  public String[]         listObjectNames()      throws ISException;
  public void        copyInto(String name,Object copy)
  throws ISException;
  public String[]         listCopyNames()  throws ISException;
  /**
   * DirectoryImplTest expects IllegalArgumentException both for an unused name and for a name that
   * holds a directory.
   */
  public Object      lookupCopy(String copyName)
  throws IllegalArgumentException, ISException;
  public Object[]         listCopies()
  throws ISException;

  public Cluster     newStorable(String name)
  throws ISException;
  public String[]         listStorableNames()
  throws ISException;
  public Tagged      lookupStorable(String name)
  throws IllegalArgumentException, ISException;
  public Tagged[]         listStorables()
  throws ISException;
  public Cluster     lookupStorableIface(String name)
  throws IllegalArgumentException, ISException;

  public Directory        newDirectory(String dirName)
  throws ISException;
  /**
   * DirectoryImplTest passes a path such as {"a","b","c"} and expects the deepest new directory
   * back.
   */
  public Directory        newDirectories(String[] names)
  throws ISException;
  public String[]         listDirectoryNames()
  throws ISException;
  public Directory        lookupDirectory(String name)
  throws IllegalArgumentException, ISException;
  public Directory        lookupDirectories(String[] names)
  throws IllegalArgumentException, ISException;
  public Directory[]      listDirectories()
  throws ISException;

  public void             remove(String name)
  throws IllegalArgumentException, ISException;
  /**
   * DirectoryImplTest expects ISException when recurse is false and the named directory still has
   * a child directory.
   */
  public void             remove(String name,boolean recurse)
  throws IllegalArgumentException, ISException;
  public void             removeAll(boolean recursive)
  throws ISException;
}
