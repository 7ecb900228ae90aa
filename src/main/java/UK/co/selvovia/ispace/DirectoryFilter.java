package UK.co.selvovia.ispace;

import java.io.File;
import java.io.FilenameFilter;

/** Utility class that implements FilenameFilter to accept only names of
 *  directories.
 */
public class DirectoryFilter implements FilenameFilter {
  public DirectoryFilter() {}
  /**
   * Rejects plain files and names that do not exist, since isDirectory is false for both.
   */
  public boolean accept(File dir, String name) {
    File nf=new File(dir,name);
    return nf.isDirectory();
  }
}
