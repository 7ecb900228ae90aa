package DE.zenlara.followme.pilotapplication.utilities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that start with the given prefix, e.g. "EQ" for the stored queries.
 */
class startsWithFilter implements FilenameFilter
{
  String prefix;

  startsWithFilter(String prefix)
  {
    this.prefix = prefix;
  }

  public boolean accept(File dir, String name)
  {
    return name.startsWith(prefix);
  }
}
