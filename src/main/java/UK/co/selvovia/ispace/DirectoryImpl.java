/*
 * Wraps a DataDirectory as one node in a tree of directories holding named entries of two kinds,
 * copies and storables, told apart by the first byte of each stored data item. A copy is stored as
 * a meta byte followed by a BasicSerializer encoding of the object; reads decode past that byte.
 * The constructor fills the name caches (copyNames, storableNames) by reading that byte for every
 * item, and later writes and removals update these caches and the object caches (copies,
 * storables). Child directories are built as DirectoryImpl objects sharing the same root and Store
 * and are kept in the children table. Most public instance methods take readLock or writeLock on a
 * per-instance RWLock and release it with unLock in a finally block.
 */
package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.cluster.Cluster;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.serialize.engine.BasicDeSerializer;
import UK.co.selvovia.flexinet.serialize.engine.BasicSerializer;

import java.util.Hashtable;
import java.util.Vector;

public class DirectoryImpl implements Directory
{
  /**
   * Backing data store; every name, data item and sub directory listing is read from or written to
   * it.
   */
  private DataDirectory dd;
  /**
   * Handed unchanged to every child DirectoryImpl this directory creates.
   */
  private Store myStore;
  /**
   * Used only in trace and assertion messages; it holds dd's name, or "<root>" on the root.
   */
  private String myDBName;
  private DirectoryImpl parent;
  /**
   * On the root this refers to the root itself, so the field is never null after construction.
   */
  private DirectoryImpl root;
  /**
   * Child DirectoryImpl objects keyed by name; entries are added on lookup, listing or creation
   * and dropped in reallyRemove.
   */
  private Hashtable children;
  /**
   * Null until listObjectNames first fills it; the constructor's listNames call does this, so
   * later methods use it without a null check.
   */
  private java.util.Vector copyNames;
  /**
   * Decoded copy objects keyed by name, filled by copyInto and by the first lookupCopy of each
   * name.
   */
  private Hashtable copies;
  private java.util.Vector storableNames;
  private Hashtable storables;
  /**
   * First byte of every stored data item: CopiedInFlag marks a serialized copy and StorableFlag a
   * storable; any other value is traced and kept out of both listings.
   */
  private final static byte CopiedInFlag = 0;
  private final static byte StorableFlag = 1;
  private RWLock rwLock;
  
  /**
   * A null root makes this the root, which then must have a null parent; otherwise a parent is
   * required. dd must be non-null because its name is read straight away.
   */
  public DirectoryImpl(DataDirectory dd, DirectoryImpl parent, 
      DirectoryImpl root, Store store) throws ISException
  {
    super();
    this.dd = dd;
    myStore = store;
    myDBName = this.dd.getName();
    this.parent = parent;
    children = new Hashtable();
    copies = new Hashtable();
    storables = new Hashtable();
    rwLock = new RWLock();

    // if no root directory specified then this is the root
    if (root == null)
    {
      Debug.assert_(parent == null, "A root DirectoryImpl cannot have a parent");
      this.root = this;
      myDBName = "<root>";
    }
    else
    {
      Debug.assert_(parent != null, "A child Directory Impl must have a parent");
      this.root = root;
    }

    // do another list to update cached Copy and Storable names
    listNames();
  }

  public String getName ()
  {
    readLock();
    try
    {
      return dd.getName();
    }
    finally
    {
      unLock();
    }
  }

  public String[] getAbsoluteName ()
  {
    readLock();
    try
    {
      return dd.getAbsoluteName();
    }
    finally
    {
      unLock();
    }
  }

  public String[] getPath()
  {
    readLock();
    try
    {
      return dd.getPath();
    }
    finally
    {
      unLock();
    }
  }

  public Directory getParent ()
  {
    readLock();
    try
    {
      return parent;
    }
    finally
    {
      unLock();
    }
  }

  public Directory getRootDirectory()
  {
    readLock();
    try
    {
      Directory dir = (Directory) root;
      return dir;
    }
    finally
    {
      unLock();
    }
  }

  public Store getStore ()
  {
    readLock();
    try
    {
      return myStore;
    }
    finally
    {
      unLock();
    }
  }

