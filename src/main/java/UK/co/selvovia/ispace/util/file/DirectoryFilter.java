/*
 * Lets a file listing keep only the names that are directories.
 */
package UK.co.selvovia.ispace.util.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 *Accept only names which are directories.
 */

public class DirectoryFilter implements FilenameFilter
{

public
DirectoryFilter()
{}



public boolean
accept(File iDir, String iStrName)
{
    // Resolve the name against iDir, because a bare name would be checked against the working
    // directory.
    return new File(iDir, iStrName).isDirectory();
}

}
