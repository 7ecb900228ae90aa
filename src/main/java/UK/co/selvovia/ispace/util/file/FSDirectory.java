package UK.co.selvovia.ispace.util.file;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.ispace.ISException;
import UK.co.selvovia.ispace.util.DataDirectory;
import UK.co.selvovia.ispace.util.Lock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A DataDirectory stored as a filesystem directory. Member names are mapped to file names by the
 * StringMapper: data members are plain files, and child directories are subdirectories. While a
 * data file is rewritten it briefly has companions carrying the mapper's new and old suffixes. The
 * members table is resynchronised with the disk by the list methods.
 */
public class FSDirectory implements DataDirectory {
  
  /**
   * Maps member names to file names and back, and supplies the new and old suffixes used while a
   * data file is rewritten.
   */
  private StringMapper stringMapper;
  
  /** The 'filesystem' directory as a simple path string. */
  private String fsParentName;

  /** The 'filesystem' directory object corresponding to me. */
  private File thisFSDirectory;
  
  /** The name in the database */
  private String myDBName;
  
  /** The 'filesystem' directory name by which this DataDirectory is known. Includes full path. */
  private String fsMyName;

  /** The name by which this DataDirectory is known. */
  private String myName;
  
  /** The parent DataDirectory object. Null if I am the root directory. */
  private DataDirectory parent;
  
  /** The root DataDirectory object. I am in a tree of DataDirectories, with the root being this. */
  private DataDirectory root;
  
  /** The fully qualified name of this DataDirectory */
  private String[] absoluteName;
  
  /** The list of directories names that make up the path name out to this DataDirectory object */
  private String[] pathName;

  /** My members, as indexed by their names which may not correspond with their filesystem names.
   The indexed object is a DataDirectoryEntry, of type 0 for a data member
   and type 1 for a child sub directory. */
  private Hashtable members;  // String(name) -> DataDirectoryEntry

  /**
   * Marks a whole-file read. It is negative so it cannot clash with a caller's length, because
   * lookupData rejects any len below zero.
   */
  private static final int DummyLen = -1;
  
  /**
   * Guards members and this directory's files. Each member has its own Lock in its entry, always
   * taken while myLock is held, never the other way round.
   */
  private Lock myLock;
  
  //****************************************************************************
  //*                              FSDirectory                                 *
  //****************************************************************************
  // null DataDirectory and String arrays generate an 'empty' or 'root'
  // FSDirectory instance. This uses fsParentName as a full path.
  //      f
  //     / \
  //    .   .
  //
  // Filled FSDirectories must specify a tree of names, with their parent
  // and root DataDirectories. The fsParentName gives the parent File system
  // directory in this FSDirectory's parent's tree.
  //   
  //      .
  //     / \ 
  //    f   .
  //       / \
  //      d   .
  //
  public FSDirectory(
               String fsParentName,
               String myName, DataDirectory parent, DataDirectory root, String[] pathName,
               StringMapper stringMapper, Lock lock
          ) throws ISException {
      
    // Bookkeeping.
    this.fsParentName = fsParentName;
    this.myName = myName;
    this.myDBName = myName;
    this.parent = parent;
    this.stringMapper = stringMapper;
    this.members = new Hashtable();
    myLock = lock;
    
    // A null name makes a root, and then parent, root and pathName must all be null too. The given
    // path is the root's own directory, which must already exist; a root never creates it.
    if ( this.myName == null ) {
      
      // Assertions
      Debug.assert_(   parent == null 
                   && root == null
                   && pathName == null,
                   "FSDirectory must be given a parent, " +
                   "names and root or none of them"
                 );
      
      this.pathName = null;
      absoluteName = new String[0];
      
      this.root = this;
      
      this.fsMyName = fsParentName;
      
      // Used only in messages and toString; a child keeps its given name here.
      this.myDBName = "<root>";
      
      // Check the file system.
      thisFSDirectory = new File( this.fsParentName );
      if( !thisFSDirectory.isDirectory() )
        throw new ISException(
              "A root FSDirectory needs a file system directory " +
              "to start in.\n" +
              "Proposed directory was: " + this.fsParentName );
    }
    else {
      
      // Assertions.
      Debug.assert_(   parent != null 
                   && root != null
                   && pathName != null,
                   "FSDirectory must be given a parent, " +
                   "names and root or none of them"
                 );
      
      this.pathName = pathName;
      
      // Information about how we got here.
      absoluteName = new String[ this.pathName.length + 1 ];
      System.arraycopy(
          this.pathName, 0,
          absoluteName, 0,
          this.pathName.length );
      // Example: pathName ["a", "b"] with myName "c" gives absoluteName ["a", "b", "c"].
      absoluteName[ absoluteName.length - 1 ] = this.myName;
  
      // Information about where we sit in the tree.
      this.root = root;
      
      // The java directory name is a list of names, with no correspondance
      // to the parent directory name 'format'. This controls a way of mapping
      // strings onto filesystem names. The StringMapper is able to give us
      // a decent name.
      // 'fsParentName' is of course this FSDirectory's parent's filesystem
      // name.
      File fsParentFile = new File( fsParentName );
      
      // Check the parent file system directory exists.
      if( !fsParentFile.isDirectory() )
        throw new ISException(
            "A child FSDirectory needs a parent file system directory " +
            "to exist under.\n" +
            "Proposed parent was: " + this.fsParentName );
      
      // Find my file system name, with full path. This is the fsParentName
      // (which might have finished with a / by the way) and my 'real'
      // file system name.
      String fsMyFileName = stringMapper.mapStringToFSName( this.myName );
      // Avoids a doubled separator. With '/' as separator, "/data/" and "/data" both give "/data/"
      // followed by the mapped name.
      if( fsParentName.charAt( fsParentName.length() - 1 ) == File.separatorChar )
        this.fsMyName = fsParentName + fsMyFileName;
      else
        this.fsMyName = fsParentName + File.separatorChar + fsMyFileName;
      
      thisFSDirectory = new File( fsParentFile, fsMyFileName );
      // An existing directory of that name is reused and a missing one is created. mkdir's result
      // is ignored; the isDirectory test afterwards decides success.
      if( !thisFSDirectory.exists() ) {
        
        // My file system directory doesn't exist. We will make it.
        thisFSDirectory.mkdir();
        
        if( !thisFSDirectory.isDirectory() )
          throw new ISException(
              "Failed to make child FSDirectory '" + myDBName +"' " +
              "as file system directory: " + this.fsMyName );
      }
      else {
        
        // There is a non-directory in place of our directory. We can only
        // represent the java directory name with a single file system name.
        if( !thisFSDirectory.isDirectory() )
          throw new ISException(
              "A child FSDirectory cannot be created with a name which, " +
              "when mapped, clashes with an existing file name.\n" +
              "Parent directory is: " + fsParentName + '\n' +
              "Java directory name is '" + myDBName + "', " +
              "which maps to filename:\n" + fsMyFileName );
      }
    }
  }
  