  /**
   * Object names come first, then sub directory names, with no duplicate removal; for objects
   * [a,b] and directories [x] the result is [a,b,x].
   */
  public String[] listNames () throws ISException
  {
    readLock();
    try
    {
      final String objectNames[] = listObjectNames();
      final String categoryNames[] = listDirectoryNames();

      // now combine the objects and categorys listings
      String[] names = new String[objectNames.length + categoryNames.length];
      // An index below objectNames.length takes from objectNames, otherwise from categoryNames
      // shifted down; with 2 objects, index 2 reads categoryNames[0].
      for (int i = 0; i < names.length; ++i)
        names[i] = i < objectNames.length?
            objectNames[i] : categoryNames[i - objectNames.length];

      return names;
    }
    finally
    {
      unLock();
    }
  }

  private String[] reallyListNames() throws ISException
  {
    return dd.listNames();
  }

  public String[] listObjectNames() throws ISException
  {
    readLock();
    try
    {
      // list storage Names
      final String[] dbNames = dd.listDataNames();
  
      // if cache of copies and storables empty refill it...
      if (copyNames == null || storableNames == null)
      {
        // Both caches are set together below, so either both are null or both are filled.
        Debug.assert_(copyNames == null && storableNames == null, 
            "DirectoryImpl: impossible state");
  
        // look up meta data for each file to determine its type
        copyNames = new Vector();
        storableNames = new Vector();
        for (int i = 0; i < dbNames.length; ++i)
        {
          try
          {
            // Only the leading meta byte is read here, not the whole item, to classify each name.
            byte meta = reallyLookupMeta(dbNames[i]);
            switch (meta)
            {
              case CopiedInFlag:
                copyNames.addElement(dbNames[i]);
                break;
              case StorableFlag:
                storableNames.addElement(dbNames[i]);
                break;
              default:
                Debug.trace(this, "'" + myDBName + 
                                  "' contains a file '" + dbNames[i] +
                                  "' without meta information.");
                break;
            }
          }
          catch (ISException e)
          {
            // A name whose meta byte cannot be read is left out of both listings rather than
            // failing the whole call.
            Debug.trace(this, "'" + myDBName + 
                              "' contains a file '" + dbNames[i] +
                              "' for which the meta information was unreadable:\n" +
                              e.toString());
          }
        }
      }
  
      // now combine the copies and storables listings to return the object names
      String[] names = new String[copyNames.size() + storableNames.size()];
      // Copies come first, then storables; with copies [a] and storables [s,t] the result is
      // [a,s,t], and index 1 reads storableNames[0].
      for (int i = 0; i < names.length; ++i)
        names[i] = i < copyNames.size()?
            (String) copyNames.elementAt(i) : 
            (String) storableNames.elementAt(i - copyNames.size());
      return names;
    }
    finally
    {
      unLock();
    }
  }

  /**
   * A name already held as a storable is rejected; an existing copy of the same name is
   * overwritten in storage and in the copies cache, and copyNames gets no duplicate.
   */
  public void copyInto (String name, Object object) throws ISException
  {
    writeLock();
    try
    {
      // check the name against Storables, throwing exception if in store
      if (storableNames.contains(name))
        throw new ISException(
            "DirectoryImpl '" + getName() +
            "'\ncouldn't copy an object because '" + name +
            "' is already a storable.");
  
      // The storage write comes before the cache updates, so a failing write leaves both caches as
      // they were.
      reallyCopyInto(name, object);
  
      // update cached listings
      if (!copyNames.contains(name))
      {
        copyNames.addElement(name);
      }
      // The caller's own object reference is cached, so a later lookupCopy returns that instance
      // rather than a decoded one.
      copies.put(name, object);
    }
    finally
    {
      unLock();
    }
  }

