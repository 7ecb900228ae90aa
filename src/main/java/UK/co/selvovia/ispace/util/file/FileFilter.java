package UK.co.selvovia.ispace.util.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 *Accept only names which are normal files.
 */

public class FileFilter implements FilenameFilter
{

public
FileFilter()
{}



public boolean
accept(File iDir, String iStrName)
{
    // The name is taken relative to iDir. Entries that do not exist, and directories, are
    // rejected.
    return new File(iDir, iStrName).isFile();
}

}