  //******************************************************************
  //*                       DataDirectory interface                  *
  //******************************************************************

  
  //******************************************************************
  //*                   Get information about this directory.        *
  //******************************************************************

    public String getFSName() throws ISException {
      // Each accessor reads under the read lock and throws ISException instead of answering when
      // the lock is refused.
      if ( !myLock.readLock() ) {
        throw new ISException( "FSDirectory invalid." );
      }
      try {
        return fsMyName;
      }
      finally {
        myLock.releaseLock();
      }
    }
  
    public String getName() throws ISException {
      if ( !myLock.readLock() ) {
        throw new ISException( "FSDirectory invalid." );
      }
      try {
        return myName;
      }
      finally {
        myLock.releaseLock();
      }
    }
    
    public String[] getAbsoluteName() throws ISException {
      if ( !myLock.readLock() ) {
        throw new ISException( "FSDirectory invalid." );
      }
      try {
        // The internal array itself is returned; it is empty for the root.
        return absoluteName;
      }
      finally {
        myLock.releaseLock();
      }
    }
  
    public String[] getPath() throws ISException {
      if ( !myLock.readLock() ) {
        throw new ISException( "FSDirectory invalid." );
      }
      try {
        // null for the root.
        return pathName;
      }
      finally {
        myLock.releaseLock();
      }
    }
  
    public DataDirectory getParent() throws ISException {
      if ( !myLock.readLock() ) {
        throw new ISException( "FSDirectory invalid." );
      }
      try {
        // null for the root.
        return parent;
      }
      finally {
        myLock.releaseLock();
      }
    }
  
    public DataDirectory getRootDataDirectory() throws ISException {
      if ( !myLock.readLock() ) {
        throw new ISException( "FSDirectory invalid." );
      }
      try {
        // The root returns itself.
        return root;
      }
      finally {
        myLock.releaseLock();
      }
    }
    
  //******************************************************************
  //*                   List the 'members' of this directory.        *
  //******************************************************************
  
    public String[] listNames() throws ISException {
      // Both listings run within one hold of myLock; each takes myLock again inside it. Data names
      // come first. Example: data ["a"] and children ["d"] give ["a", "d"].
      String[]
        dataNames = null,
        childNames = null;
      
      if ( !myLock.writeLock() ) {
        throw new ISException( "FSDirectory invalid." );
      }
      try {
        dataNames = listDataNames();
        childNames = listDataDirectoryNames();
      }
      finally {
        myLock.releaseLock();
      }
      
      String[] list = new String[ dataNames.length + childNames.length ];
      
      for ( int i = 0; i < list.length; i++ )
        list[i] = ( i < dataNames.length )
                  ? dataNames[i]
                  : childNames[i - dataNames.length];
      
      return list;
    }

  //******************************************************************
  //*                      Data related stuff.                       *
  //******************************************************************

  public void copyInto(String name, byte[] data)
                             throws ISException {
    
    copyInto( name, data, false );
  }
  
  /**
   * Replaces a data member, or with append extends it, by writing a new-suffixed file and then
   * renaming. An interruption at any step leaves files that bringToStableState resolves to either
   * the old or the new content. Throws if the name maps to a filesystem directory or is already
   * known as a child sub directory. The entry is created on the first write.
   */
  public void copyInto(String name, byte[] data, boolean append)
                             throws ISException {
    
    DataDirectoryEntry entry = null;
  
    String fsName = null;              // the filesystem name of our member.
    
    if ( !myLock.writeLock() ) {
      throw new ISException( "FSDirectory invalid." );
    }
    try {
      checkThisFSDirectoryExists();
      
      fsName = stringMapper.mapStringToFSName( name );
      
      File fsFile = new File( thisFSDirectory, fsName );
      
      if( fsFile.isDirectory() )
        throw new ISException(
            "FSDirectory '" + getName() + "' (file system name: " +
                               this.fsMyName + ")\n" +
            "couldn't copy data into '" + name + "' (file system name: " +
                               fsName + ")\n" +
            "because it exists as a directory."
            );
      
      // Now check any entry we have for it.
      entry = (DataDirectoryEntry) members.get( name );
      
      if( entry != null ) {
        
        if( entry.type != 0 ) {
          
          throw new ISException(
              "FSDirectory '" + getName() + "' (file system name: " +
                                 this.fsMyName + ")\n " +
              "couldn't copy data into '" + name + "' (file system name: " +
                                 fsName + ")\n " +
              "because it was previously known as a child sub directory." );
        }
      }
      else {
        
        // We're the first to access the member. Make an entry.
        entry = new DataDirectoryEntry(
                       null, 0, name,
                       new Lock( name )
                    );
      
        // add it to our list of members.
        members.put( name, entry );
      }
      
      // The member lock is taken while myLock is still held, so nothing can come between the
      // checks above and the write. myLock is then released so other members stay usable during
      // the file work.
      if( !entry.lock.writeLock() ) {
        throw new ISException( "FSDirectory member invalid." );
      }
    }
    finally {
      myLock.releaseLock();
    }
    
    try {
      // Until here we have done nothing but get locks, check things are going
      // to be OK, etc. If there's a file called fsName.new, we shall delete it.
      // If there are files fsName and fsName.old lying around, we have to
      // stick to wherever we were before, which may be different after testing.
      bringToStableState( name, fsName );
      
      // Right. Now there are no files apart from the one called fsName.
      File realFSDatafile = new File( thisFSDirectory, fsName );
      // Despite its name, this refers to the new-suffixed file.
      File oldFSDatafileName = new File(
              thisFSDirectory, fsName + stringMapper.newFileSuffix() );
      // For an append, the current content is first copied into the new file so the appended bytes
      // land after it. The plain file stays untouched until the renames. Example: existing "ab"
      // plus data "cd" gives a new file of "abcd". Without append, the stream below truncates the
      // new file.
      if( append && realFSDatafile.isFile() ) {
        
        // We create this new backup data so we can write it into the actual
        // file. This means at any time there have to be two copies of the data.
        copyTo( realFSDatafile, oldFSDatafileName );
        oldFSDatafileName = new File(
                thisFSDirectory, fsName + stringMapper.newFileSuffix() );
      }
      
      // Write the new data into the new file, ignoring possible storage
      // hungry memory copies for the moment.
      try {
        FileOutputStream fos = null;
        // For the root, fsMyName is the caller's path and may already end with a separator. In
        // every other case one separator is inserted, so both branches name the new file inside
        // this directory.
        if( myName == null && (fsMyName.charAt( fsMyName.length() - 1 ) == File.separatorChar) ) {
          fos = new FileOutputStream(
                     fsMyName + fsName + stringMapper.newFileSuffix(),
                     append );
        }
        else {
          fos = new FileOutputStream(
                     fsMyName + File.separatorChar +
                     fsName + stringMapper.newFileSuffix(),
                     append );
        }
        
        try {
          fos.write( data );
        }
        finally {
          fos.close();
        }
      }
      catch( IOException exception ) {
        throw new ISException(
            "FSDirectory '" + getName() + "' (file system name: " +
                               this.fsMyName + ")\n" +
            "couldn't write data '" + name + "' (file system name: " +
                               fsName + stringMapper.newFileSuffix() +
                               ") because of\n" + exception.toString() );
      }
      
      // With the new data as .new in place, we have to rotate things so
      // that we end up with the actual file being our new data, and
      // deleting any maybe existing old data.
      File newFSDatafileName = new File(
                thisFSDirectory, fsName + stringMapper.newFileSuffix() );
      File deadFSDatafileName = new File(
                thisFSDirectory, fsName + stringMapper.oldFileSuffix() );
      
      // Actually just try realFSDatafile anyway.
      if( realFSDatafile.isFile() ) {
        
        // Once this rename succeeds, the pair {new, old} counts as committed data for
        // realNameFromName and bringToStableState.
        if( !realFSDatafile.renameTo( deadFSDatafileName ) ) {
          throw new ISException(
              "FSDirectory '" + getName() + "' (file system name: " +
                                 this.fsMyName + ")\n" +
              "couldn't backup data '" + name + "' (file system name: " +
                                 fsName + ")." );
        }
        deadFSDatafileName = new File(
                 thisFSDirectory, fsName + stringMapper.oldFileSuffix() );
      }
      
      // If this rename fails the files stay as {new, old}, and the next bringToStableState
      // completes the promotion.
      if( !newFSDatafileName.renameTo( realFSDatafile ) ) {
        throw new ISException(
            "FSDirectory '" + getName() + "' (file system name: " +
                               this.fsMyName + ")\n" +
            "couldn't rename our new data '" + name + "' " +
                               "(file system name: " +
                               fsName + stringMapper.newFileSuffix() +
                               ") into the actual file." );
      }
      
      // Goodbye actual old data.
      if( deadFSDatafileName.isFile() )
        deadFSDatafileName.delete();
    }
    finally {
      entry.lock.releaseLock();
    }
    
  }

