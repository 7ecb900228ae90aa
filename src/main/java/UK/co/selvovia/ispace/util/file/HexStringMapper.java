package UK.co.selvovia.ispace.util.file;

import UK.co.selvovia.ispace.ISException;

/**
 *Class to map a string of Java chars to a string of hex characters
 * which should map cleanly to file names and back under any platform.
 * The idea is to take each 16-bit Java char and represent
 *this as a 4-character hex-string.
 *<br>
 *It is assumed that file names will not exceed the maximum considering
 * that it is being quadrupled.
 */

public class HexStringMapper implements StringMapper
{

/**
 *<p>
 *Map the Java String to a valid file name for all file systems.
 *<p>
 *See Class description.
 *<p>
 *This method does not check for name length.
 */

public String
mapStringToFSName(String iString)
{
    // Output is always exactly four times the input length, so an empty input gives an empty
    // output.
    char name[] = new char[4 * iString.length()];

    for(int i = 0 ; i < iString.length() ; i++) {

        char cCurrent = iString.charAt(i);

        // Nibbles are written most significant first, in lower case. For example, 'A' (0x0041)
        // becomes "0041".
        name[4 * i + 3] = hextochar[(int)cCurrent & 0x000f];
        name[4 * i + 2] = hextochar[((int)cCurrent >> 4) & 0x000f];
        name[4 * i + 1] = hextochar[((int)cCurrent >> 8) & 0x000f];
        name[4 * i]     = hextochar[((int)cCurrent >> 12) & 0x000f];
    }

    return new String(name);

}



/**
 *Map from the file system name to the  Java String.
 *<br>
 *Check name length and that all characters are hex digits.
 *<p>
 *See Class description.
 */

public String
mapFSNameToString(String iName)
  throws ISException
{
    // A name like "a" is rejected here, before any digit is read.
    if(iName.length()%4 != 0) {
        throw new ISException("File name '" + iName + "' unmappable to a Java String.\n" +
                              "It should have a multiple of 4 hex digits.");
    }

    char name[] = new char[iName.length()/4];

    for(int i = 0 ; i < name.length ; i++) {

        try {
            // Four nibbles shifted by 12, 8, 4 and 0 sum to at most 0xffff, so the char never
            // overflows. Upper-case digits such as "AAAA" are rejected.
            name[i] = (char)(chartohex(iName.charAt(4 * i)) << 12);
            name[i] += (char)(chartohex(iName.charAt(4 * i + 1)) << 8);
            name[i] += (char)(chartohex(iName.charAt(4 * i + 2)) << 4);
            name[i] += (char)(chartohex(iName.charAt(4 * i + 3)));
        } catch(ISException ex) {

            // the exception text ends with the offending char
            String error = ex.toString();
            throw new ISException("File name '" + iName + "' unmappable to a Java String.\n" +
                                  "It contains char '" + error.charAt(error.length()-1) +
                                  "' which is not a hex digit");
        }
    }

    return new String(name);

}



/**
 * Return the hex digit in the range 0 to 15 that is represented by the
 *char or throw an exception if the char is not a hex digit.
 */

private char
chartohex(char iSelem)
  throws ISException
{
    switch(iSelem) {
        case '0' : return 0x0;
        case '1' : return 0x1;
        case '2' : return 0x2;
        case '3' : return 0x3;
        case '4' : return 0x4;
        case '5' : return 0x5;
        case '6' : return 0x6;
        case '7' : return 0x7;
        case '8' : return 0x8;
        case '9' : return 0x9;
        case 'a' : return 0xa;
        case 'b' : return 0xb;
        case 'c' : return 0xc;
        case 'd' : return 0xd;
        case 'e' : return 0xe;
        case 'f' : return 0xf;
        default  : 
            // The message is exactly the bad char, which mapFSNameToString picks out as the last
            // character of the exception text.
            char str[] = new char[1];
            str[0] = iSelem;
            throw new ISException(new String(str));
    }
}



/**
 * Indexed by nibble value 0 to 15. It is lower case only, to match chartohex.
 */
public final static char[] hextochar = { '0', '1', '2', '3', 
                                         '4', '5', '6', '7', 
                                         '8', '9', 'a', 'b', 
                                         'c', 'd', 'e', 'f' }; 



/**
 *Return the string used as the suffix for new files.
 */

public String
newFileSuffix()
{
    // '.' is not a hex digit, so a name carrying this suffix fails mapFSNameToString and cannot be
    // read back as a stored name.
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
 *Self test: round-trips every char and prints the errors for bad names.
 */

public static void
main(String args[])
  throws ISException
{
    StringMapper sm = new HexStringMapper();

    char myChar[] = new char[1];

    // Covers all 65536 char values, including surrogates, and exits with status 1 on the first
    // mismatch.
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

    try {
        // Each of these three names should fail, for bad length, upper case and a non-hex char
        // respectively, and print its message.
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
