package UK.co.selvovia.ispace;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A FilenameFilter which filters on whether the filename corresponds to an
 * ordinary file.
 * <p>
 * This class implements the java.io.FilenameFilter
 * interface, and hence may be used in the <code>list</code> method
 * of class <code>java.io.File</code>. If used in this way it will
 * filter out any filenames which do not correspond to an ordinary file.
 * <p>
 */

public class FileFilter implements FilenameFilter
{
	/**
	 * Accepts only names that exist under dir as ordinary files. Directories and missing entries
	 * are rejected.
	 */
	public boolean accept(File dir, String name)
	{
        	return (new File(dir,name)).isFile();
	}
}