  /**
   * Lists the data member names found on disk and resynchronises members with them. It adds
   * entries for unknown files, settles interrupted writes, and drops type-0 entries that have no
   * file. Files whose stripped name the mapper rejects are skipped. Throws if a listed file is
   * known as a child sub directory.
   */
  public String[] listDataNames() throws ISException {
    if ( !myLock.writeLock() ) {
      throw new ISException( "FSDirectory invalid." );
    }
    try {
      checkThisFSDirectoryExists();
      
      // Get the filesystem file names with any suffixes on them.
      //   ex. ["fName", "fName.new", "fName.old", "FName"]
      // (where stringMaper.mapFSNameToString failed perhaps for FName).
      String[] fsFileNames = thisFSDirectory.list( new FileFilter() );
      
      // Because while there might be several actual filenames (with differing)
      // suffixes mapping to the same java string name, we shall collect
      // them together.
      Hashtable interestingMembersList = new Hashtable();
      
      //   ex. in our example
      //   ["fName" : "name", "FName" : "name"], (where "FName" is a non-java string).
      String member = null;
      
      // Loop through the suffixed file list to find the java name. If other
      // filenames to this we will find them too, so ignore them.
      for(
          int fileNameIndex = 0;
          fileNameIndex < fsFileNames.length;
          fileNameIndex++ ) {
      
        // x, x.new and x.old all reduce to x here, so they count as one member.
        String fileWithoutSuffix = stripSuffix( fsFileNames[fileNameIndex] );
        
        // Get my information about this potential member.
        member = null;
        
        try {
          // A mapping failure means the file is not one of ours; it is skipped rather than failing
          // the listing.
          member = stringMapper.mapFSNameToString( fileWithoutSuffix );
        }
        catch( ISException exception ) {
          member = null;
        }
        
        // We list javaName -> realFileName where realFileName includes
        // any suffix to tell us about the state of the real file.
        if( member != null ) {
          DataDirectoryEntry entry =
                  (DataDirectoryEntry) members.get( member );
          
          boolean isToCount = true;
          
          // The suffix of the file we had from listing the real thing.
          if( !fileWithoutSuffix.equals( fsFileNames[fileNameIndex] ) ) {
            
            // We have to resolve possibilities before recognising it.
            // We may try to bring it to a stable state.
            try {
              // Only suffixed names need settling. The member lock is taken only when an entry
              // already exists.
              if( entry != null && !entry.lock.writeLock() ) {
                throw new ISException( "FSDirectory member invalid." );
              }
              
              // A lone new file, an unfinished write, is deleted here and the member is not
              // counted.
              isToCount = bringToStableState( member, fileWithoutSuffix );
            }
            finally {
              if( entry != null )
                entry.lock.releaseLock();
            }
          }
          
          if( isToCount ) {
            if( entry != null ) {
              if( entry.type != 0 )
                throw new ISException(
                    "FSDirectory '" + getName() + "' (file system name: " +
                                       this.fsMyName + ")\n " +
                    "has found a data member which was previously known as " +
                    "a child sub directory."
                  );
            }
            else {
              // We were unaware of this data member. Make an entry for it.
              DataDirectoryEntry newEntry = new DataDirectoryEntry(
                                                   null,
                                                   0,
                                                   member,
                                                   new Lock( member )
                                               );
              
              // add our new entry to our list of members with the member name as the index.
              members.put( member, newEntry );
            }
            // This is keyed by file name, so a file and its suffixed siblings collapse to one key.
            // Two different file names that map to the same member each keep a key, and that
            // member appears twice in the result.
            interestingMembersList.put( fileWithoutSuffix, member );
          }
        }
      }
  
      String[] names = new String[interestingMembersList.size()];
      
      Enumeration e = interestingMembersList.elements();
      
      for( int i=0; e.hasMoreElements(); ++i ) {
        String elem = (String) e.nextElement();
        names[i] = elem;
      }
      
      // Another consistency check; make sure we understand where our assets
      // are.
      e = members.elements();
      member = null;
      DataDirectoryEntry entry = null;
      for( ; e.hasMoreElements(); ) {
        
        entry = (DataDirectoryEntry) e.nextElement();
        
        if ( entry.type != 0 )
          continue;
        
        member = entry.name;
        // Hashtable.contains tests values, so this compares member names, not file names.
        if( !interestingMembersList.contains( member ) ) {
          Debug.help(
              "FSDirectory '" + myDBName + "' (file system name: " +
                                 this.fsMyName + ")\n" +
              "has a member" +
              "'" + member + "' " +
              "(file system name: " +
              stringMapper.mapStringToFSName( member ) +
              ")\n" +
              "which is not in the " +
              "file system directory listing" );
          members.remove( member );
        }
      }
      
      return names;
    }
    finally {
      myLock.releaseLock();
    }
  }

