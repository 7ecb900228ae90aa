package UK.co.selvovia.ispace.util.file;

import UK.co.selvovia.ispace.ISException;

/**
 *<p>
 *Interface to allow different mappings of arbitrary Java strings to
 * valid file names, and vice versa. 
 */

public interface StringMapper
{

/**
 *<p>
 *Map the Java String to a valid file name for all file systems.
 *<p>
 *This method should not check for name length.
 */

public String
mapStringToFSName(String iString);



/**
 *Map from the file system name to the  Java String.
 */

public String
mapFSNameToString(String iName)
  throws ISException;



/**
 *Return the string used as the suffix for new files.
 */

public String
newFileSuffix();



/**
 *Return the string used as the suffix for old files.
 */

public String
oldFileSuffix();

}