  /**
   * Writes the layout that reallyLookupCopy and reallyLookupMeta read back: one CopiedInFlag byte,
   * then the serialized object.
   */
  private void reallyCopyInto(String name, Object object) throws ISException
  {
    // encode the object in a byte array
    java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
    java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
    BasicSerializer s = new BasicSerializer(dos);
    final byte meta = CopiedInFlag;
    try
    {
      s.writeByte(meta);
      s.writeObject(object);
      // Pushes anything held by the streams into baos before toByteArray copies its contents.
      dos.flush();
    }
    catch (java.io.IOException e)
    {
      throw new ISException(
          "DirectoryImpl '" + getName() +
          "'\ncouldn't copy object '" + name + "' because of\n" +
          e.toString());
    }
    byte[] data = baos.toByteArray();

    // store the encoded object
    dd.copyInto(name, data);
    try
    {
      dos.close();
      baos.close();
    }
    catch (java.io.IOException e)
    {
      Debug.traceX(this, myDBName + 
                   "\ncouldn't tidy up copy of object '" + name + 
                   "' because of\n" + e.toString());
    }
  }

  public String[] listCopyNames () throws ISException
  {
    readLock();
    try
    {
      // Returns a snapshot array, so the caller cannot alter the cached listing.
      final String[] cNames = new String[copyNames.size()];
      copyNames.copyInto(cNames);
      return cNames;
    }
    finally
    {
      unLock();
    }
  }

  /**
   * The name must be in copyNames; otherwise an IllegalArgumentException says whether it is a
   * storable or unknown.
   */
  public Object lookupCopy (String name) throws IllegalArgumentException, ISException
  {
    readLock();
    try
    {
      if (!copyNames.contains(name))
      {
        if (storableNames.contains(name))
          throw new IllegalArgumentException(
              "DirectoryImpl '" + getName() +
              "'\ncouldn't lookupCopy of an object because it is a storable." +
              " Use lookupStorable.");
        else
          throw new IllegalArgumentException(
              "DirectoryImpl '" + getName() +
              "'\ncouldn't lookupCopy of an object because '" + name +
              "' is not known.");
      }
  
      // A cache hit returns without touching storage.
      Object obj = copies.get(name);
      if (obj == null)
      {
        // On a cache miss the stored meta byte is checked again before decoding, so an item whose
        // byte disagrees with copyNames raises ISException instead of being decoded.
        byte meta = reallyLookupMeta(name);
        if (meta != CopiedInFlag)
          throw new ISException(
              "DirectoryImpl '" + getName() +
              "'\ncouldn't lookupCopy '" + name + "' because\n" +
              "the meta information is inconsistent.");
        obj = reallyLookupCopy(name);
        copies.put(name, obj);
      }
      return obj;
    }
    finally
    {
      unLock();
    }
  }

  /**
   * Reverses reallyCopyInto: reads the whole item, skips its meta byte and decodes the rest; both
   * IOException and ClassNotFoundException become ISException.
   */
  private Object reallyLookupCopy(String name) throws IllegalArgumentException, ISException
  {
    // read the stored bytes
    final byte[] data = dd.lookupData(name);

    // decode the object from the byte array
    java.io.ByteArrayInputStream bais = 
      new java.io.ByteArrayInputStream(data);
    java.io.DataInputStream dis = new java.io.DataInputStream(bais);
    BasicDeSerializer ds = new BasicDeSerializer(dis);
    Object object = null;
    try
    {
      // skip the meta byte
      ds.readByte();
      object = ds.readObject();
    }
    catch (java.io.IOException e)
    {
      throw new ISException(
          "DirectoryImpl '" + getName() +
          "'\ncouldn't lookup object '" + name + "' because of\n" +
          e.toString());
    }
    catch (ClassNotFoundException e)
    {
      throw new ISException(
          "DirectoryImpl '" + getName() +
          "'\ncouldn't lookup object '" + name + "' because of\n" +
          e.toString());
    }
    finally
    {
      try
      {
        dis.close();
        bais.close();
      }
      catch (java.io.IOException e)
      {
        Debug.traceX(this, myDBName + 
                     "\ncouldn't clean up after looking up Copy '" + name + 
                     "' because of\n" + e.toString());
      }
    }
    return object;
  }