  /**
   * len must be zero or more. Reads exactly len bytes from the start of the file and throws if the
   * file is shorter. Example: len 2 on a 5-byte file returns its first 2 bytes.
   */
  public byte[] lookupData(String name, int len)
                                throws IllegalArgumentException, ISException {
    
    if( len < 0 ) {
      throw new IllegalArgumentException(
              "FSDirectory '" + getName() + "' (file system name: " +
                                 this.fsMyName + ")\n" +
              "couldn't read data '" + name + "' because \n" +
              "len argument: " + len +
              " is negative."
          );
    }
    
    return reallyLookupData( name, len );
  }

  /**
   * Reads the whole file.
   */
  public byte[] lookupData(String name)
                                throws IllegalArgumentException, ISException {
    
    return reallyLookupData( name, DummyLen );
  }

  /**
   * Resolves the member under myLock, then reads with only the member lock held. A missing member
   * gives IllegalArgumentException; a read failure gives ISException.
   */
  private byte[] reallyLookupData( String name, int len )
                                throws IllegalArgumentException, ISException {
    
    DataDirectoryEntry entry = null;
    boolean putEntry = false;
      
    String fsName = null;              // the filesystem name of our member.
    
    if ( !myLock.writeLock() ) {
      throw new ISException( "FSDirectory invalid." );
    }
    try {
      try {
        checkThisFSDirectoryExists();
        
        fsName = stringMapper.mapStringToFSName( name );
        
        // Now check any data entry we have for it.
        entry = (DataDirectoryEntry) members.get( name );
        
        // The member lock is taken before the type check. The outer finally, keyed on putEntry,
        // then releases it on every later exit, including the throws just below.
        if( entry != null ) {
          if( !entry.lock.writeLock() ) {
            throw new ISException( "FSDirectory member invalid." );
          }
          putEntry = true;
        }
        
        // A committed new file counts as well as the plain file, so a member caught mid-write is
        // still present. The plain file is restored by bringToStableState only after myLock is
        // released.
        String realFSDatafileName = realNameFromName( fsName );
        
        if( entry != null ) {
          
          if( entry.type != 0 ) {
            throw new IllegalArgumentException(
                "FSDirectory '" + getName() + "' (file system name: " +
                                   this.fsMyName + ")\n" +
                " couldn't lookupData '" + name + "' (file system name: " +
                                 fsName + ") because \n" +
                "it is a child sub directory." );
          }
          
          // There's an entry. What the hell, it should be associated
          // with a real file in our file system.
          if( realFSDatafileName == null ) {
            // A known member with no file on disk is dropped before the throw, so the next call
            // reports it as plainly missing.
            members.remove( name );
            throw new IllegalArgumentException(
                "FSDirectory '" + getName() + "' (file system name: " +
                                   this.fsMyName + ")\n" +
                "couldn't read data '" + name + "' (file system name: " +
                                   fsName + ") because \n" +
                "it does not exist in the file system, despite being in the set " +
                "of known members."
              );
          }
        }
        else {
          
          if( realFSDatafileName == null ) {
            throw new IllegalArgumentException(
                "FSDirectory '" + getName() + "' (file system name: " +
                                   this.fsMyName + ")\n" +
                "couldn't read data '" + name + "' (file system name: " +
                                   fsName + ") because \n" +
                "it does not exist in the file system."
              );
          }
          
          // We're not been given an entry for it yet. Make one.
          entry = new DataDirectoryEntry(
                         null, 0, name,
                         new Lock( name )
                      );
        
          // add it to our list of members.
          members.put( name, entry );
          if( !entry.lock.writeLock() ) {
            throw new ISException( "FSDirectory member invalid." );
          }
        
          putEntry = true;
        }
      }
      finally {
        myLock.releaseLock();
      }
      
      // Rectify the members files, whether they want it or not so
      // we can free myLock. We already checked that we had any kind
      // of datafile available at any one time (even if that means it was 
      // .new). So if we get false returned to be here it means we caused
      // the removal of the real file, which can't happen.
      if( !bringToStableState( name, fsName ) )
        Debug.bug( "FSDirectory found a realName for a mapped filename, " +
                 "but later no actual file existed. " +
                 "This should be impossible." );
      
      File realFSDatafile = new File( thisFSDirectory, fsName );
      FileInputStream fis = null; 
      try {
        fis = new FileInputStream( realFSDatafile );
      }
      catch( FileNotFoundException exception ) {
        throw new IllegalArgumentException(
            "FSDirectory '" + getName() + "' (file system name: " +
                               this.fsMyName + ")\n" +
            "couldn't read data '" + name + "' (file system name: " +
                               fsName + ") because of\n" +
                               exception.toString()
          );
      }
      
      byte[] b = null;
      try {
        int n = 0;
        // For whole-file reads the buffer is sized by available(), which for a plain file is its
        // length. An empty file yields an empty array.
        try {
          if ( len == DummyLen )
            b = new byte[ fis.available() ];
          else
            b = new byte[ len ];
        
          // A single read call is made, and a short read is reported as an error rather than
          // retried.
          n = fis.read( b, 0, b.length );
        }
        finally {
          fis.close();
        }
        
        // -1 means end of file before any byte was read, for example an empty file with len
        // greater than zero.
        if( n == -1 )
          throw new ISException(
              "FSDirectory '" + getName() + "' (file system name: " +
                                 this.fsMyName + ")\n" +
              "couldn't lookupData '" + name + "' (file system name: " +
                                 fsName + ").\n" +
              "EndOfFile reached before the " + b.length +
              (( b.length == 1 ) ? " requested byte was read." : " requested bytes were read.")
            );
        
        if( n != b.length )
          throw new ISException(
              "FSDirectory '" + getName() + "' (file system name: " +
                                 this.fsMyName + ")\n" +
              "couldn't lookupData '" + name + "' (file system name: " +
                                 fsName + ").\n" +
              "Only able to read " + n + " bytes out of " + b.length +
                                 " requested."
          );
      }
      catch( IOException exception ) {
        throw new ISException(
            "FSDirectory '" + getName() + "' (file system name: " +
                               this.fsMyName + ")\n" +
            "couldn't read data '" + name + "' (file system name: " +
                               fsName + ") because of\n" +
                               exception.toString()
          );
      }
      
      return b;
    }
    finally {
      if( putEntry )
        entry.lock.releaseLock();
    }
  }

  /**
   * Returns contents in the order of listDataNames. lookupData takes myLock again inside this
   * hold, and each member's lock in turn.
   */
  public byte[][] listData() throws ISException {
    if ( !myLock.writeLock() ) {
      throw new ISException( "FSDirectory invalid." );
    }
    try {
      checkThisFSDirectoryExists();
      
      String[] memberNames = listDataNames();
      
      byte[][] fileData = new byte[ memberNames.length ][];
      
      for( int i = 0; i < memberNames.length; i++ ) {
  
        fileData[i] = lookupData( memberNames[i] );
      }
      
      return fileData;
    }
    finally {
      myLock.releaseLock();
    }
  }
  
