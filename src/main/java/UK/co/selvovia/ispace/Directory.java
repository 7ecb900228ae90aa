package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.core.naming.Tagged;

/** This interface defines operations for accessing persistent
 *  copies of objects, storables (Tagged), and nested directories.
 *  Like file systems, each element in the directory structure has a
 *  name path from a given root.
 *
 *  @see DataDirectory
 */
public interface Directory {
  public String         getName();
  public String[]         getAbsoluteName();
  public String[]         getPath();
  public Directory       getParent();
  public Directory       getRootDirectory();
  public Store          getStore();
  public String[]         listNames()      throws ISException;

  public String[]         listObjectNames()      throws ISException;
  /**
   * DirectoryImplTest expects ISException when the name is already held by a directory.
   */
  public void        copyInto(String name,Object copy)
  throws ISException;
  public String[]         listCopyNames()  throws ISException;
  /**
   * An absent name, or the name of a directory, is expected to give IllegalArgumentException.
   */
  public Object      lookupCopy(String copyName)
  throws IllegalArgumentException, ISException;
  public Object[]         listCopies()
  throws ISException;

  public Tagged      newStorable(String name,Class cls)
  throws InstantiationException,ISException;
  public Tagged      newStorable(String name,Class cls,Object params[])
  throws InstantiationException,ISException;
  public String[]         listStorableNames()
  throws ISException;
  public Tagged      lookupStorable(String name)
  throws IllegalArgumentException, ISException;
  public Tagged[]         listStorables()
  throws ISException;
  public Object      lookupCopyOfStorable(String name)
  throws IllegalArgumentException, ISException;

  /**
   * Asking again for an existing directory name returns the same object. A name already held by a
   * copy gives ISException.
   */
  public Directory        newDirectory(String dirName)
  throws ISException;
  /**
   * One name per level. The deepest directory is returned, and lookupDirectories from the same
   * start must reach that same object.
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
   * With recurse false, a directory that still has subdirectories is refused with ISException. An
   * absent name gives IllegalArgumentException.
   */
  public void             remove(String name,boolean recurse)
  throws IllegalArgumentException, ISException;
}