  /**
   * Asks dd for the item with a count of 1 and decodes a single byte from it; any IOException
   * while reading becomes ISException, which listObjectNames catches and traces.
   */
  private byte reallyLookupMeta(String name) throws IllegalArgumentException, ISException
  {
    // read the stored bytes
    final byte[] data = dd.lookupData(name, 1);

    // decode the meta byte from the byte array
    java.io.ByteArrayInputStream bais = 
      new java.io.ByteArrayInputStream(data);
    java.io.DataInputStream dis = new java.io.DataInputStream(bais);
    BasicDeSerializer ds = new BasicDeSerializer(dis);
    byte meta = 0;
    try
    {
      meta = ds.readByte();
    }
    catch (java.io.IOException e)
    {
      throw new ISException(
          "DirectoryImpl '" + getName() +
          "'\ncouldn't lookup meta information about '" + name + "' because of\n" +
          e.toString());
    }
    finally
    {
      try
      {
        dis.close();
        bais.close();
      }
      catch (java.io.IOException e)
      {
        Debug.traceX(this, myDBName + 
                     "\ncouldn't clean up after looking up meta information about '" +
                     name + "' because of\n" + e.toString());
      }
    }
    return meta;
  }

  /**
   * Each copy is decoded afresh through reallyLookupCopy, without the meta check and without
   * reading or filling the copies cache, so the objects returned are new instances.
   */
  public Object[] listCopies () throws ISException
  {
    readLock();
    try
    {
      String[] names = listCopyNames();
      Object[] objects = new Object[names.length];
      for (int i = 0; i < names.length; ++i)
        objects[i] = reallyLookupCopy(names[i]);
      return objects;
    }
    finally
    {
      unLock();
    }
  }

  public Tagged newStorable (String name, Class clazz) throws InstantiationException, ISException
  {
    writeLock();
    try
    {
      Object[] args = new Object[0];
      return newStorable(name, clazz, args);
    }
    finally
    {
      unLock();
    }
  }

  public Tagged newStorable (String name, Class clazz, Object[] args) throws InstantiationException, ISException
  {
    writeLock();
    try
    {
      final String msg = "newStorable not implemented.";
      throw new InstantiationException(msg);
    }
    finally
    {
      unLock();
    }
  }

  public Cluster newStorable (String name) throws ISException
  {
    writeLock();
    try
    {
      final String msg = "newStorable not implemented.";
      throw new ISException(msg);
    }
    finally
    {
      unLock();
    }
  }

  public String[] listStorableNames () throws ISException
  {
    readLock();
    try
    {
      // Snapshot copy, as in listCopyNames.
      String[] storableNamesI = new String[storableNames.size()];
      storableNames.copyInto(storableNamesI);
      return storableNamesI;
    }
    finally
    {
      unLock();
    }
  }

  /**
   * Mirrors lookupCopy: the name must be in storableNames, the error message tells a copy from an
   * unknown name, and a cached object is returned before storage is read.
   */
  public Tagged lookupStorable (String name) throws IllegalArgumentException, ISException
  {
    readLock();
    try
    {
      if (!storableNames.contains(name))
      {
        if (copyNames.contains(name))
          throw new IllegalArgumentException(
              "DirectoryImpl '" + getName() +
              "'\ncouldn't lookupStorable because it is a copy." +
              " Use lookupCopy.");
        else
          throw new IllegalArgumentException(
              "DirectoryImpl '" + getName() +
              "'\ncouldn't lookupStorable of an object because '" + name +
              "' is not known.");
      }
      Tagged obj = (Tagged) storables.get(name);
      if (obj == null)
      {
        obj = reallyLookupStorable(name);
        storables.put(name, obj);
      }
      return obj;
    }
    finally
    {
      unLock();
    }
  }

  private Tagged reallyLookupStorable(String name) throws IllegalArgumentException, ISException
  {
    final String msg = "lookupStorable not implemented.";
    throw new IllegalArgumentException(msg);
  }

  public Cluster lookupStorableIface (String name) throws IllegalArgumentException, ISException
  {
    final String msg = "lookupStorableIface not implemented.";
    throw new IllegalArgumentException(msg);
  }