  //******************************************************************
  //*                   Hierarchy related stuff.                     *
  //******************************************************************

  public DataDirectory newDataDirectory( String name )
                                throws ISException {
  
    // Returns the existing child of this name, or creates one and makes its filesystem directory
    // if needed. Throws if the name is known as a data member, or if a known child's directory has
    // gone from disk. If the mapped name is an existing plain file, the child constructor throws.
    DataDirectoryEntry entry = null;
    String fsName = null;
    
    if ( !myLock.writeLock() ) {
      throw new ISException( "FSDirectory invalid." );
    }
    try {
      checkThisFSDirectoryExists();
      
      fsName = stringMapper.mapStringToFSName( name );
      File childFSDirectory = new File( thisFSDirectory, fsName );
  
      // Verify that we have a decent place to make the child object.
      entry = (DataDirectoryEntry) members.get( name );
      if( entry != null ) {
        if( entry.type != 1 ) {
          
          throw new ISException(
              "FSDirectory '" + getName() + "' (file system name: " +
                                 this.fsMyName + ")\n" +
              "couldn't make a sub directory called '" + name + "' " +
              "(file system name: " + fsName + ")\n" +
              "because it exists as a data member."
          );
        }
        
        if( !childFSDirectory.isDirectory() )
          throw new ISException(
              "FSDirectory '" + getName() + "' (file system name: " +
                                 this.fsMyName + ")\n" +
              "has a child sub directory '" + name + "'\n" +
              "which is not " +
              "in the data storage directory listing.");
      }
      else {
        // The same Lock serves as the child's own lock and as this entry's member lock. Holding
        // entry.lock therefore also shuts out operations on the child itself.
        Lock newChildLock = new Lock( name );
        
        // I won't do anything fancy like make a stub.
        FSDirectory fsChildDirectory = null;
        // The root's fsParentName is its own directory, so both branches pass this directory's
        // path.
        if( myName == null )
          fsChildDirectory = new FSDirectory(
                                     fsParentName, name, this,
                                     root, absoluteName,
                                     stringMapper,
                                     newChildLock
                                 );
        else
          fsChildDirectory = new FSDirectory(
                                     fsMyName, name, this,
                                     root, absoluteName,
                                     stringMapper,
                                     newChildLock
                                 );
      
  
        // Make an entry and add it to our list of members.
        entry = new DataDirectoryEntry(
                         fsChildDirectory,
                         1,
                         name, newChildLock
                      );
      
        members.put( name, entry );
      }
      
      return entry.child;
    }
    finally {
      myLock.releaseLock();
    }
  }
  
  /**
   * Creates or finds each level in turn and returns the deepest; an empty array returns this. Each
   * level keeps its lock while the next is made, so the whole chain is held at the deepest step.
   * Example: ["a", "b"] gives this/a/b.
   */
  public DataDirectory newDataDirectories( String[] names )
                                throws ISException {
    
    if ( !myLock.writeLock() ) {
      throw new ISException( "FSDirectory invalid." );
    }
    try {
      checkThisFSDirectoryExists();

      if ( names.length == 0 )
        return this;
      
      DataDirectory subdir = newDataDirectory( names[0] );
      String[] subnames = new String[names.length-1];
      System.arraycopy( names, 1, subnames, 0, subnames.length );
      
      return subdir.newDataDirectories(subnames );
    }
    finally {
      myLock.releaseLock();
    }
  }
                     
  /**
   * Lists child directories on disk whose names the mapper accepts, and builds child objects for
   * any not yet known. Known children missing from disk are only reported and stay in members,
   * unlike stale data entries in listDataNames. Throws if a directory is known as a data member.
   */
  public String[] listDataDirectoryNames() throws ISException {
    if ( !myLock.writeLock() ) {
      throw new ISException( "FSDirectory invalid." );
    }
    try {
      checkThisFSDirectoryExists();
      
      String childDirectoryNames[] = null;
      String[] fsFileNames = thisFSDirectory.list( new DirectoryFilter() );
      Vector v = new Vector();
      String child = null;
      for(
          int fileNameIndex = 0;
          fileNameIndex < fsFileNames.length;
          fileNameIndex++ ) {
        
        child = null;
        
        // Discover the entry we have for it.
        used: {
          try {
            child = stringMapper.mapFSNameToString( fsFileNames[fileNameIndex] );
          }
          catch( ISException exception ) {
            // An unmappable directory name leaves child null, so that directory is skipped.
            break used;
          }
        }
  
        if( child != null ) {
          
          // Now check any entry we have for it.
          DataDirectoryEntry entry =
               (DataDirectoryEntry) members.get( child );
          if( entry != null ) {
            
            if( entry.type != 1 )
              throw new ISException
                  (
                      "FSDirectory '"  +getName() + "' (file system name: " +
                                          this.fsMyName + ")\n " +
                      "has found a child sub directory " +
                      "which was previously known as a data member."
                  );
          }
          else {
            // We're not been given an entry for it yet. Make one.
            Lock newChildLock = new Lock( child );
            
            // We're the first to access the sub Directory. Make a New one.
            FSDirectory fsChildDirectory = null;
            if( myName == null )
              fsChildDirectory = new FSDirectory(
                                         fsParentName, child, this,
                                         root, absoluteName,
                                         stringMapper,
                                         newChildLock
                                     );
            else
              fsChildDirectory = new FSDirectory(
                                         fsMyName, child, this,
                                         root, absoluteName,
                                         stringMapper,
                                         newChildLock
                                     );
    
            // Make an entry and put it in the directory.
            entry = new DataDirectoryEntry(
                            fsChildDirectory,
                            1,
                            child, newChildLock
                         );
    
            // add an entry with child name as the index.
            members.put( child, entry );
          }
          v.addElement( child );
        }
      }
      
      // The vector is of child name strings.
      childDirectoryNames = new String[ v.size() ];
      v.copyInto( childDirectoryNames );
      
      DataDirectoryEntry entry = null;
      child = null;
      
      for( Enumeration e = members.elements(); e.hasMoreElements(); ) {
        
        entry = (DataDirectoryEntry) e.nextElement();
        
        if ( entry.type != 1 )
          continue;
        
        child = entry.name;
        if( !v.contains( child ) ) {
          Debug.help(
              "FSDirectory '" + myDBName + "' (file system name: " +
                                 this.fsMyName + ")\n" +
              "has a child '" + child + "' " +
              "(file system name: " +
              stringMapper.mapStringToFSName( child ) + ")\n" +
              "which is not in the " +
              "file system directory listing" );
        }
      }
  
      return childDirectoryNames;
    }
    finally {
      myLock.releaseLock();
    }
  }
  
