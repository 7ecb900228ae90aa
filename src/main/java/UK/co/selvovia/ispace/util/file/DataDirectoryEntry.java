package UK.co.selvovia.ispace.util.file;

import UK.co.selvovia.ispace.util.DataDirectory;
import UK.co.selvovia.ispace.util.Lock;

/**
 *An entry in a data directory. Either some data or a child directory.
 */

public class DataDirectoryEntry
{

// entry type

public static final int DATA = 0;
public static final int CHILD = 1;


// child

public DataDirectory child;


// type

public int type;


// name

public String name;


// Lock.

public Lock lock;


// creation 

public
DataDirectoryEntry(DataDirectory iChild,
                   int iType,
                   String iStrName,
                   Lock iLock)
{
    // Nothing here checks that the type is DATA or CHILD, or ties child to the type.
    child = iChild;
    type  = iType;
    name  = iStrName;
    lock  = iLock;
}

}