  public Tagged[] listStorables() throws ISException
  {
    readLock();
    try
    {
      // list the names of storable objects
      String names[] = listStorableNames();
  
      // for each name attempt to retrieve the object
      Tagged objects[] = new Tagged[names.length];
      // Bypasses the storables cache; an empty name list returns an empty array without any
      // lookup.
      for (int i = 0; i < names.length; ++i)
        objects[i] = (Tagged) reallyLookupStorable(names[i]);
      return objects;
    }
    finally
    {
      unLock();
    }
  }

  /**
   * The name must be listed as a storable and its stored meta byte must be StorableFlag; the bytes
   * after that byte are then decoded as a serialized object. The result is not cached, so each
   * call decodes anew.
   */
  public Object lookupCopyOfStorable(String name) throws IllegalArgumentException, ISException
  {
    readLock();
    try
    {
      if (!storableNames.contains(name))
      {
        if (copyNames.contains(name))
          throw new IllegalArgumentException(
              "DirectoryImpl '" + getName() +
              "'\ncouldn't lookupCopyOfStorable because it is a copy." +
              " Use lookupCopy.");
        else
          throw new IllegalArgumentException(
              "DirectoryImpl '" + getName() +
              "'\ncouldn't lookupCopyOfStorable of an object because '" + name +
              "' is not known.");
      }
      Object obj = null;
      if (obj == null)
      {
        byte meta = reallyLookupMeta(name);
        if (meta != StorableFlag)
          throw new ISException(
              "DirectoryImpl '" + getName() +
              "'\ncouldn't lookupCopyOfStorable '" + name + "' because\n" +
              "the meta information is inconsistent.");
        obj = reallyLookupCopy(name);
      }
      return obj;
    }
    finally
    {
      unLock();
    }
  }

  /**
   * Four cases: a cached child that storage also has is returned; a cached child missing from
   * storage raises ISException; a stored directory with no child is wrapped; when neither exists a
   * data directory is created and wrapped.
   */
  public Directory newDirectory (String name) throws ISException
  {
    writeLock();
    try
    {
      DataDirectory dd = null;
      DirectoryImpl child = (DirectoryImpl) children.get(name);
      
      // if the child directory is already present warn that it shouldn't be
      // (should have been filtered out by a lookup)
      if (child != null)
        Debug.traceX(this, 
            "'" + myDBName + "' has been asked to make a child sub directory '" + name +
            "'\nwhich is already known as a child.");
  
      // attempt to lookup the name in the directory
      try
      {
        dd = this.dd.lookupDataDirectory(name);
      }
      catch (IllegalArgumentException e)
      {
        // if this is also absent in the directory's data then it will be
        // created below
        if (child != null)
          throw new ISException(
            "DirectoryImpl '" + getName() + 
            "' has a child sub directory '" + name + "'\n" +
            "which is not in the data storage directory listing.");
      }
  
      // can we create the specified directory?
      if (dd == null)
      {
        Debug.assert_(child == null, "DirectoryImpl: impossible state");
        dd = this.dd.newDataDirectory(name);
      }
  
      Debug.assert_(dd != null, "DirectoryImpl: impossible state");
  
      // can we create a new child?
      if (child == null)
      {
        // The new child's constructor lists its own contents, filling its caches and its own
        // children.
        child = new DirectoryImpl(dd, this, root, myStore);
        children.put(name, child);
      }
  
      return child;
    }
    finally
    {
      unLock();
    }
  }

  /**
   * Creates one level per call and recurses on the remaining names; for [a,b] it runs
   * newDirectory("a"), then a.newDirectories([b]), which ends with b.newDirectories([]) returning
   * b. An empty array returns this directory.
   */
  public Directory newDirectories (String[] names) throws ISException
  {
    writeLock();
    try
    {
      if (names.length == 0)
        return this;
      Directory dir = newDirectory(names[0]);
      String[] otherNames = new String[names.length - 1];
      System.arraycopy(names, 1, otherNames, 0, otherNames.length);
      return dir.newDirectories(otherNames);
    }
    finally
    {
      unLock();
    }
  }

