package UK.co.selvovia.ispace;

/**
 * A string mapper which does nothing.
 * Maps a string to a filesystem name by copying it.
 * Thus, this is only suitable for names which are going to be allowed on the
 * filesystem.
 */
 
public class NullStringMapper implements StringMapper
{
    /**
     * Names are used on the filesystem exactly as given. mapFSNameToString never throws, despite
     * its declaration.
     */
    public String mapStringToFSName(String str)
    {
        return str;
    }

    public String mapFSNameToString(String fsname) throws ISException
    {
        return fsname;
    }

    public String newFileSuffix()
    {
        return ".new";
    }

    public String oldFileSuffix()
    {
        return ".old";
    }
    
    /**
     * Check NullStringMapper.
     *
     * Command line argument is ignored.
     */
    public static void main(String[] args) throws ISException
    {
	StringMapper mapper = new NullStringMapper();
	char[] value = new char[1];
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

	// Every name is returned unchanged here, so none of these three calls throws and nothing is
	// printed.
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
