package UK.co.selvovia.ispace.util.file;

import UK.co.selvovia.ispace.ISException;

/**
 *results in no mapping at all, so that the names are 
 * meaningful to the programmer if examined in an OS file directory.
 */

public class NullStringMapper implements StringMapper
{

/**
 *There is no mapping at all.
 */

public String
mapStringToFSName(String iName)
{
    // Identity mapping, so the round trip is always exact. Names that are not valid file names
    // pass through unchanged.
    return iName;
}



/**
 *There is no mapping at all.
 */

public String
mapFSNameToString(String iName)
  throws ISException
{
    // Never throws, so the three bad-name tests in main print nothing.
    return iName;
}



/**
 *Return the string used as the suffix for new files.
 */

public String
newFileSuffix()
{
    return ".new";
}



/**
 *Return the string used as the suffix for old files.
 */

public String
oldFileSuffix()
{
    return ".old";
}



/**
 *Self test: round-trips every char and prints any errors for odd names.
 */

public static void
main(String args[])
  throws ISException
{
    StringMapper sm = new NullStringMapper();

    char myChar[] = new char[1];

    for(int i = 0 ; i <= 0xffff ; i++) {

        myChar[0] = (char)i;

        String original = new String(myChar);
        String mapped = sm.mapStringToFSName(original);
        String remapped = sm.mapFSNameToString(mapped);

        if((remapped.length() != 1) ||
           (remapped.charAt(0) != original.charAt(0))) {
            System.exit(1);
        }
    }

    if(sm.mapStringToFSName("").length() != 0) {
        System.exit(1);
    }

    if(sm.mapFSNameToString("").length() != 0) {
        System.exit(1);
    }

    // These names are not errors for this mapper, so no message is expected here.
    try {
        sm.mapFSNameToString("a");
    } catch(ISException ex) {
        System.out.println(ex.toString());
    }

    try {
        sm.mapFSNameToString("AAAA");
    } catch(ISException ex) {
        System.out.println(ex.toString());
    }

    try {
        sm.mapFSNameToString("abcg");
    } catch(ISException ex) {
        System.out.println(ex.toString());
    }
}

}