  /**
   * Returns the child whose directory exists on disk and makes its entry on first use; it never
   * creates a directory. When the directory is missing, a child entry of that name is dropped, a
   * data entry is left alone, and IllegalArgumentException is thrown.
   */
  public DataDirectory lookupDataDirectory( String name )
                                throws IllegalArgumentException, ISException {
  
    DataDirectoryEntry entry = null;
    String fsName = null;
    
    if ( !myLock.writeLock() ) {
      throw new ISException( "FSDirectory invalid." );
    }
    try {
      checkThisFSDirectoryExists();
      
      // Verify that we have a decent child to give it.
  
      fsName = stringMapper.mapStringToFSName( name );
      File childFSDirectory = new File( thisFSDirectory, fsName );
      
      entry = (DataDirectoryEntry) members.get( name );
      
      if( !childFSDirectory.isDirectory() ) {
        
        if( entry != null ) {
          if( entry.type == 1 )
            members.remove( name );
        }
        throw new IllegalArgumentException(
            "FSDirectory '" + getName() + "' (file system name: " +
                               this.fsMyName + ")\n" +
            "couldn't lookupDataDirectory '" + name +
                               "' (file system name: " +
                               fsName + ") because\n" +
            "it does not exist in the file system."
          );
      }
      
      if( entry == null ) {
      
        // We're the first to access the sub Directory. Make a New one.
        Lock newChildLock = new Lock( name );
        FSDirectory fsChildDirectory = null;
        if( myName == null )
          fsChildDirectory = new FSDirectory(
                                     fsParentName, name, this,
                                     root, absoluteName,
                                     stringMapper,
                                     newChildLock
                                 );
        else
          fsChildDirectory = new FSDirectory(
                                     fsMyName, name, this,
                                     root, absoluteName,
                                     stringMapper,
                                     newChildLock
                                 );
    
        // Make an entry and put it in the directory.
        entry = new DataDirectoryEntry(
                        fsChildDirectory,
                        1,
                        name, newChildLock
                     );
    
        // add an entry with child name as the index.
        members.put( name, entry );
      }
      
      return entry.child;
    }
    finally {
      myLock.releaseLock();
    }
  }
  
  /**
   * Like newDataDirectories, but stops with IllegalArgumentException at the first level that does
   * not exist.
   */
  public DataDirectory lookupDataDirectories( String[] names )
                                throws IllegalArgumentException, ISException {
    if ( !myLock.writeLock() ) {
      throw new ISException( "FSDirectory invalid." );
    }
    try {
      checkThisFSDirectoryExists();
      
      if ( names.length == 0 )
        return this;
      
      DataDirectory subdir = lookupDataDirectory( names[0] );
      String[] subnames = new String[names.length-1];
      System.arraycopy( names, 1, subnames, 0, subnames.length );
      
      return subdir.lookupDataDirectories(subnames );
    }
    finally {
      myLock.releaseLock();
    }
  }

    public DataDirectory[] listDataDirectories() throws ISException {
      DataDirectory[] realChildDirs = null;
      
      if ( !myLock.writeLock() ) {
        throw new ISException( "FSDirectory invalid." );
      }
      try {
        checkThisFSDirectoryExists();
  
        // Run first so every child directory on disk has an entry. The array is then filled from
        // members in Hashtable order, not dirNames order.
        String[] dirNames = listDataDirectoryNames();
        realChildDirs = new DataDirectory[ dirNames.length ];
        int childIndex = 0;
        for(
            Enumeration e = members.elements();
            e.hasMoreElements();
            ) {
  
          DataDirectoryEntry entry =
              (DataDirectoryEntry) e.nextElement();
          
          if( entry.type == 1 && Arrays.asList( dirNames ).contains( entry.name ) ) {
            realChildDirs[ childIndex++ ] = entry.child;
          }
        }
      }
      finally {
        myLock.releaseLock();
      }
      
      return realChildDirs;
    }
    
  //******************************************************************
  //*                Detroying/invalidating stuff.                   *
  //******************************************************************

    public void remove( String name )
                                throws IllegalArgumentException, ISException {
      remove( name, false );
    }
    
    /**
     * Removes one data member or child directory. A data file is settled first and then deleted. A
     * directory is deleted only if it is empty, or after its contents are removed when recurse is
     * true, since File.delete fails on a non-empty directory. A name with neither file nor
     * directory throws IllegalArgumentException and drops any entry for it.
     */
    public void remove( String name, boolean recurse )
                                throws IllegalArgumentException, ISException {
      if ( !myLock.writeLock() ) {
        throw new ISException( "FSDirectory invalid." );
      }
      try {
        checkThisFSDirectoryExists();
        
        String fsName = stringMapper.mapStringToFSName( name );
        
        DataDirectoryEntry entry =
               (DataDirectoryEntry) members.get( name );
        
        if( entry != null && !entry.lock.writeLock() ) {
          throw new ISException( "FSDirectory member invalid." );
        }
        
        // bringToStableState tests only isFile, so a directory of this name falls through to the
        // directory branch, while a data file is settled to its plain name first.
        try {
          // In either case we have to make sure the directory is there for
          // it to go away.
          File fsFile = new File( thisFSDirectory, fsName );
          
          // Try anyway. Might return success. Else nothing.
          // Returns true if there is a file now, else false.
          if( bringToStableState( name, fsName ) ) {
          
            // It existed and signalled it.
            
            if( entry != null
                && entry.type == 1 )
              throw new ISException(
                  "FSDirectory '" + getName() + "' (file system name: " +
                          this.fsMyName + ")\n" +
                  "didn't remove data member '" + name + "' (file system name: " +
                          fsName + ") because " +
                  "it was thought to be a child sub directory.");
  
            if( !fsFile.delete() )
              throw new ISException(
                  "FSDirectory '" + getName() + "' (file system name: " +
                          this.fsMyName + ")\n" +
                  "couldn't remove data '" + name + "' " +
                          "(file system name: " + fsName + ").");
  
            if( entry != null ) {
              entry.lock.killLock();
              members.remove( name );
            }
          }
          else
          if( fsFile.isDirectory() ) {
  
            // It was a directory! Fine, whatever it used to be, now it
            // exists as a filesystem directory and our internal state
            // is consistent.
            // Don't throw; not an error to succeed at our goal anyway.
            // Just fall through.
  
            if( entry == null ) {
              // Means we aren't aware of the internal sub directory either!
              // Make it so we are.
              Lock newChildLock = new Lock( name );
              
              FSDirectory fsChildDirectory = null;
              if( myName == null )
                fsChildDirectory = new FSDirectory(
                                           fsParentName, name, this,
                                           root, absoluteName,
                                           stringMapper,
                                           newChildLock
                                       );
              else
                fsChildDirectory = new FSDirectory(
                                           fsMyName, name, this,
                                           root, absoluteName,
                                           stringMapper,
                                           newChildLock
                                       );
        
              // Make an entry and put it in the directory.
              entry = new DataDirectoryEntry(
                      fsChildDirectory,
                      1,
                      name, newChildLock
                  );
        
              // add an entry with child name as the index.
              members.put( name, entry );
              
              // The new entry's lock is taken so the finally below, which releases entry.lock,
              // stays balanced.
              if( !entry.lock.writeLock() ) {
                throw new ISException( "sub FSDirectory invalid." );
              }
            }
            
            // Do recursion if asked to.
            if( recurse )
              entry.child.removeAll( recurse );
            
            // Remove the directory from the host filesystem.
            if( !fsFile.delete() )
              throw new ISException(
                  "FSDirectory '" + getName() + "' (file system name: " +
                                 this.fsMyName + ")\n" +
                  "couldn't remove DataDirectory '" + name + "' " +
                                 "(file system name: " + fsName + ")." );
  
            entry.lock.killLock();
            members.remove( name );
            
          }
          else {
            
            if( entry != null ) {
              
              entry.lock.killLock();
              members.remove( name );
              
              throw new IllegalArgumentException(
                  "FSDirectory '" + getName() + "' (file system name: " +
                           this.fsMyName + ")\n" +
                  "couldn't remove child or data member '" + name +
                           "' (file system name: " +
                           fsName + ") because\n" +
                  "it does not exist in the file system" +
                  " despite being in the set of known members" );
            }
            else {
              throw new IllegalArgumentException(
                  "FSDirectory '" + getName() + "' (file system name: " +
                           this.fsMyName + ")\n" +
                  "couldn't remove child or data member '" + name +
                           "' (file system name: " +
                           fsName + ") because\n" +
                  "it does not exist in the file system." );
            }
          }
        }
        finally {
          if( entry != null )
            entry.lock.releaseLock();
        }
      }
      finally {
        myLock.releaseLock();
      }
    }
    