  public String[] listDirectoryNames () throws ISException
  {
    readLock();
    try
    {
      // Returned unchanged; the loop only makes sure children holds a DirectoryImpl for every
      // stored sub directory.
      final String[] names = dd.listDataDirectoryNames();
  
      // check each directory name against those in the children
      for (int i = 0; i < names.length; ++i)
      {
        // Holding the children monitor makes the get and put one step, so callers on this read
        // path insert at most one child per name.
        synchronized (children)
        {
          DirectoryImpl child = (DirectoryImpl) children.get(names[i]);
          if (child == null)
          {
            // create and add a new childdirectory if not present
            DataDirectory dd = this.dd.newDataDirectory(names[i]);
            child = new DirectoryImpl(dd, this, root, myStore);
            children.put(names[i], child);
          }
        }
      }
  
      return names;
    }
    finally
    {
      unLock();
    }
  }

  /**
   * Storage is consulted even when a child is cached, so a name missing from storage always
   * throws, and a stale cached child is left in children.
   */
  public Directory lookupDirectory (String name) throws IllegalArgumentException, ISException
  {
    readLock();
    try
    {
      DataDirectory dd = null;
      DirectoryImpl child = (DirectoryImpl) children.get(name);
      
      // attempt to lookup the name in the directory
      try
      {
        dd = this.dd.lookupDataDirectory(name);
      }
      catch (IllegalArgumentException e)
      {
        // if this is also absent in the directory's data then we should
        // throw the exception
        if (child != null)
          Debug.trace(this, 
              "'" + myDBName + "' has a child sub directory '" + name +
              "'\nwhich is not in the storage directory listing.");
        throw e;
      }
  
      Debug.assert_(dd != null, "DirectoryImpl: impossible state");
  
      // can we create a new child?
      if (child == null)
      {
        synchronized (children)
        {
          // Checked again under the monitor so a child inserted by another thread since the first
          // get is returned instead of replaced.
          child = (DirectoryImpl) children.get(name);
          if (child == null)
          {
            child = new DirectoryImpl(dd, this, root, myStore);
            children.put(name, child);
          }
        }
      }
  
      return child;
    }
    finally
    {
      unLock();
    }
  }

  /**
   * Same recursion as newDirectories, but any unknown name along the path throws
   * IllegalArgumentException and stops the walk.
   */
  public Directory lookupDirectories (String[] names) throws IllegalArgumentException, ISException
  {
    readLock();
    try
    {
      if (names.length == 0)
        return this;
      Directory dir = lookupDirectory(names[0]);
      String[] otherNames = new String[names.length - 1];
      System.arraycopy(names, 1, otherNames, 0, otherNames.length);
      return dir.lookupDirectories(otherNames);
    }
    finally
    {
      unLock();
    }
  }

  public Directory[] listDirectories () throws ISException
  {
    readLock();
    try
    {
      // check directory to ensure that all the children have been made
      listDirectoryNames();
    
      // collect the children into an array
      synchronized (children)
      {
        // The order follows Hashtable enumeration, not the storage listing.
        Directory[] directories = new Directory[children.size()];
        int i = 0;
        for (java.util.Enumeration e = children.elements();
             e.hasMoreElements(); ++i)
          directories[i] = (Directory) e.nextElement();
    
        return directories;
      }
    }
    finally
    {
      unLock();
    }
  }

  public void remove (String name) throws IllegalArgumentException, ISException
  {
    writeLock();
    try
    {
      // Non-recursive: only data items, or sub directories removed through reallyRemove without
      // first emptying them.
      remove(name, false);
    }
    finally
    {
      unLock();
    }
  }

  public void remove (String name, boolean recursive) throws IllegalArgumentException, ISException
  {
    writeLock();
    try
    {
      // If this throws, the caches below are left untouched.
      reallyRemove(name, recursive);
  
      // invalidate the object in the caches and the name listings
      copies.remove(name);
      storables.remove(name);
      copyNames.removeElement(name);
      storableNames.removeElement(name);
    }
    finally
    {
      unLock();
    }
  }

