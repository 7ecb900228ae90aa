package UK.co.selvovia.ispace;

/**
  * An interface specifying two mappings. One 
  * maps a string to a string safe for use as a file name.
  * The other maps a safe string representing its
  * equivalent unsafe string back to that string.
  */
public interface StringMapper
{
    /**
      * Maps a string to a string that should only
      * contain filename safe characters. Different
      * implementations of this string can be
      * used to deal with unicode issues if 
      * and when required.
      * @return the file system version of s. That
      * version does not need to be a sensible name.
      */
    public String mapStringToFSName(String s);

    /**
      * Maps an fsNm filename to a string.
      * This is a reverse of the mapStringToFSName
      * function.
      * @exception UK.co.selvovia.ispace.ISException occurs
      * when the there is a mapping back problem. For example, if the string
      * was not created using the corresponding
      * mapStringToFSName function.
      */
    public String mapFSNameToString(String fsNm)
    throws ISException;


   /**
    * Get the new file suffix.
    *@return string used to mark file names.
    */
   public String newFileSuffix();

   /**
    * Get the old file suffix.
    *@return string used to mark file names.
    */
   public String oldFileSuffix();
    
};
