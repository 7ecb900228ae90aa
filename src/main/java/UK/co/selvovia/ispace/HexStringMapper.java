/*
 * Converts between Java strings and filesystem names by writing every char as four lowercase hex
 * digits, and back again. mapStringToFSName indexes the hextochar table by nibble.
 * mapFSNameToString checks the length, then parses each group of four through chartohex.
 * chartohex's ISException carries the bad character as its whole message, so the caller can quote
 * it. main round-trips all 65536 char values.
 */
package UK.co.selvovia.ispace;

/**
 * A String mapper which maps strings to filesystem names.
 *
 * Each char of the string is written as four lowercase hex digits, giving
 * a filesystem name (note: not path name). The reverse mapping turns such
 * a name back into the original string.
 */

public class HexStringMapper implements StringMapper
{
   public String mapStringToFSName(String string)
   {
	// Four output chars per input char, so an empty string gives an empty name.
	char chars[] = new char[string.length() * 4];
	for(int counter=0; counter<string.length(); counter++)
	{
		char character = string.charAt(counter);
		// Nibbles are written most significant first, so char 0x20ac becomes "20ac" and 'c' (0x63)
		// becomes "0063".
		chars[4*counter+3] = hextochar[0xf & character];
		chars[4*counter+2] = hextochar[0xf & (character >> 4)];
		chars[4*counter+1] = hextochar[0xf & (character >> 8)];
		chars[4*counter] = hextochar[0xf & (character >> 12)];
	}

	return new String(chars);
   }


    public String mapFSNameToString(String fsName) throws ISException
    {
	// A length such as 1, as in "a", cannot be split into groups of four.
	if (fsName.length() % 4 != 0)
		throw new ISException("File name '" + fsName +
			"' unmappable to a Java String.\n" +
			"It should have a multiple of 4 hex digits.");

	char chars[] = new char[fsName.length()/4];
	for(int counter=0; counter<chars.length; counter++)
		try
		{
			// The four digits are shifted into place and added. Each lands in its own nibble, so
			// "0063" sums to 0x60 + 0x3 = 0x63 with no carry.
			chars[counter] = (char)
				(chartohex(fsName.charAt(4*counter)) << 12);
			chars[counter] += (char)
				(chartohex(fsName.charAt(4*counter+1)) << 8);
			chars[counter] += (char)
				(chartohex(fsName.charAt(4*counter+2)) << 4);
			chars[counter] += (char)
				chartohex(fsName.charAt(4*counter+3));
		}
		catch (ISException e)
		{
			// the offending char is the last one of the exception text
			String exception = e.toString();
			throw new ISException("File name '" + fsName +
				"' unmappable to a Java String.\n" +
				"It contains char '" +
				exception.charAt(exception.length() - 1) +
				"' which is not a hex digit");
		}

	return new String(chars);
    }

    private char chartohex(char chary) throws ISException
    {
	// Only lowercase a to f are accepted, so "AAAA" is rejected.
	switch(chary)
	{
		case '0':
			return 0x0;
		case '1':
			return 0x1;
		case '2':
			return 0x2;
		case '3':
			return 0x3;
		case '4':
			return 0x4;
		case '5':
			return 0x5;
		case '6':
			return 0x6;
		case '7':
			return 0x7;
		case '8':
			return 0x8;
		case '9':
			return 0x9;
		case 'a':
			return 0xa;
		case 'b':
			return 0xb;
		case 'c':
			return 0xc;
		case 'd':
			return 0xd;
		case 'e':
			return 0xe;
		case 'f':
			return 0xf;
		default:
			char[] exception = new char[1];
			exception[0] = chary;
			throw new ISException(new String(exception));
	}
    }

    public String newFileSuffix()
    {
        // The suffix contains '.', which is not a hex digit, so a name carrying it cannot be
        // mapped back until the suffix is removed.
        return ".new";
    }

    public String oldFileSuffix()
    {
        return ".old";
    }

   public static final char[] hextochar = {'0','1','2','3','4','5','6','7',
	                                   '8','9','a','b','c','d','e','f'};

    /**
     * Check HexStringMapper.
     *
     * Command line argument is ignored.
     */
    public static void main(String[] args) throws ISException
    {
	StringMapper mapper = new HexStringMapper();
	char[] value = new char[1];
	// The counter is an int so that the loop can reach 0xFFFF and still stop; any round-trip
	// mismatch exits with status 1.
	for(int i=0; i <= 0xFFFF; i++)
	{
		value[0] = (char)i;
		String string = new String(value);
		String newstring =
			mapper.mapFSNameToString(mapper.mapStringToFSName(string));
		if (newstring.length() != 1 ||
		    newstring.charAt(0) != string.charAt(0))
			System.exit(1);
	}
	if (mapper.mapStringToFSName("").length() != 0) System.exit(1);
	if (mapper.mapFSNameToString("").length() != 0) System.exit(1);

	try
	{
		mapper.mapFSNameToString("a");
	}
	catch (ISException e)
	{
		System.out.println(e.toString());
	}

	try
	{
		mapper.mapFSNameToString("AAAA");
	}
	catch (ISException e)
	{
		System.out.println(e.toString());
	}

	try
	{
		mapper.mapFSNameToString("abcg");
	}
	catch (ISException e)
	{
		System.out.println(e.toString());
	}
    }
}