  /**
   * Removes every name listed here. Without recursive, sub directories are left alone.
   */
  public void removeAll (boolean recursive) throws ISException
  {
    writeLock();
    try
    {
      // With recursive, sub directory names are included; each name is passed to remove with the
      // same flag, and the first failure stops the loop with earlier removals kept.
      String[] names = recursive? listNames() : listObjectNames();
      for (int i = 0; i < names.length; ++i)
        remove(names[i], recursive);
    }
    finally
    {
      unLock();
    }
  }

  /**
   * Tries the name as a data item first, then as a sub directory; a data item found under the name
   * is removed and returns at once, leaving any directory of the same name alone.
   */
  private void reallyRemove (String name, boolean recursive) throws IllegalArgumentException, ISException
  {
    DirectoryImpl child = null;
    DataDirectory dd = null;
    
    child = (DirectoryImpl) children.get(name);
  
    // first try the name as a data item; if it is one, remove it and we are done,
    // otherwise it is treated as a sub directory below
    boolean found = false;
    try
    {
      // Used only as an existence probe; an IllegalArgumentException means no data item has this
      // name.
      this.dd.lookupData(name, 0);
      this.dd.remove(name);
      return;
    }
    catch (IllegalArgumentException e)
    {
      // not a data item
    }
  
    // see if this is also absent in the directory's data
    try
    {
      dd = this.dd.lookupDataDirectory(name);
      found = dd != null;
    }
    catch (IllegalArgumentException e)
    {
      // A cached child with no stored directory is dropped from children after an attempt to
      // remove the name from storage, and the call still fails.
      if (child != null)
      {
        Debug.trace(this, 
          "'" + myDBName + "' \nhas a child '" + name +
          "'\nwhich is not in the data directory listing");
        // do a little cleaning up
        try
        {
          this.dd.remove(name);
        }
        catch (IllegalArgumentException x)
        {
          Debug.traceX(this, 
          "'" + myDBName + "' \ngot an expected exception trying to clean up its data directory.");
        }
        children.remove(name);
        throw new IllegalArgumentException(
            "DirectoryImpl '" + getName() + "' \n" +
            "couldn't remove Directory '" + name + "' because\n" +
            "it does not exist in the data storage" +
            " despite being in the set of known sub Directories");
      }
      else
        throw new IllegalArgumentException(
            "DirectoryImpl '" + getName() + "' \n" +
            "couldn't remove Directory '" + name + "' because\n" +
            "it does not exist in the data storage.");
    }
  
    Debug.assert_(found, "DirectoryImpl: impossible state");
    
    // can we make the child object?
    if (child == null)
    {
      // A child object is needed even for an uncached directory so that the recursive branch can
      // list and remove its contents.
      child = new DirectoryImpl(dd, this, root, myStore);
      children.put(name, child);
    }
    
    // should we delete things recursively?
    if (recursive)
    {
      // one way or another we need to worry about any exceptions
      String[] names = null;
      String exceptions = "";
      
      // list the child's directory to be worked on
      try
      {
        // The child's full listing, objects and sub directories, each then removed with the same
        // recursive flag.
        names = child.listNames();
        Debug.traceX(this, 
          "'" + myDBName + "' " + 
          "about to recursively remove " + 
          stringArrayToString(names) + " from child '" + 
          child.getName() + "'");
      }
      catch (ISException e)
      {
        exceptions = e.toString();
      }
  
      if (names != null)
      {
        for (int i = 0; i < names.length; ++i)
        {
          // collect any exception and carry on with the remaining names;
          // they are reported together once the loop has finished
          try
          {
            child.remove(names[i], recursive);
          }
          catch (IllegalArgumentException e)
          {
            exceptions += "\n" + e.toString();
          }
          catch (ISException e)
          {
            exceptions += "\n" + e.toString();
          }
        }
      }
  
      // raise a single exception if any errors accumulated
      if (exceptions.length() != 0)
        throw new ISException(exceptions);
    }
  
    // if all that went well then delete the directory and remove it
    Debug.traceX(this, 
        "'" + myDBName + "' " + 
        "about to non recursively remove child '" + child.getName() +
        "'");
    // Without recursive, the listing step is skipped and dd.remove is called on the directory
    // straight away.
    this.dd.remove(name);
    children.remove(name);
    ISTest.dropNames(child, Directory.class);
  }