    /**
     * Deletes every data member. Only with recurse does it also empty and delete every child
     * directory; otherwise child directories are kept. listDataNames and listDataDirectoryNames
     * add an entry for every name they return, and the lookups below depend on that.
     */
    public void removeAll( boolean recurse )
                              throws ISException {
      if ( !myLock.writeLock() ) {
        throw new ISException( "FSDirectory invalid." );
      }
      try {
        checkThisFSDirectoryExists();
        
        String[] dataFileNames = listDataNames();
        
        for( int i = 0; i < dataFileNames.length; i++ ) {
          
          String fsName = stringMapper.mapStringToFSName( dataFileNames[i] );
          DataDirectoryEntry entry =
                 (DataDirectoryEntry) members.get( dataFileNames[i] );
          
          if( !entry.lock.writeLock() ) {
            throw new ISException( "FSDirectory member invalid." );
          }
          
          try {
            File fsFile = new File( thisFSDirectory, fsName );
            // Try anyway. Might return success. Else nothing.
            if( bringToStableState( dataFileNames[i], fsName ) ) {
              if( !fsFile.delete() )
                throw new ISException(
                    "FSDirectory '" + getName() + "' (file system name: " +
                                   this.fsMyName + ")\n" +
                    "couldn't remove data '" + dataFileNames[i] + "' " +
                                   "(file system name: " + fsName + ")." );
              entry.lock.killLock();
              members.remove( dataFileNames[i] );
            }
          }
          finally {
            entry.lock.releaseLock();
          }
        }
        
        // if recurse is set
        if( recurse ) {
          String[] subDirNames = listDataDirectoryNames();
          for( int i = 0; i < subDirNames.length; i++ ) {
      
            String fsName = stringMapper.mapStringToFSName( subDirNames[i] );
            DataDirectoryEntry entry =
                   (DataDirectoryEntry) members.get( subDirNames[i] );
            
            if( !entry.lock.writeLock() ) {
              throw new ISException( "FSDirectory member invalid." );
            }
            
            try {
              File fsFile = new File( thisFSDirectory, fsName );
              
              // entry.lock is this child's own lock, so the child's removeAll takes it again
              // inside this hold.
              entry.child.removeAll( recurse );
  
              if( !fsFile.delete() )
                throw new ISException(
                    "FSDirectory '" + getName() + "' (file system name: " +
                                   this.fsMyName + ")\n" +
                    "couldn't remove DataDirectory '" + subDirNames[i] + "' " +
                                   "(file system name: " + fsName + ")." );
  
              entry.lock.killLock();
              members.remove( subDirNames[i] );
            }
            finally {
              entry.lock.releaseLock();
            }
          }
        }
      }
      finally {
        myLock.releaseLock();
      }
    }
  
  //******************************************************************
  //*                           Private methods.                     *
  //******************************************************************
  
  private void copyTo( File src, File dst ) throws ISException {
    
    // Copies src to dst whole, in memory, truncating dst.
    FileInputStream fis = null; 
    try {
      fis = new FileInputStream( src );
    }
    catch( FileNotFoundException exception ) {
      throw new ISException(
          "FSDirectory '" + getName() + "' (file system name: " +
                             this.fsMyName + ")\n" +
          "couldn't read datafile '" + src.getName() + "' before " +
          "copying it because of\n" +
          exception.toString()
        );
    }
    
    byte[] b = null;
    try {
      int n = 0;
      // The buffer is sized by available() and filled in one read; a short read is an error.
      try {
        b = new byte[ fis.available() ];
      
        n = fis.read( b );
      }
      finally {
        fis.close();
      }
        
      if( n != b.length )
        throw new ISException(
            "FSDirectory '" + getName() + "' (file system name: " +
                               this.fsMyName + ")\n" +
            "couldn't read datafile '" + src.getName() + "' " +
                               "before copying it." +
            "\n" +
            "Only able to read " + n + " bytes out of " + b.length +
                               " available."
          );
      
    }
    catch( IOException exception ) {
      throw new ISException(
          "FSDirectory '" + getName() + "' (file system name: " +
                             this.fsMyName + ")\n" +
          "couldn't read datafile '" + src.getName() + "' before " +
          "copying it because of\n" +
          exception.toString()
        );
    }
    
    FileOutputStream fos = null; 
    try {
      fos = new FileOutputStream( dst );
      
      try {
        fos.write( b );
      }
      finally {
        fos.close();
      }
    }
    catch( IOException exception ) {
      throw new ISException(
          "FSDirectory '" + getName() + "' (file system name: " +
                             this.fsMyName + ")\n" +
          "couldn't write datafile '" + src.getName() +
          "' to new copy file '" + dst.getName() + "'\n" +
          "because of\n" +
          exception.toString()
        );
    }
  }

