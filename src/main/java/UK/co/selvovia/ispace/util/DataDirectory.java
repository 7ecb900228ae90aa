package UK.co.selvovia.ispace.util;

import UK.co.selvovia.ispace.ISException;

/**
 *A hierarchy of names and data held in a persistent data structure and
 *possibly distributed:
 *<dl><dd>
 *-names are Java Strings, and data are byte arrays<br>
 *-no name in a DataDirectory may be the same as another name in that
 * directory<br>
 *-only DataDirectorys may be root directorys.
 *</dl>
 */

public interface DataDirectory
{

/**
 *@return the name with which the DataDirectory was created, or the
 * empty String if this is a root DataDirectory.
 */

public String
getName()
  throws ISException;



/**
 *@return an array of Strings which are the name of the directory, starting
 * at the root
 */

public String[]
getAbsoluteName()
  throws ISException;



/**
 *@return an array of Strings which are the names of
 * all the directories from the root of this tree to here, not including a 
 * name for the root itself.
 */

public String[]
getPath()
  throws ISException;



/**
 *Get the parent DataDirectory.
 *If this DataDirectory is a root directory then this is returned
 *rather than null.
 */

public DataDirectory
getParent()
  throws ISException;



/**
 *Get the root DataDirectory for the hierarchy this directory is in.
 */

public DataDirectory
getRootDataDirectory()
  throws ISException;



/**
 *@return an array of Strings which are the names of data and
 * child DataDirectorys held in this DataDirectory.
 */

public String[]
listNames()
  throws ISException;



/**
 *Copy the argument byte[] into the DataDirectory under the given name.
 *An exception will be thrown if the name is already in use.
 *
 *@param iStrName the name under which the data are held.
 *@param isData Data.
 */

public void
copyInto(String iStrName,
         byte[] isData)
  throws ISException;



/**
 *Copy the argument byte[] into the DataDirectory under the given name.
 *If the name is already in use then replace the data under this directory,
 *otherwise add the name and the data. Anything other than the data
 *held under that name will be unchanged if the name is already in use.
 *
 *@param iStrName the name under which the data are held.
 *@param isData Data.
 *@param ibReplace if true then replace, if false then throw an exception
 * if in use.
 */

public void
copyInto(String iStrName,
         byte[] isData,
         boolean ibReplace)
  throws ISException;



/**
 *@return a String array of the names in this DataDirectory to which
 * data are attached.
 */

public String[]
listDataNames()
  throws ISException;



/**
 *@return the data under name specified, or throw an exception.
 */

public byte[]
lookupData(String iStrName)
  throws IllegalArgumentException,
         ISException;



/**
 *Lookup the name in the directory. If it is a DataDirectory then throw
 *an exception, otherwise return the data.
 *@param iStrName name to lookup.
 */

public byte[]
lookupData(String iStrName,
           int isHere)
  throws IllegalArgumentException,
         ISException;



/**
 *List all the data held under a direct subname of this directory
 *and return in an array.
 */

public byte[][]
listData()
  throws ISException;



/**
 *Create a new DataDirectory under the given name.
 *An exception will be thrown if the name already exists and is used
 *by a DataDirectory, or is already in use for data.
 */

public DataDirectory
newDataDirectory(String iStrName)
  throws ISException;



/**
 *Create a new DataDirectory under a path of names.
 *The method will be as if each of the names given were tried
 * against newDataDirectory in order.  
 *
 *@return the newly created DataDirectory.
 */

public DataDirectory
newDataDirectories(String[] iStrNames)
  throws ISException;

/**
 *@return a String[] of the names in this DataDirectory to which
 * DataDirectorys are attached.
 */

public String[]
listDataDirectoryNames()
  throws ISException;



/**
 *@return the DataDirectory under the name given, or throw an exception.
 */

public DataDirectory
lookupDataDirectory(String iStrName)
  throws IllegalArgumentException,
         ISException;



/**
 *Return an existing DataDirectory under a path of existing names.
 *@return the DataDirectory under the names specified, or throw an exception.
 */

public DataDirectory
lookupDataDirectories(String[] iStrNames)
  throws IllegalArgumentException,
         ISException;



/**
 *List all the direct subnames of this folder to which
 * DataDirectorys are attached, and return the DataDirectorys in an array.
 */

public DataDirectory[]
listDataDirectories()
  throws ISException;



/**
 *Remove the name specified.
 */

public void
remove(String iStrName)
  throws IllegalArgumentException,
         ISException;



/**
 *Remove the name specified.
 *@param ibFollow if true then also remove the contents.
 */

public void
remove(String iStrName,
       boolean ibFollow)
  throws IllegalArgumentException,
         ISException;



/**
 *Remove all the names under this directory.
 *@param ibFollow if true then remove the data under
 * all the DataDirectorys in this DataDirectory, if false then just
 * remove the names.
 */

public void
removeAll(boolean ibFollow)
  throws ISException;

}