  /**
   * For [a,b] this gives "[a,b]": a comma follows every element except the last; an empty array
   * gives "[]" and null gives "null".
   */
  static String stringArrayToString(String[] strings)
  {
    if (strings != null)
    {
      final StringBuffer buffer = new StringBuffer();
      buffer.append('[');
      for (int i = 0; i < strings.length; ++i)
      {
        buffer.append(strings[i]);
        if ((i) < strings.length -1)
          buffer.append(',');
      }
      buffer.append(']');
      return buffer.toString();
    }
    else
      return "null";
  }

  /**
   * Returns the first index whose element compares equal, or -1 when none matches or the array is
   * empty; a null element makes compareTo throw NullPointerException.
   */
  public static int indexOfStringInArray(String string, String[] strings)
  {
    int index = -1;
    for (int i = 0; i < strings.length; ++i)
    {
      if (strings[i].compareTo(string) == 0)
      {
        index = i;
        break;
      }
    }
    return index;
  }

  public String toString()
  {
    readLock();
    try
    {
      return "pathName = " + stringArrayToString(getPath()) +
          " + myName = " + myDBName + " = " + 
          "absoluteName = " + stringArrayToString(getAbsoluteName());
    }
    finally
    {
      unLock();
    }
  }

  /**
   * Walks the stored tree depth first, printing the level in brackets and one space per level
   * before the absolute name; at level 2 the prefix is "[2]  ". lookupDirectory builds any missing
   * child objects on the way.
   */
  private void trace(int level) throws ISException
  {
    final String[] names = 
      (String[]) listDirectoryNames();
    
    // my own details
    System.out.print("[" + level + "]");
    for (int i = 0; i < level; ++ i) System.out.print(' ');
    System.out.println(stringArrayToString(getAbsoluteName()));
    
    // children's...
    for (int i = 0; i < names.length; ++ i)
      ((DirectoryImpl) lookupDirectory(names[i])).trace(level + 1);
  }

  public void trace() throws ISException
  {
    readLock();
    try
    {
      System.out.println("tracing...");
      
      this.trace(0);
    }
    finally
    {
      unLock();
    }
  }
  
  // tooling for memory tracing
  private void traceMemory(int level) throws ISException
  {
    System.out.print("[" + level + "]");
    for (int i = 0; i < level; ++ i) System.out.print(' ');
    System.out.println(stringArrayToString(getAbsoluteName()));
    java.util.Enumeration elements = children.elements();
    int i = 0;
    while (elements.hasMoreElements())
    {
      DirectoryImpl child = (DirectoryImpl) elements.nextElement();
      child.traceMemory(level + 1);
      ++i;
    }
  }

  // trace the directories held in memory
  public void traceMemory() throws ISException
  {
    readLock();
    try
    {
      System.out.println("tracing Memory...");
      traceMemory(0);
    }
    finally
    {
      unLock();
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////////
  ////////////////////////////// SYNCHRONISING //////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////
  
  // lock mode 0 is a read lock
  private void readLock()
  {
    try
    {
      // An InterruptedException is turned into an unchecked RuntimeException, so callers need not
      // declare it.
      rwLock.setLock(Thread.currentThread(), 0);
    }
    catch (InterruptedException e)
    {
      throw new RuntimeException(e.toString());
    }
  }
  
  // lock mode 1 is a write lock
  private void writeLock()
  {
    try
    {
      rwLock.setLock(Thread.currentThread(), 1);
    }
    catch (InterruptedException e)
    {
      throw new RuntimeException(e.toString());
    }
  }
  
  private void unLock()
  {
    try
    {
      // A RWLockException is rethrown unchecked; because unLock runs in finally blocks, such an
      // exception replaces any exception thrown in the try.
      rwLock.releaseLock(Thread.currentThread());
    }
    catch (RWLockException e)
    {
      throw new RuntimeException(e.toString());
    }
  }

}