  /**
   * Recovers a member's files after an interrupted copyInto and returns whether the plain fsName
   * file exists afterwards. copyInto moves through {real, new} -> {new, old} -> {real, old} ->
   * {real}. So old with new means the write finished and new is promoted to real. Old with real
   * means only the backup is left, and it is deleted. Any new still present after that is an
   * unfinished write and is deleted. Examples: {x, x.new} leaves x with its previous data; {x.new,
   * x.old} leaves x holding the new data; {x.new} alone leaves nothing and returns false. It takes
   * no lock; callers hold the member lock where an entry exists.
   */
  private boolean bringToStableState(
                        String name, String fsName )
                        throws ISException {
    File realFSDatafile = new File( thisFSDirectory, fsName );
    File oldFSDatafile = new File(
                thisFSDirectory, fsName + stringMapper.oldFileSuffix() );
    File newFSDatafile = new File(
                 thisFSDirectory, fsName + stringMapper.newFileSuffix() );
    
    // All three files never exist at once, because copyInto renames real to old before it renames
    // new to real.
    Debug.assert_( (!oldFSDatafile.isFile()
                   || !newFSDatafile.isFile()
                   || !realFSDatafile.isFile()),
              "FSDirectory " + myDBName +
            "'s files are in an impossible state" );
    
    // Old never exists alone. It is made only by renaming real while new exists, and it is deleted
    // once new has become real.
    Debug.assert_( (!oldFSDatafile.isFile()
                   || newFSDatafile.isFile()
                   || realFSDatafile.isFile()),
              "FSDirectory " + myDBName +
            "'s files are in an impossible state" );

    // If there's a new it has to be valid, even if it's later deleted.
    // Make sure it's the actual file. Any later screwups would have
    // caused an exception, so we don't worry about dealing with them.
    if( oldFSDatafile.isFile() && newFSDatafile.isFile() )
      if( !newFSDatafile.renameTo( realFSDatafile ) )
        throw new ISException(
            "FSDirectory '" + getName() + "' (file system name: " +
                           this.fsMyName + ")\n" +
            "couldn't rename our data '" + name + "' " +
                           "(file system name: " +
                           fsName + stringMapper.newFileSuffix() + ") as " +
                           "the actual file." );

    //                |       old      |      dead      | real     |
    // To make sure we can return to it in I exception thrown later.
    if( oldFSDatafile.isFile() && realFSDatafile.isFile()  )
      if( !oldFSDatafile.delete() )
        throw new ISException(
            "FSDirectory '" + getName() + "' (file system name: " +
                           this.fsMyName + ")\n" +
            "couldn't remove backup data '" + name + "' " +
                           "(file system name: " +
                             fsName + stringMapper.oldFileSuffix() + ")." );

    //                |               |                | real     |
    // As maybe it was a request for a name which was set to be .new
    // in my stringMapper.
    // We want to know if the actual real... the actual file exists
    // for returning to the caller. But we try because maybe they
    // ask for it and it doesn't exist, but in fact exists as .new.
    File newCheckFileName = new File(
            thisFSDirectory, fsName + stringMapper.newFileSuffix() );
    File realFSDatafileName = new File( thisFSDirectory, fsName );
    File oldCheckFileName = new File(
            thisFSDirectory, fsName + stringMapper.oldFileSuffix() );
    // If the promotion above ran, new is already gone. So a new file still here stood beside the
    // plain file or alone, which makes it an unfinished write to drop.
    if( newCheckFileName.isFile() && !newCheckFileName.delete() )
      throw new ISException(
          "FSDirectory '" + getName() + "' (file system name: " +
                         this.fsMyName + ")\n" +
          "couldn't remove new data '" + name + "' " +
                       "(file system name: " +
                       fsName + stringMapper.newFileSuffix() + ")." );
    
    // True only when committed data now sits under the plain name. A directory of that name gives
    // false, because isFile is false for directories.
    return realFSDatafileName.isFile();
  }
  
  
  /**
   * Removes one trailing new or old suffix, trying the new suffix first. Names with neither come
   * back unchanged.
   */
  private String stripSuffix( String fsDBName ) {
    String fileWithoutSuffix = null;
    
    if( fsDBName.endsWith( stringMapper.newFileSuffix() ) )
      fileWithoutSuffix =
        fsDBName.substring(
            0, fsDBName.length() - stringMapper.newFileSuffix().length() );
    else
    if( fsDBName.endsWith( stringMapper.oldFileSuffix() ) )
      fileWithoutSuffix =
        fsDBName.substring(
            0, fsDBName.length() - stringMapper.oldFileSuffix().length() );
    else
      fileWithoutSuffix = fsDBName;
    return fileWithoutSuffix;
  }
  
  // 'fsName' is the original suffix-less filesystem filename we would call ourselves
  // if there were no writing-in-progress going on.
  private String realNameFromName( String fsName ) {
    
    // Up to the caller to make sure we're in a lock.
    String realName = null;
    // Returns the file holding committed data for fsName, or null. That is the plain file if
    // present. Otherwise it is the new-suffixed file, but only when the old-suffixed file also
    // exists, which means the write had reached its renames. A lone new file may be partial and
    // gives null. Example: {x.new, x.old} gives x.new; {x.new} gives null.
    File realFSDatafileName = new File( thisFSDirectory, fsName );
    File oldFSDatafileName = new File(
                 thisFSDirectory, fsName + stringMapper.oldFileSuffix() );
    File newFSDatafileName = new File(
                 thisFSDirectory, fsName + stringMapper.newFileSuffix() );
    
    // First and easiest condition; we will be actual filename when this
    // basically gets lifted.
    if( realFSDatafileName.isFile() ) {
      Debug.assert_ ( (!newFSDatafileName.isFile()) || (!oldFSDatafileName.isFile()),
               "FSDirectory " + myDBName +
             "'s files are in an impossible state" );
      realName = fsName;
    }
    else {
      if( newFSDatafileName.isFile() && oldFSDatafileName.isFile() )
        realName = fsName + stringMapper.newFileSuffix();
      // Else there isn't one.
    }
    
    return realName;
  }
  
  /**
   * The directory can vanish from disk after construction, so each operation rechecks it. getName
   * takes the read lock inside the caller's write lock.
   */
  private void checkThisFSDirectoryExists() throws ISException {
    if( !thisFSDirectory.exists() ) {
      throw new ISException(
          "FSDirectory '" + getName() + "' (file system name: " +
                             this.fsMyName + ")\n" +
          "doesn't exist" );
    }
  }
  
  public String toString() {
    return "myName = " + myDBName + "; fsMyName = " + this.fsMyName;
  }
  
  private void trace( int indent ) throws ISException {
  
  }
  
  /**
   * Only checks that the read lock can be taken; nothing is printed.
   */
  public void trace() throws ISException {
    if ( !myLock.readLock() ) {
      throw new ISException( "FSDirectory invalid." );
    }
    myLock.releaseLock();
  }
}
