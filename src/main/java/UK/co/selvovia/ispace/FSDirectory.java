package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.ispace.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An implementation of DataDirectory which stores data persistently on disk
 * in the file system.
 * Each FSDirectory has a file system directory associated with it as fsMyName. 
 * Java names are mapped to file system names by a StringMapper. If myName is
 * null then this is the root FSDirectory and the directory associated with
 * fsMyName does not require mapping from its Java name to its file system 
 * name.<br>
 * The file system state is checked to ensure that any multiple data files
 * were caused by a previous error while attempting to write a data file and
 * are then fixed or removed as appropriate.<br>
 * Each FSDirectory represents a file system directory; a child FSDirectory
 * creates its directory on disk when it is constructed, if it is not already
 * there.<br>
 * When a DataDirectory is copying over a previous version of a file on disk
 * there will be two files: one representing the old version, one representing
 * the new (possibly incorrect) version<br>
 * This class needs to be used from only one jvm at a time! 
 */
public class FSDirectory
implements DataDirectory {

	//The StringMapper that is used to map the Java object's name of this 
	//directory to a file system name
	private StringMapper stringMapper;
	//The name of the directory
	private String myName;
	//A string to represent the name of the directory in the debug messages
	//it will be "<root>" in the case of the root directory
	private String myDBName;
	//The fileSystem file name of this object's parent
	private String fsParentName;
	//The fileSystem file name of this object
	private String fsMyName;
	//A handle on this object's parent
	private FSDirectory parent;
	//The root DataDirectory to which this child belongs
	private FSDirectory root;
	//The absolute name from the root to this DataDirectory
	private String[] absoluteName;
	//The names from the root of the tree down to, but not including, this
	//DataDirectory
	private String[] pathName;
	//The directory in the file system associated with this DataDirectory
	private File thisFSDirectory;
	//A hashtable that contains sub DataDirectory objects that have been created
	//for directories in the file system under this DataDirectory
	private Hashtable children;
	//The length value used to detect that we want all data in the file, not a 
	//particular length
	private static final int DummyLen = -1;
	//A read-write lock to synchronize operations on this FSDirectory
	private RWLock rwLock;

	/**
	 * Builds an FSDirectory. With a null myName and null parent, root and
	 * pathName the root FSDirectory is built in the file system directory
	 * fsParentName; otherwise a child is built under its parent.
	 * @param fsParentName The fileSystem file name of the parent FSDirectory
	 * @param myName The name to call the sub DataDirectory externally
	 * @param parent The parent FSDirectory
	 * @param root The rootmost FSDirectory of the DataDirectory hierarchy
	 * @param pathName The names from the root of the tree down to the parent.
	 * @param stringMapper An object to map the strings as names are referenced.
	 * @exception ISException Error manipulating data on disk.
	 */
	public FSDirectory(String fsParentName, String myName, FSDirectory parent,
	FSDirectory root, String[] pathName, StringMapper stringMapper) 
	throws ISException {

		//Assign fields
		this.fsParentName = fsParentName;
		this.myName = myName;
		this.myDBName = this.myName;
		this.parent = parent;
		this.stringMapper = stringMapper;
		children = new Hashtable();
		rwLock = new RWLock();
		
		if(this.myName == null) {

			//We are building the root
			Debug.assert_(parent == null && root == null && pathName == null,
			"FSDirectory must be given a parent, names and root or none of them");
			this.pathName = null;
			// The root has an empty absolute name and a null path, so getPath returns null only
			// for the root.
			this.absoluteName = new String[0];
			this.root = this;
			// For the root, fsMyName equals fsParentName.
			this.fsMyName = fsParentName;
			this.myDBName = "<root>";
			thisFSDirectory = new File(fsParentName);
			if(!thisFSDirectory.isDirectory())
				throw new ISException(
				"A root FSDirectory needs a file system directory to start in." +
				"\nProposed directory was: " + fsParentName);
		} else {

			//We are building children DataDirectory objects
			Debug.assert_(parent != null && root != null && pathName != null,
			"FSDirectory must be given a parent, names and root or none of them");
			this.pathName = pathName;
			// E.g. pathName {"a","b"} and myName "c" give absoluteName {"a","b","c"}.
			absoluteName = new String[pathName.length + 1];
			System.arraycopy(pathName, 0, absoluteName, 0, pathName.length);
			absoluteName[absoluteName.length-1] = this.myName;
			this.root = root;

			File parentFSDirectory = new File(fsParentName);
			if(!parentFSDirectory.isDirectory())
				throw new ISException("A child FSDirectory needs a parent file" +
				" system directory to exist under.\nProposed parent was: " + 
				fsParentName);

			//Work out the file system name of this directory under the parent
			String fsName = this.stringMapper.mapStringToFSName(this.myName);
			// Avoids a doubled separator: a parent of "/data/" or "/data" with mapped name "x"
			// both give "/data/x". An empty fsParentName cannot reach here, as File("") is not a
			// directory and the check above throws.
			if(fsParentName.charAt(fsParentName.length() - 1) ==
			File.separatorChar)
				fsMyName = fsParentName + fsName;
			else
				fsMyName = fsParentName + File.separatorChar + fsName;
			thisFSDirectory = new File(parentFSDirectory, fsName);

			if(!thisFSDirectory.exists()) {
				Debug.traceX(this,"'" + myDBName +
				"' is creating itself as file system directory named: " +
				fsMyName);
				// The result of mkdir is not used; the isDirectory check below decides success, so
				// a directory made meanwhile elsewhere is also accepted.
				thisFSDirectory.mkdir();
				if(!thisFSDirectory.isDirectory())
					throw new ISException(
					"Failed to make child FSDirectory '" + myDBName + 
					"' as file system directory: " + fsMyName);
			} else {
				// A data file with the same mapped name blocks the child, since one name cannot be
				// both data and a directory.
				if(!thisFSDirectory.isDirectory())
					throw new ISException(
					"A child FSDirectory cannot be created with a name " +
					"which, when mapped, clashes with an existing file name." +
					"\nParent directory is: " + 
					fsParentName + '\n' + "Java directory name is '" + 
					myDBName + "', which maps to filename:\n" + fsName);
			}
		}
	}

	/**
	 * Returns the name used by this object in the file system (mapped by
	 * the StringMapper class used by the FSDirectory)
	 * @return The name this is known as in the file system.
	 */
	public String getFSName() {
		readLock();
		try {
			return fsMyName;
		} finally {
			unLock();
		}
	}

	/**
	 * Returns the name used by objects to address this object.
	 * @return The name given to the DataDirectory by the programmer.
	 */
	public String getName() {
		readLock();
		try {
			return myName;
		} finally {
			unLock();
		}
	}

	/**
	 * Returns the name which is used by Java to access
	 * this DataDirectory. For non root DataDirectory this is the sequence
	 * of names applied to the root DataDirectory to get access to this 
	 * DataDirectory.
	 * @return The java name of this DataDirectory.
	 */
	public String[] getAbsoluteName() {
		readLock();
		try {
			return absoluteName;
		} finally {
			unLock();
		}
	}

	/**
	 * Allows knowledge of the names used by objects to address objects that
	 * separate this directory from the root directory of the tree.
	 * @return The names used to address the DataDirectory objects from the
	 * root down to, but not including, this DataDirectory.
	 */
	public String[] getPath() {
		readLock();
		try {
			return pathName;
		} finally {
			unLock();
		}
	}

	/**
	 * Gives a handle on an object's parent in the DataDirectory tree. This is
	 * most useful for determining the top of the DataDirectory tree.
	 * @return A handle on an object's parent in the DataDirectory tree, or 
	 * null if the object is the root of the DataDirectory tree.
	 */
	public DataDirectory getParent() {
		readLock();
		try {
			return parent;
		} finally {
			unLock();
		}
	}

	/**
	 * Allows access to the top of the DataDirectory tree.
	 * @return a handle to the root of the DataDirectory tree.
	 */
	public DataDirectory getRootDataDirectory() {
		readLock();
		try {
			return root;
		} finally {
			unLock();
		}
	}

	/**
	 * Gives callers a list of identities of sub objects. Not the data. This is
	 * the preferred way to obtain such a list since the implementation does not
	 * need to undertake lookups on potentially large amounts of data.
	 * @return An array of names of objects. Not of the data that they 
	 * represent.
	 * @exception ISException An error occurred examining the file system
	   or data storage.
	 */
	public String[] listNames()
	throws ISException {
		readLock();
		try {
			checkThisFSDirectoryExists();
			
			// This listing has no filter, so subdirectory names are returned alongside data names.
			String[] namesList = thisFSDirectory.list();
			// Keyed by file system base name, so a data file together with its new or old file
			// appears only once; the values are the Java names returned. The order of the result
			// follows Hashtable enumeration and is not fixed.
			Hashtable set = new Hashtable();
			for (int i = 0; i < namesList.length; i++) {
				String actualNameN;
				//Temporary new or old files are mapped to the name of the
				//data they belong to; a new file without such data is
				//ignored.
				actualNameN = actualNameFromFileList(namesList[i], namesList);
				
				//Only cope with temporary files which give rise to real names
				try {
					// A null result is skipped here because Hashtable does not accept null keys.
					if (actualNameN != null)
						set.put(actualNameN, stringMapper.mapFSNameToString(actualNameN));
				} catch(ISException e) {
					Debug.traceX(this, "'" + myDBName + "' " +
					"(file system name: " + fsMyName + ")\n" +
					"contains a member '" + namesList[i] +
					"' which doesn't correspond to a" +
					" named member of this FSDirectory.");
					//Ignore this member of the FSDirectory because it is not the
					//namesList name of data or data subDataDirectory
				}
			}
			String[] listNames = new String[set.size()];
			Enumeration keys = set.elements();
			for(int i = 0; keys.hasMoreElements(); i++)
				listNames[i] = (String) keys.nextElement();

			return listNames;
		} finally {
			unLock();
		}
	}

	/**
	 * Stores the named piece of data with some specified data contents. The
	 * name can be of any length and may contain any characters. If the name
	 * already exists then the corresponding datacontents are over-written.<br>
	 * @param dataName The name to store the copy of the data as.
	 * @param data The data to store in the data name.
	 * @exception ISException There is an input/output exception writing the
	 * data to the storage mechanism, or the data has not been written to disk.
	 */
	public void copyInto(String dataName, byte[] data)
	throws ISException {
		// The three-argument copyInto takes the write lock again on this thread, so RWLock must
		// let its holder lock again, with every setLock matched by one releaseLock. The lock is
		// taken before the try, so a failed acquisition never runs the release.
		writeLock();
		try {
			this.copyInto(dataName, data, false);
		} finally {
			unLock();
		}
	}

	/**
	 * Stores the data under the named piece of data. If append is true and
	 * the data already exists, the new data is appended to the current
	 * contents; otherwise the current contents are over-written.
	 * @param dataName The name to store the data as.
	 * @param data The data to store.
	 * @param append true to have contents of the new data appended to the 
	 * current contents.
	 * @exception ISException There is an input/output exception writing the
	 * data to the storage mechanism, dataName exists as a directory, or the
	 * data has not been written to disk.
	 */
	public void copyInto(String dataName, byte[] data, boolean append)
	throws ISException {
		// Every write keeps one order: write the bytes to the name plus the new suffix, rename any
		// existing data file to the name plus the old suffix, rename the new file to the data
		// name, then delete the old file. A failure at any step leaves files that
		// bringToConsistentState can settle. A new file alone is discarded, a new file with an old
		// file is promoted, and an old file beside the data file is deleted.
		writeLock();
		try {
			checkThisFSDirectoryExists();

			String fsObjectName = stringMapper.mapStringToFSName(dataName);

			//A tidy check to determine whether the data name exists as a subDataDirectory
			File subDirectory = new File(thisFSDirectory, fsObjectName);
			// Checked before any file is touched, so a write never replaces a subdirectory of the
			// same mapped name.
			if(subDirectory.isDirectory()) {
				throw new ISException("FSDirectory '" + getName() + "' " + 
				"(file system name: " + fsMyName + ")" + '\n' + 
				"couldn't copy data into '" + dataName + "' (file system name: " + 
				fsObjectName + ")" +  '\n' +
				"because it exists as a directory.");
			}
			
			//check the state of the data storage
			bringToConsistentState(dataName, fsObjectName);

			//Get the actual file names for the data name and related
			//new version.
			File dataFile = new File(thisFSDirectory, fsObjectName);
			File newFile = 
			new File(thisFSDirectory, 
			fsObjectName + stringMapper.newFileSuffix());
			
			//When appending, start the new file as a copy of the existing data
			if(append) {
				if(dataFile.isFile()) {
					copyTo(dataFile, newFile);

					File oldFile = new File(thisFSDirectory, fsObjectName + stringMapper.newFileSuffix());
				}
			}
			
			//write to the new file
			Debug.traceX(this,"FSDirectory '" + myDBName + "' " +
			"(file system name: " + fsMyName + ")" + '\n' +
			"writing datafile '" + dataName + "' (file system name: " + 
			fsObjectName + stringMapper.newFileSuffix() + ")");
			try {
				FileOutputStream fileOut;
				// Only the root's name comes straight from the caller and may already end in a
				// separator. E.g. a root of "/data/" and a mapped name "x" give "/data/x" plus the
				// new suffix, not a doubled separator.
				if(myName == null && 
				fsMyName.charAt(fsMyName.length() - 1) == 
				File.separatorChar)
					fileOut = new FileOutputStream(fsMyName + fsObjectName + stringMapper.newFileSuffix(), append);
				else
					fileOut = 
					new FileOutputStream(fsMyName + 
					File.separatorChar + 
					fsObjectName + stringMapper.newFileSuffix(), append);
				try {
					fileOut.write(data);
				} finally {
					fileOut.close();
				}
			} catch (java.io.IOException e) {
				throw new ISException("FSDirectory '" + getName() + "' " + 
				"(file system name: " + fsMyName + ")" + '\n' + 
				"couldn't write data '" + dataName + "' (file system name: " + 
				fsObjectName + stringMapper.newFileSuffix() + ") because of" + '\n' + 
				e.toString());
			}
	
			//Get the new file, old file so that we can move them about
			newFile = 
			new File(thisFSDirectory, 
			fsObjectName + stringMapper.newFileSuffix());
			File oldFile = 
			new File(thisFSDirectory, 
			fsObjectName + stringMapper.oldFileSuffix());
			
			// Only an existing data file is backed up; for a first write the new file is simply
			// renamed.
			if(dataFile.isFile()) {
				//backup the old version of the file if its there
				Debug.traceX(this,"FSDirectory '" + myDBName + "' " +
				"(file system name: " + fsMyName + ")" + '\n' +
				"writing datafile '" + dataName + "' (file system name: " + 
				fsObjectName + ")" +  '\n' +
				" has written a new version and has found an " + 
				"existing version. Attempting to back it up.");
				// If this rename fails, the data file is untouched and the new file is left on its
				// own, which the next write or remove of this name discards.
				if(!dataFile.renameTo(oldFile))
					throw new ISException("FSDirectory '" + getName() + "' " + 
					"(file system name: " + fsMyName + ")" + '\n' + 
					"couldn't backup data '" + dataName + "' (file system name: " + 
					fsObjectName + ").");
				oldFile = 
				new File(thisFSDirectory, 
				fsObjectName + stringMapper.oldFileSuffix());
			}

			//rename the new file as the actual file
			if(!newFile.renameTo(dataFile))
				throw new ISException("FSDirectory '" + getName() + "' " + 
				"(file system name: " + fsMyName + ")" + '\n' + 
				"couldn't rename our new data '" + dataName + "' (file system name: " + 
				fsObjectName + stringMapper.newFileSuffix() + ") into the actual file.");

			// A failed delete here is only traced, since the data file is already in place; the
			// next write or remove of this name deletes the old file.
			if(oldFile.isFile()) {
				//remove the old version of the file
				if(!oldFile.delete())
					Debug.trace(this,"FSDirectory '" + myDBName + "' " +
					"(file system name: " + fsMyName + ")" + '\n' + 
					"couldn't remove backup data '" + dataName + "' (file system name: " +
					fsObjectName + stringMapper.oldFileSuffix() + ").");
			}
		} finally {
			unLock();
		}
	}

	/**
	 * Returns an array of names of pieces of data that this object contains.
	 * @return An array of names of pieces of data that this object contains.
	 * @exception ISException An error occurred examining the file system
	   or data storage.
	 */
	public String[] listDataNames()
	throws ISException {
		readLock();
		try {
			checkThisFSDirectoryExists();
			
			String[] namesList 
			= thisFSDirectory.list(new FileFilter());
			Hashtable set = new Hashtable();
			for(int i = 0; i < namesList.length; i++) {
				String fileName;
				//Temporary new or old files are mapped to the name of the
				//data they belong to.
				fileName = actualNameFromFileList(namesList[i], namesList);
				try {
					if (fileName != null)
						set.put(fileName, stringMapper.mapFSNameToString(fileName));
				} catch(ISException e) {
					Debug.traceX(this, "'" + myDBName + "' " +
					"(file system name: " + fsMyName + ")" + '\n' +
					"contains a file '" + namesList[i] +
					"' which doesn't correspond to a" +
					" named member of this FSDirectory.");
					//Ignore this member of the FSDirectory because it is not the
					//namesList name of data or data subDataDirectory
				}
			}
			String[] listNames = new String[set.size()];
			Enumeration keys = set.elements();
			for(int i = 0; keys.hasMoreElements(); i++)
				listNames[i] = (String) keys.nextElement();

			return listNames;
		} finally {
			unLock();
		}
	}
	
	/**
	 * Looks up some available data and returns its contents. The data contents 
	 * can be of any bytes in general as a min length of 0.
	 * @param dataName The name of the data whose contents are to be obtained.
	 * @param len The number of data to be read in as the contents.
	 * @return The contents of the dataName.
	 * @exception IllegalArgumentException if dataName does not already 
	 * exist in this DataDirectory, or len is negative.
	 * @exception ISException  there is an input/output exception reading from 
	 * the storage mechanism, or fewer than len bytes could be read.
	 */
	public byte[] lookupData(String dataName, int len)
	throws
	IllegalArgumentException,
	ISException {
		readLock();
		try {
			// A len of 0 is allowed and returns an empty array, provided the data exists.
			if(len < 0)
				throw new IllegalArgumentException("FSDirectory '" + getName() + "' " + 
				"(file system name: " + fsMyName + ")" + '\n' + 
				"couldn't read data '" + dataName + "' because " + '\n' + 
				"len argument: " + len + " is negative.");
			return reallyLookupData(dataName, len);
		} finally {
			unLock();
		}
	}
	
	/**
	 * Looks up some available data and returns all of its contents. The data 
	 * contents can be of any bytes in general as a min length of 0.
	 * @param dataName The name of the data whose contents are to be obtained
	 * as all of its contents.
	 * @return The contents of the dataName.
	 * @exception IllegalArgumentException if dataName does not already 
	 * exist in this DataDirectory.
	 * @exception ISException  there is an input/output exception reading from 
	 * the storage mechanism.
	 */
	public byte[] lookupData(String dataName)
	throws
	IllegalArgumentException,
	ISException {
		readLock();
		try {
			return reallyLookupData(dataName, DummyLen);
		} finally {
			unLock();
		}
	}
	
	/**
	 * The implementation of "lookupData" method, which performs the real work
	 * of reading data from the file system.
	 */
	private byte[] reallyLookupData(String dataName, int len)
	throws
	IllegalArgumentException,
	ISException {

		checkThisFSDirectoryExists();
		
		String objectName = stringMapper.mapStringToFSName(dataName);
		//Find the file currently holding the data
		String realName = realNameFromName(objectName);
		
		if (realName != null) {
			File objectFile = 
				 new File(thisFSDirectory, realName);
		Debug.traceX(this,"FSDirectory '" + myDBName + "' " +
		"(file system name: " + fsMyName + ")" + '\n' + 
		"reading datafile '" + dataName + "' (file system name: " + 
		realName + ")");
		
		FileInputStream fileIn;
		try {
			fileIn = new FileInputStream(objectFile);
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("FSDirectory '" + getName() + "' " + 
			"(file system name: " + fsMyName + ")" + '\n' + 
			"couldn't read data '" + dataName + "' (file system name: " + 
			realName + ") because of" + '\n' + e.toString());
		}

		try {
			byte[] data;
			int read;
			try {
			//If the length is dummy then fill as much as possible
			//the buffer with the file contents
			if(len == DummyLen) {
				data = new byte[fileIn.available()];
			} else 
				//Allocate the buffer that they expect
				data = new byte[len];
			// A single read call must fill the buffer; a shorter read is reported as an error, not
			// retried. With a given len, a file longer than len yields its first len bytes, and a
			// shorter one fails.
			read = fileIn.read(data, 0, data.length);
			} finally {
				fileIn.close();
			}
			// -1 arises only when the file has no bytes left and the buffer is not empty.
			if(read == -1)
				throw new ISException("FSDirectory '" + getName() + "' " + 
				"(file system name: " + fsMyName + ")" + '\n' + 
				"couldn't lookupData '" + dataName + "' (file system name: " + 
				realName + ")." + '\n' + 
				"EndOfFile reached before the " + data.length +
				(data.length == 1?" requested byte was read.":
				" requested bytes were read."));
			if(read != data.length)
				throw new ISException("FSDirectory '" + getName() + "' " + 
				"(file system name: " + fsMyName + ")" + '\n' + 
				"couldn't lookupData '" + dataName + "' (file system name: " + 
				realName + ")." + '\n' + 
				"Only able to read " + read + 
				" bytes out of " + data.length +
				" requested.");
				return data;
		} catch(java.io.IOException e) {
			throw new ISException("FSDirectory '" + getName() + "' " + 
			"(file system name: " + fsMyName + ")" + '\n' + 
			"couldn't read data '" + dataName + "' (file system name: " + 
			realName + ") because of" + '\n' + e.toString());
		}
		} else {
			throw new IllegalArgumentException("FSDirectory '" + getName() + "' " + 
			"(file system name: " + fsMyName + ")" + '\n' + 
			"couldn't read data '" + dataName + "' (file system name: " + 
			objectName + ") because " + '\n' + 
			"it does not exist in the file system.");
		}
	}

	/**
	 * Returns an array of contents of the array of pieces of data that this 
	 * object contains.
	 * @return An array of contents of the array of pieces of data that this 
	 * object contains.
	 * @exception ISException An error occurred examining the file system
	   or data storage.
	 */
	public byte[][] listData()
	throws ISException {
		readLock();
		try {
			checkThisFSDirectoryExists();
			
			// listDataNames and lookupData take the read lock again on this thread. Entry i of the
			// result holds the contents of the i-th name listDataNames returns here.
			String[] nameList = listDataNames();
			byte[][] dataList = new byte[nameList.length][];
			for(int i = 0; i < nameList.length; i++)
				dataList[i] = lookupData(nameList[i]);
			return dataList;
		} finally {
			unLock();
		}
	}

	/**
	 * Creates a new sub DataDirectory and stores it internally. If the
	 * subdirectory already exists, then it is approved of and added 
	 * to the internal hierarchy.
	 * @param directoryName The name of the new DataDirectory under this 
	 * DataDirectory.
	 * @return The newly created sub DataDirectory.
	 * @exception ISException An error occurred examining the file system
	   or data storage.
	 */
	public DataDirectory newDataDirectory(String directoryName)
	throws ISException {
		writeLock();
		try {
			checkThisFSDirectoryExists();
			
			String subDirectoryName = stringMapper.mapStringToFSName(directoryName);

			File subDirectory = 
			new File(thisFSDirectory, subDirectoryName);

			//Get the reference of the object known by this DataDirectory to have a name of this value
			FSDirectory subDataDirectory = 
			(FSDirectory) children.get(directoryName);
			if(subDataDirectory != null) {
				Debug.traceX(this,"'" + myDBName + "' " +
				"(file system name: " + fsMyName + ")" + '\n' +
				"has been asked to make a child sub directory '" +
				directoryName + "'" +
				'\n' + "which is already known as a child.");
			}
			// A cached child whose directory has gone from disk is an error here; it is not
			// rebuilt.
			if(subDataDirectory != null && 
			!subDirectory.isDirectory())
				throw new ISException("FSDirectory '" + getName() + "' " + 
				"(file system name: " + fsMyName + ")" + '\n' + 
				"has a child sub directory '" + directoryName + "'" + '\n' +
				"which is not " + 
				"in the data storage directory listing.");
				
			//handle the case where we know nothing about it
			if(subDataDirectory == null) {
				//Add a path to the parent
				if(myName == null) {
					// For the root, fsParentName and fsMyName name the same directory, so both
					// branches give the child this directory as its parent.
					subDataDirectory = 
					new FSDirectory(fsParentName, directoryName, this, root,
					absoluteName, stringMapper);
				} else {
					subDataDirectory = 
					new FSDirectory(fsMyName, directoryName, this,
					root, absoluteName, stringMapper);
				}
				// The constructor creates the directory on disk if absent, adopts an existing one,
				// and throws if a data file holds the mapped name.
				children.put(directoryName, subDataDirectory);
			}
			
			return subDataDirectory;
		} finally {
			unLock();
		}
	}	

	/**
	 * Creates a new sets of sub DataDirectory objects and stores them 
	 * internally under the path of names specified, which separate this 
	 * DataDirectory from the new DataDirectory. If any of the sub 
	 * DataDirectories has been already created then it is persisted. If it 
	 * doesn't already exist, then it is created.
	 * @param directoryNames The names of the new DataDirectory under this 
	 * DataDirectory.
	 * @return The newly created sub DataDirectory.
	 * @exception ISException An error occurred examining the file system
	   or data storage.
	 */
	public DataDirectory newDataDirectories(String[] directoryNames) 
	throws ISException {
		writeLock();
		try {
			checkThisFSDirectoryExists();
			
			// An empty path ends the recursion and yields this directory.
			if(directoryNames.length == 0)
				return this;

			DataDirectory subDataDirectory = 
				newDataDirectory(directoryNames[0]);
			
			//Create the array of >1 names that the object should pass
			//it on as a problem for someone lower down the tree
			String[] subDirectoryNames = new String[directoryNames.length - 1];
			System.arraycopy(directoryNames, 1, subDirectoryNames, 0, 
			subDirectoryNames.length);

			//Return the appropriate sub data directory object
			return subDataDirectory.newDataDirectories(subDirectoryNames);
		} finally {
			unLock();
		}	
	}	

	/**
	 * Returns the names of the children DataDirectory objects found in the
	 * file system under this DataDirectory.
	 * @return The names of the children DataDirectory objects.
	 * @exception ISException An error occurred examining the file system
	   or data storage.
	 */
	public String[] listDataDirectoryNames() 
	throws ISException {
		readLock();
		try {
			checkThisFSDirectoryExists();
			
			String[] namesList = 
			thisFSDirectory.list(new DirectoryFilter());
			FSDirectory subDataDirectory;
			Vector set = new Vector();
			for(int i = 0; i < namesList.length; i++) {
				String subObjectName = null;
				try {
					subObjectName = 
					stringMapper.mapFSNameToString(namesList[i]);
				} catch(ISException e) {
					Debug.traceX(this,"'" + myDBName + "' " +
					"(file system name: " + fsMyName + ")" + '\n' +
					"contains a directory '" + namesList[i] +
					"' which doesn't correspond to a" +
					" named member of this FSDirectory.");
					//Ignore this member of the FSDirectory because it is not the
					//namesList name of data or data subDataDirectory
				}

				//Proceed if the mapping is okay
				if(subObjectName != null) {
					//If it is new set up the subObject
					synchronized(children) {
					subDataDirectory = (FSDirectory) children.get(subObjectName);
					// Every subdirectory with a mappable name gets a cached FSDirectory here,
					// which listDataDirectories relies on.
					if(subDataDirectory == null) {
						if(myName == null) {
							subDataDirectory = 
							new FSDirectory(fsParentName,
							subObjectName, this, root, absoluteName,
							stringMapper);
						} else {
							subDataDirectory = 
							new FSDirectory(fsMyName,
							subObjectName, this, root, absoluteName,
							stringMapper);
						}
						children.put(subObjectName, subDataDirectory);
					}
					}
					set.addElement(subObjectName);
				}
			}
			String[] listNames = new String[set.size()];
			set.copyInto(listNames);
			//Discover if there is consistency with regards children
			Enumeration keys = children.elements();
			String subSubDirectoryName = null;
			while(keys.hasMoreElements()) {
				subDataDirectory = (FSDirectory) keys.nextElement();
				subSubDirectoryName = subDataDirectory.getName();
				if(!set.contains(subSubDirectoryName)) {
					Debug.trace(this,"'" + myDBName + "' " +
					"(file system name: " + fsMyName + ")" + '\n' +
					"has a child '" + subSubDirectoryName + "' " +
					"(file system name: " + 
					stringMapper.mapStringToFSName(subSubDirectoryName) + ")" + '\n' +
					"which is not in the " +
					"file system directory listing");
				}
			}

			return listNames;
		} finally {
			unLock();
		}	
	}

	/**
	 * Returns a handle on a DataDirectory, presumably one which has already
	 * been created as a sub DataDirectory.
	 * @param directoryName The name of the DataDirectory object to obtain
	 * @return  The DataDirectory of name dataDirectoryName.
	 * that is a sub DataDirectory of this
	 * DataDirectory.
	 * @exception IllegalArgumentException The directory of name 
	 * dataDirectoryNames doesn't exist as a sub directory in this 
	 * DataDirectory
	 * @exception ISException An error occurred examining the file system
	   or data storage.
	 */
	public DataDirectory lookupDataDirectory(String directoryName)
	throws IllegalArgumentException, ISException {
		readLock();
		try {
			checkThisFSDirectoryExists();
			
			String subDirectoryName = stringMapper.mapStringToFSName(directoryName);

			File subDirectory = 
			new File(thisFSDirectory, subDirectoryName);

			//Get the reference of the object known by this DataDirectory to have a name of this value
			FSDirectory subDataDirectory = 
			(FSDirectory) children.get(directoryName);

			// The disk decides: a cached child whose directory is gone is traced and the lookup
			// fails, though it stays in children.
			if(!subDirectory.isDirectory()) {
				if(subDataDirectory != null) {
					Debug.traceX(this,"'" + myDBName + "' " +
					"(file system name: " + fsMyName + ")" + '\n' +
					"has a child sub directory '" + directoryName + "' " + 
					"(file system name: " + subDirectoryName + ")" + '\n' +
					"which is not " + 
					"in the file system directory listing.");
				}
				throw new IllegalArgumentException("FSDirectory '" + getName() + "' " + 
				"(file system name: " + fsMyName + ")" + '\n' + 
				"couldn't lookupDataDirectory '" + directoryName + "' (file system name: " + 
				subDirectoryName + ") because" + '\n' + 
				"it does not exist in the file system.");
			}
			// A directory on disk that was not yet cached is adopted; the constructor does not
			// create it again, since it already exists.
			synchronized(children) {
			subDataDirectory = (FSDirectory) children.get(directoryName);
			if(subDataDirectory == null) {
				//Add a path to the parent
				if(myName == null) {
					subDataDirectory = 
					new FSDirectory(fsParentName, directoryName, this, root,
					absoluteName, stringMapper);
				} else {
					subDataDirectory = 
					new FSDirectory(fsMyName, directoryName, this,
					root, absoluteName, stringMapper);
				}
				children.put(directoryName, subDataDirectory);
			}
			}
			return subDataDirectory;
		} finally {
			unLock();
		}	
	}
	
	/**
	 * Returns a handle on a path of directories names from the current
	 * DataDirectory.
	 * @param dataDirectoryNames The names of the DataDirectory objects to 
	 * follow from this.
	 * @return  The DataDirectory reached by following the names down from
	 * this DataDirectory.
	 * @exception IllegalArgumentException One of the elements of the path of 
	 * subdirectories doesn't exist as a directory entity in the file system.
	 * @exception ISException An error occurred examining the file system
	   or data storage.
	 */
	public DataDirectory lookupDataDirectories(String[] dataDirectoryNames)
	throws IllegalArgumentException, ISException {
		readLock();
		try {
			checkThisFSDirectoryExists();
			
			if(dataDirectoryNames.length == 0)
				return this;

			DataDirectory subDataDirectory = 
				lookupDataDirectory(dataDirectoryNames[0]);
			
			//Create the array of >1 names that the object should pass
			//it on as a problem for someone lower down the tree
			String[] subDirectoryNames = new String[dataDirectoryNames.length - 1];
			System.arraycopy(dataDirectoryNames, 1, subDirectoryNames, 0, 
			subDirectoryNames.length);

			//Return the appropriate sub data directory object
			return subDataDirectory.lookupDataDirectories(subDirectoryNames);
		} finally {
			unLock();
		}	
	}	
	
	/**
	 * Returns an array of DataDirectory objects known by this 
	 * DataDirectory.
	 * @return An array of DataDirectory objects known by this 
	 * DataDirectory.
	 * @exception ISException An error occurred examining the file system
       or data storage.
	 */
	public DataDirectory[] listDataDirectories() 
	throws ISException {
		readLock();
		try {
			checkThisFSDirectoryExists();
			
			//Bring the known children up to date with the file system
			listDataDirectoryNames();
			DataDirectory[] directories = new DataDirectory[children.size()];
			Enumeration eles = children.elements();
			for(int i = 0; eles.hasMoreElements(); i++)
				directories[i] = (DataDirectory) eles.nextElement();
			return directories;
		} finally {
			unLock();
		}	
	}

	/**
	 * Deletes the named entity (data or directory) from this directory. It will
	 * only work for directories which are empty.
	 * @param dataDirectoryName The name of the DataDirectory object to remove.
	 * @exception IllegalArgumentException One of the elements of the path of 
	 * subdirectories doesn't exist as a directory entity in the file system.
	 * @exception ISException An error occurred examining the file system
       or data storage.
	 */
	public void remove(String dataDirectoryName) 
	throws IllegalArgumentException, ISException {
        writeLock();
        try {
            this.remove(dataDirectoryName, false);
        } finally {
            unLock();
        }
	}

	/**
	 * Deletes the named entity (data or directory) from this directory. It
	 * will work for any named entity, and, where the named entity is a 
	 * DataDirectory object, then it will optionally delete all contents.<br>  
	 * @param dataDirectoryName The name of the DataDirectory object to remove.
     * @param recursive If the DataDirectory is to be recursively deleted or 
     * only deleted if empty.
	 * @exception IllegalArgumentException One of the elements of the path of 
	 * subdirectories doesn't exist as a directory entity in the file system.
	 * @exception ISException An error occurred examining the file system
       or data storage.
	 */
    public void remove(String dataDirectoryName, boolean recursive) 
    throws IllegalArgumentException, ISException {
        writeLock();
        try {
            checkThisFSDirectoryExists();
            
            String objectName =
                stringMapper.mapStringToFSName(dataDirectoryName);
            //Bring the data storage into a state which anticipates the
            //related operations from now on.
            bringToConsistentState(dataDirectoryName, objectName);

            DataDirectory subObject =
                (DataDirectory) children.get(dataDirectoryName);

            // Since the files were settled above, in every state the write order can leave only
            // the data file remains for this name, so deleting it removes the name completely.
            File subObjectFile =
                new File(thisFSDirectory, objectName);
            if(subObjectFile.isFile()) {
                Debug.traceX(this,"FSDirectory '" + myDBName + "' " + 
                    "(file system name: " + fsMyName + ")" + '\n' + 
                    "removing datafile '" + dataDirectoryName + "' (file system name: " +
                    objectName + ")");
                if(!subObjectFile.delete())
                    throw new ISException("FSDirectory '" + getName() + "' " +
                    "(file system name: " + fsMyName + ")" + '\n' +
                    "couldn't remove data '" + dataDirectoryName + "' (file system name: " +
                    objectName + ").");
            } else if(subObjectFile.isDirectory()) {
                // An uncached directory gets a child object so its contents can be listed and
                // removed through it.
                if(subObject == null) {
                    if(myName == null) {
                        subObject = new FSDirectory(fsParentName,
                            dataDirectoryName, this, root, absoluteName,
                            stringMapper);
                    } else {
                        subObject = new FSDirectory(fsMyName,
                            dataDirectoryName, this, root, absoluteName,
                            stringMapper);
                    }
                    children.put(dataDirectoryName, subObject);
                }
                if(recursive) {
                    //Tidy up the contents of the subObjectFile
                    String[] names = null;
                    String message = "";
                    // Errors from each entry are gathered and the loop goes on, so every entry is
                    // tried once. The collected messages are thrown together before the directory
                    // itself is deleted.
                    try {
                        names = subObject.listNames();
                    } catch(ISException e) {
                        message += e.toString();
                    }
                    if(names != null) {
                        for(int i = 0; i < names.length; i++) {
                            try {
                                subObject.remove(names[i], recursive);
                            } catch(IllegalArgumentException e) {
                                message += '\n' + e.toString();
                            } catch(ISException e) {
                                message += '\n' + e.toString();
                            }
                        }
                    }
                    if(message.length() != 0)
                        throw new ISException(message);
                }
                Debug.traceX(this,"FSDirectory '" + myDBName + "' " + 
                    "(file system name: " + fsMyName + ")" + '\n' + 
                    "removing directory '" + dataDirectoryName + "' (file system name: " +
                    objectName + ")");
                // Without recursion a directory with entries fails here, since File.delete removes
                // only empty directories.
                if(!subObjectFile.delete())
                    throw new ISException("FSDirectory '" + getName() + "' " +
                    "(file system name: " + fsMyName + ")" + '\n' +
                    "couldn't remove DataDirectory '" + dataDirectoryName + "' (file system name: " +
                    objectName + ").");
                // The cache entry is dropped only after the directory is gone from disk.
                children.remove(dataDirectoryName);
            } else {
                if(subObject != null) {
                    Debug.traceX(this,"'" + myDBName + "' " +
                        "(file system name: " + fsMyName + ")" + '\n' +
                        "has a child '" + dataDirectoryName + "' " + 
                        "(file system name: " + 
                        objectName + ")" + '\n' +
                        "which is not in the " +
                        "file system directory listing");
                    // The stale cache entry is dropped before the failure is reported, so later
                    // calls see the name as simply absent.
                    children.remove(dataDirectoryName);
                    throw new IllegalArgumentException("FSDirectory '" + getName() + "' " + 
                        "(file system name: " + fsMyName + ")" + '\n' + 
                        "couldn't remove DataDirectory '" + dataDirectoryName + "' (file system name: " + 
                        objectName + ") because" + '\n' + 
                        "it does not exist in the file system" + 
                        " despite being in the set of known sub DataDirectories");
                } else {
                    throw new IllegalArgumentException("FSDirectory '" + getName() + "' " + 
                        "(file system name: " + fsMyName + ")" + '\n' + 
                        "couldn't remove DataDirectory '" + dataDirectoryName + "' (file system name: " + 
                        objectName + ") because" + '\n' + 
                        "it does not exist in the file system.");
                }
            }
        } finally {
            unLock();
        }
    }

    /**
     * Copies the contents of <code> source </code> into the target file. If
     * the target file exists then it is over-written.
     */
    private void copyTo(File source, File target)
    throws ISException {
        Debug.traceX(this,"FSDirectory '" + 
            myDBName + "' " +
            "(file system name: " + fsMyName + ")" + '\n' + 
            "copying datafile '" +
            source.getName() + "' to file '" +
            target.getName() + "'");
        FileInputStream fileIn;
        try {
            fileIn = new FileInputStream(source);
        } catch(FileNotFoundException e) {
            throw new ISException("FSDirectory '" + getName() + "' " + 
                "(file system name: " + fsMyName + ")" + '\n' +
                "couldn't read datafile '" + source.getName() + 
               "' before copying it because of" + '\n' + e.toString());
        }
        byte[] data;
        try {
            // The whole source is read in one call sized by available(); a short read fails
            // instead of copying part of the file.
            int read;
            try {
                data = new byte[fileIn.available()];
                read = fileIn.read(data);
            } finally {
                fileIn.close();
            }
            if(read != data.length)
                throw new ISException("FSDirectory '" + getName() + "' " +
                    "(file system name: " + fsMyName + ")" + '\n' +
                    "couldn't read datafile '" + source.getName() +"' before copying it." +
                    '\n' + "Only able to read " + read + " bytes out of " +
                    data.length + " available.");
        } catch(java.io.IOException e) {
            throw new ISException("FSDirectory '" + getName() + "' " +
                "(file system name: " + fsMyName + ")" + '\n' +
                "couldn't read datafile '" + source.getName() + 
                "' before copying it because of" + '\n' + e.toString());
        }
        try {
           // The target is truncated if it exists, so earlier bytes in it never mix with the copy.
           FileOutputStream fileOut =
               new FileOutputStream(target);
           try {
               fileOut.write(data);
           } finally {
               fileOut.close();
           }
        } catch(java.io.IOException e) {
            throw new ISException("FSDirectory '" + getName() + "' " +
                "(file system name: " + fsMyName + ")" + '\n' +
                "couldn't write datafile '" + source.getName() +
                "' to new copy file '" + target.getName() + "'" + '\n' +
                "because of" + '\n' + e.toString());
        }
    }    

    /**
     * Repairs the old and new files left for dataName by an interrupted
     * write, so that only the actual data file remains.
     * @param dataName The Java name given to name the data.
     * @param objectName The name of the data in the file system.
     */
    private void bringToConsistentState(String dataName, String objectName) 
    throws ISException {
        //Get the files associated with the data storage
        File oldFile = new File(thisFSDirectory, objectName + stringMapper.oldFileSuffix());
        File newFile = new File(thisFSDirectory, objectName + stringMapper.newFileSuffix());

        //Ensure that all the remaining data storage data files
        //relate to the same dataName
        File objectFile = new File(thisFSDirectory, objectName);
        // A directory under this name has no new or old files to settle, so it is left as it is.
        if(objectFile.isDirectory()) return;
        // All three files at once, or an old file alone, cannot come from the write order in
        // copyInto. The old file exists only between the backup rename and the final delete, and a
        // new or data file is always beside it then.
        Debug.assert_(!(oldFile.isFile() && newFile.isFile() && objectFile.isFile()),
            "FSDirectory " + myDBName + "'s files are in an impossible state");
        Debug.assert_(!(oldFile.isFile() && !newFile.isFile() && !objectFile.isFile()),
            "FSDirectory " + myDBName + "'s files are in an impossible state");
        // Old and new together mean the backup rename finished but the promotion of the new file
        // did not. The new file is already complete, so it becomes the data file.
        if(oldFile.isFile() && newFile.isFile()) {
            //Rename the new file as the object
            if(!newFile.renameTo(objectFile))
                throw new ISException("FSDirectory '" + getName() + "' " +
                    "(file system name: " + fsMyName + ")" + '\n' +
                    "couldn't rename our data '" + dataName + "' (file system name: " +
                    objectName + stringMapper.newFileSuffix() + ")" +
                    " as the actual file.");
        }
        // Old beside the data file means the promotion finished and only the backup delete is
        // outstanding. This also catches the state the rename just above produces, so old plus new
        // ends with the data file alone.
        if(oldFile.isFile() && objectFile.isFile()) {
            //Now we have the object file the old object file is surplus
            if(!oldFile.delete())
                throw new ISException("FSDirectory '" + getName() + "' " + 
                    "(file system name: " + fsMyName + ")" + '\n' + 
                    "couldn't remove backup data '" + dataName + "' (file system name: " +
                    objectName + stringMapper.oldFileSuffix() + ").");
        }

        //Get the files associated with the data storage
        newFile = 
        new File(thisFSDirectory, objectName + stringMapper.newFileSuffix());
        objectFile = 
        new File(thisFSDirectory, objectName);
        oldFile = 
        new File(thisFSDirectory, objectName + stringMapper.oldFileSuffix());

        // A new file without an old one means the write stopped before the backup rename. Any data
        // file is then still the last complete version, and the partial new file is dropped.
        // Because this runs before every write, a write in append mode never appends onto leftover
        // bytes.
        if(newFile.isFile()) {
            //A leftover new file from an unfinished write is discarded
            Debug.traceX(this,"FSDirectory '" + myDBName + "' " + 
                "(file system name: " + fsMyName + ")" + '\n' + 
                "writing datafile '" +
                dataName + "' (file system name: " + objectName + ")" +
                '\n' + " found a new file. Attempting to delete it.");
			if(!newFile.delete())
                throw new ISException("FSDirectory '" + getName() + "' " +
                    "(file system name: " + fsMyName + ")" + '\n' +
                    "couldn't remove new data '" + dataName + "' (file system name: " + 
                    objectName + stringMapper.newFileSuffix() + ").");
        }
    }

    /**
     * Returns the file system name of the data that a listed file belongs to,
     * stripping a new or old suffix, or null for a new file with no matching
     * data or old file.
     */
    private String actualNameFromFileList(String subFile, String[] list) {
        String actualName = null;
        //Base name of a temporary new file
        String actualNameA;
        //Base name of a temporary old file
        String actualNameO;
        if(subFile.endsWith(stringMapper.newFileSuffix())) {
            actualNameA =
                subFile.substring(0, subFile.length() - stringMapper.newFileSuffix().length());
            // A new file counts towards a name only when its data file or old file is also listed;
            // a new file alone is an unfinished write and is left out of listings.
            if(indexOfStringInArray(actualNameA, list) != -1 ||
               indexOfStringInArray(actualNameA + stringMapper.oldFileSuffix(), list) != -1) {
                actualName = actualNameA;
            } 
        } else if(subFile.endsWith(stringMapper.oldFileSuffix())) {
            actualNameO =
                subFile.substring(0, subFile.length() - stringMapper.oldFileSuffix().length());
            Debug.assert_(indexOfStringInArray(actualNameO, list) != -1 ||
               indexOfStringInArray(actualNameO + stringMapper.newFileSuffix(), list) != -1,
                "FSDirectory " + myDBName + "'s files are in an impossible state");
            // An old file always maps to its base name, so a name whose data sits only in old and
            // new files still appears in listings.
            actualName = actualNameO;
        } else {
            actualName = subFile;
        }
        return actualName;
    }

    /**
     * Returns the actual file name in the file system for a java Object name which
     * may have multiple files associated with it.
     */
    private String realNameFromName(String fsName) {
        //Get the files associated with the data storage
        File objectFile = new File(thisFSDirectory, fsName);
        File oldFile = new File(thisFSDirectory, fsName + stringMapper.oldFileSuffix());
        File newFile = new File(thisFSDirectory, fsName + stringMapper.newFileSuffix());

        // A data file with both a new and an old file beside it cannot come from the write order
        // in copyInto.
        if(objectFile.isFile()) {
            Debug.assert_(!(newFile.isFile() && oldFile.isFile()),
                "FSDirectory " + myDBName + "'s files are in an impossible state");
            return fsName;
        }
        // With no data file, a new file counts only when an old file sits beside it: the backup
        // rename is done, so the new file holds the latest complete contents. A new file alone is
        // an unfinished write and yields null, which reads report as missing data.
        if(newFile.isFile() && oldFile.isFile()) {
           return fsName + stringMapper.newFileSuffix();
        }
        return null;
    }

    public static int indexOfStringInArray(String target, String[] array) {
        return StringUtil.indexOfStringInArray(target, array);
    }

    static String stringArrayToString(String[] array) {
        return StringUtil.stringArrayToString(array);
    }

    /**
     * Throws an ISException if the directory does not exist.
     */
    private void checkThisFSDirectoryExists()
    throws ISException {
        // Checks existence only; a directory removed from disk after this object was built makes
        // every listing, read and write fail here.
        if(!thisFSDirectory.exists())
            throw new ISException("FSDirectory '" + getName() + "' " + 
            "(file system name: " + fsMyName + ")" +
            '\n' + "doesn't exist");
    }

    /*
        Basic methods to support the functionality of the object.
    */

    /**
     * Returns a string object representing this DataDirectory.
     * The string takes the form:<br>
     * myName = StringA; fsMyName = StringB<br>
     * @return A string representing this DataDirectory.
     */
    public String toString() {
        readLock();
        try {
            String string = "myName = " + myDBName + "; fsMyName = " + fsMyName;
            return string;
        } finally {
            unLock();
        }
    }

    /**
     * A private method using a recursive strategy to trace out the elements
     * of the tree.
     */
    private void trace(int depth) throws ISException {
        // Each directory prints "[depth]", depth spaces, then its absolute name. E.g. the root
        // prints "[0][]" and a child "a" prints "[1] [a]". Children are reached through
        // lookupDataDirectory, so they are cached along the way.
        String[] childNames = listDataDirectoryNames();
        System.out.print("[" + depth + "]");
        for(int i = 0; i < depth; i++)
            System.out.print(' ');
        System.out.println(stringArrayToString(getAbsoluteName()));
        for(int i = 0; i < childNames.length; i++)
            ((FSDirectory) lookupDataDirectory(childNames[i])).trace(depth+1);
    }

    /**
     * Debugging method to see the state of the directory tree.
     */
    public void trace() throws ISException {
        readLock();
        try {
            System.out.println("tracing...");
            trace(0);
        } finally {
            unLock();
        }
    }
    
    private void readLock() {
        try {
            //0 requests a read lock
            rwLock.setLock(Thread.currentThread(), 0);
        } catch(InterruptedException e) {
            // Turns interruption into an unchecked exception so the public methods need not
            // declare it; the lock was not taken, and the caller's try and finally have not
            // started.
            throw new RuntimeException(e.toString());
        }
    }
    
    private void writeLock() {
        try {
            //1 requests a write lock
            rwLock.setLock(Thread.currentThread(), 1);
        } catch(InterruptedException e) {
            throw new RuntimeException(e.toString());
        }
    }
    
    private void unLock() {
        try {
            rwLock.releaseLock(Thread.currentThread());
        } catch(RWLockException e) {
            // Wrapped likewise, so a failed release surfaces from the finally blocks as an
            // unchecked exception.
            throw new RuntimeException(e.toString());
        }
    }
}
