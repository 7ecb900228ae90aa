/*
 * Exercises FSDirectory, a DataDirectory rooted in the current working directory, from the command
 * line. errors() runs a fixed sequence of calls that build a small tree of data items and
 * directories and then misuse it. Each expected exception is printed with System.out, and each
 * unexpected outcome goes through Debug.bug. Twice it waits on console input while the operator
 * deletes a directory by hand. normal() builds a tree, checks parent, root and lookup identities
 * with Debug.assert_, writes and reads data, and then removes what it made. Each step relies on
 * the state left by the ones before it, so reordering steps changes which exceptions are expected.
 */
package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.core.Debug;

import java.io.IOException;

/**
 * A class to test FSDirectory.
 * <p>
 */

public class FSDirectoryTest
{
	/**
	 * main method.
	 * Perform the test selected by the first argument: 'normal',
	 * 'errors' (the default when no argument is given) or 'readonly'.
	 * If the argument is not recognised, a usage message is printed.
	 * @param args[] command line parameters.
	 */

	public static void main(String args[]) throws ISException
	{
		// An empty argument list runs errors(); compareTo returning zero serves as string
		// equality, so matching is case sensitive.
		if ((args.length == 0) || (args[0].compareTo("errors") == 0))
			errors();
		else if (args[0].compareTo("normal") == 0)
			normal();
		else if (args[0].compareTo("readonly") == 0)
			readonly();
		else
			System.out.println("Run with argument: normal, errors or readonly");
	}

	/**
	 * Lookups and removals of absent, negative or wrong-kind entries are expected to raise
	 * IllegalArgumentException. Creation over an existing entry, removal of a non-empty directory
	 * and over-long reads are expected to raise ISException.
	 */
	public static void errors()
	{
		StringMapper mapper = new HexStringMapper();
		DataDirectory fsd = null;
		FSDirectory child = null;
		FSDirectory grandparent = null;
		FSDirectory grandchild = null;
		try
		{
			// The same mapper is used at the operator prompts below to print the on-disk name of a
			// directory.
			fsd = (DataDirectory) new FSDirectory(".",
							      null, null, null, null, mapper);
		}
		catch (ISException e)
		{
			Debug.bug("new FSDirectory(\".\",...) threw " + e);
		}

		try
		{
			// Creates the zero-length data item "a", which later steps use to provoke wrong-kind
			// errors; it is removed at the end.
			fsd.copyInto("a",new byte[0],false);
		}
		catch (ISException e)
		{
			Debug.bug("copyInto(\"a\",...) threw " + e);
		}

		try
		{
			// Directory "b" is likewise kept until the end so that data operations on a directory
			// can be tried.
			FSDirectory dirB = (FSDirectory) fsd.newDataDirectory("b");
		}
		catch (ISException e)
		{
			Debug.bug("newDataDirectory(\"b\",...)" +
					" threw " + e);
		}

		try
		{
			// Both the empty path and the path "a" are expected to be rejected by the constructor.
			new FSDirectory("",null, null, null, null, mapper);
			Debug.bug("new FSDirectory(\"\",...)" +
				  " didn't throw ISException");
		}
		catch (ISException e)
		{
			System.out.println("new FSDirectory(\"\",...) threw " + e);
		}

		try
		{
			new FSDirectory("a",null, null, null, null, mapper);
			Debug.bug("new FSDirectory(\"a\",...)" +
				  " didn't throw ISException");
		}
		catch (ISException e)
		{
			System.out.println("new FSDirectory(\"a\",...) threw "+ e);
		}

		try
		{
			// The name "a" already holds a data item, so creating a directory there is expected to
			// fail with ISException.
			child = (FSDirectory) fsd.newDataDirectory("a");
			Debug.bug("newDataDirectory(\"a\",...)" +
				" didn't throw ISException");
		}
		catch (ISException e)
		{
			System.out.println("newDataDirectory(\"a\",...)" +
					" threw " + e);
		}

		try
		{
			// Writing data under the directory name "b" is expected to fail the same way.
			fsd.copyInto("b",new byte[0]);
			Debug.bug("copyInto(\"b\",...) didn't throw ISException");
		}
		catch (ISException e)
		{
			System.out.println("copyInto(\"b\",...) threw " + e);
		}

		try
		{
			// Absent names are expected to be reported with IllegalArgumentException, and any
			// ISException here counts as a failure.
			fsd.lookupData("nonexistant");
			Debug.bug("lookupData(\"nonexistant\")" +
					" didn't throw IllegalArgumentException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("lookupData(\"nonexistant\")" +
					" threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("lookupData(\"nonexistant\")" +
					" threw unexpected ISException " + e);
		}

		try
		{
			// A negative length is expected to be rejected as an argument error rather than a
			// storage error.
			fsd.lookupData("lessthanzero",-1);
			Debug.bug("lookupData(\"lessthanzero\")" +
					" didn't throw IllegalArgumentException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("lookupData(\"lessthanzero\")" +
					" threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("lookupData(\"lessthanzero\")" +
					" threw unexpected ISException " + e);
		}

		try
		{
			// Reading a directory as data is expected to give IllegalArgumentException, which is
			// why that branch is the one that prints.
			fsd.lookupData("b");
			Debug.bug("lookupData(\"b\")" +
					" didn't throw ISException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("lookupData(\"b\")" +
					" threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("lookupData(\"b\")" +
					" threw unexpected ISException " + e);
		}

		try
		{
			fsd.lookupDataDirectory("nonexistant");
			Debug.bug("lookupDataDirectory(\"nonexistant\")" +
				" didn't throw IllegalArgumentException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("lookupDataDirectory(\"nonexistant\")" +
					" threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("lookupDataDirectory(\"nonexistant\")" +
				" threw unexpected ISException " + e);
		}

		try
		{
			fsd.lookupDataDirectory("a");
			Debug.bug("lookupDataDirectory(\"a\")" +
					" didn't throw ISException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("lookupDataDirectory(\"a\")" +
					" threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("lookupDataDirectory(\"a\")" +
				" threw unexpected ISException " + e);
		}

		try
		{
			// Directory "c" is created only so the operator can delete it outside the object.
			child = (FSDirectory) fsd.newDataDirectory("c");
		}
		catch (ISException e)
		{
			Debug.bug("newDataDirectory(\"c\",...)" +
					" threw ISException " + e);
		}

		// mapStringToFSName gives the on-disk name; for example "c" becomes 0063, which is what
		// the operator must delete.
		System.out.println("Now manually remove directory '" +
				mapper.mapStringToFSName("c") + "'");
		// Each pause consumes one byte of console input, so the two calls wait for two bytes
		// before going on.
		pause();
		pause();

		try
		{
			// After the external deletion, the lookup is expected to notice that the directory is
			// gone and report IllegalArgumentException instead of returning a directory.
			fsd.lookupDataDirectory("c");
			Debug.bug("lookupDataDirectory(\"c\")" +
				" didn't throw IllegalArgumentException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("lookupDataDirectory(\"c\")" +
                                " threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("lookupDataDirectory(\"c\")" +
				" threw unexpected ISException " + e);
		}

		try
		{
			// Repeated so that a second call, made after the first has seen the deletion, is
			// checked as well.
			fsd.lookupDataDirectory("c");
			Debug.bug("lookupDataDirectory(\"c\")" +
				" didn't throw IllegalArgumentException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("lookupDataDirectory(\"c\")" +
                                " threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("lookupDataDirectory(\"c\")" +
				" threw unexpected ISException " + e);
		}

		try
		{
			fsd.remove("nonexistant");
			Debug.bug("remove(\"nonexistant\")" +
				" didn't throw IllegalArgumentException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("remove(\"nonexistant\")" +
				" threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("remove(\"nonexistant\")" +
				" threw unexpected ISException "+ e);
		}

		try
		{
			// With "c" gone from disk, re-creation is expected to fail here with ISException, and
			// the two remove calls that follow are expected to report "c" as absent.
			child = (FSDirectory) fsd.newDataDirectory("c");
			Debug.bug("newDataDirectory(\"c\",...)" +
					" didn't throw ISException");
		}
		catch (ISException e)
		{
			System.out.println("newDataDirectory(\"c\")" +
					" threw " + e);
		}

		try
		{
			fsd.remove("c",false);
			Debug.bug("remove(\"c\") didn't throw IllegalArgumentException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("remove(\"c\")" +
                        	" threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("remove(\"c\")" +
                        	" threw unexpected ISException " + e);
		}

		try
		{
			fsd.remove("c",false);
			Debug.bug("remove(\"c\") didn't throw IllegalArgumentException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("remove(\"c\")" +
                        	" threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("remove(\"c\")" +
                        	" threw unexpected ISException " + e);
		}

		try
		{
			// After those calls, creating "c" again is expected to succeed, giving a fresh
			// directory for the non-empty checks below.
			child = (FSDirectory) fsd.newDataDirectory("c");
		}
		catch (ISException e)
		{
			Debug.bug("newDataDirectory(\"c\",...) threw ISException "
					 + e);
		}

		try
		{
			// Grandchild "d" makes "c" non-empty.
			grandchild = (FSDirectory) child.newDataDirectory("d");
		}
		catch (ISException e)
		{
			Debug.bug("newDataDirectory(\"c\",...) threw ISException "
					 + e);
		}

		try
		{
			// With false, removing a non-empty directory is expected to fail with ISException, not
			// with an argument error.
			fsd.remove("c",false);
			Debug.bug("remove(\"c\") didn't throw ISException");
		}
		catch (IllegalArgumentException e)
		{
			Debug.bug("remove(\"c\")" +
					" threw unexpected IllegalArgumentException "
					+ e);
		}
		catch (ISException e)
		{
			System.out.println("remove(\"c\")" +
                        	" threw " + e);
		}

		// Six bytes are written into "d" so that a read of one more byte than is stored can be
		// tried.
		byte[] data = { 'd','a','t','a','\r','\n' };
		try
		{
			grandchild.copyInto("data",data);
		}
		catch (ISException e)
		{
			Debug.bug("copyInto(\"c\",...) threw ISException "
					+ e);
		}

		try
		{
			// Asking for data.length + 1 = 7 bytes of a 6-byte item is expected to give
			// ISException.
			grandchild.lookupData("data",data.length + 1);
			Debug.bug("lookupData(\"data, too much\")" +
					" didn't throw IllegalArgumentException");
		}
		catch (IllegalArgumentException e)
		{
			Debug.bug("lookupData(\"data, too much\")" +
					" threw unexpected ISException "
					+ e);
		}
		catch (ISException e)
		{
			System.out.println("lookupData(\"data, too much\")" +
			" threw " + e);
		}

		try
		{
			// With true, "d" is expected to be removed even though it still holds "data".
			child.remove("d",true);
		}
		catch (IllegalArgumentException e)
		{
			Debug.bug("remove(\"c\")"
				+ " threw unexpected IllegalArgumentException "
				+ e);
		}
		catch (ISException e)
		{
			Debug.bug("remove(\"c\")"
				+ " threw unexpected ISException " + e);
		}

		try
		{
			// Now that "d" is gone, a further removal is expected to be an absent-name error.
			child.remove("d",false);
			Debug.bug("remove(\"d\") didn't throw ISException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("remove(\"c\")"
                        	+ " threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("remove(\"c\")"
                        	+ " threw unexpected ISException " + e);
		}

		// A second manual deletion, this time of "c", whose contents were already removed through
		// the API.
		System.out.println("Now manually remove directory '" +
				mapper.mapStringToFSName("c") + "'");
		pause();
		pause();

		try
		{
			// The single-argument remove is expected to report the deleted "c" as absent on both
			// calls.
			fsd.remove("c");
			Debug.bug("remove(\"c\") didn't throw IllegalArgumentException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("remove(\"c\")" +
                        	" threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("remove(\"c\")" +
                        	" threw unexpected ISException " + e);
		}

		try
		{
			fsd.remove("c");
			Debug.bug("remove(\"c\") didn't throw IllegalArgumentException");
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("remove(\"c\")" +
                        	" threw " + e);
		}
		catch (ISException e)
		{
			Debug.bug("remove(\"c\")" +
                        	" threw unexpected ISException " + e);
		}

		try
		{
			// Removes "a" and "b", the remaining entries that errors() created.
			fsd.remove("a");
		}
		catch (ISException e)
		{
			Debug.bug("remove(\"a\",...) threw " + e);
		}

		try
		{
			fsd.remove("b");
		}
		catch (ISException e)
		{
			Debug.bug("remove(\"b\",...) threw " + e);
		}
	}

	/**
	 * Unlike errors(), any ISException here propagates out of main, and failed checks are reported
	 * through Debug.assert_.
	 */
	public static void normal() throws ISException
	{
		StringMapper mapper = new HexStringMapper();
		DataDirectory thingy = new FSDirectory(".",
			null, null, null, null, mapper);

		((FSDirectory) thingy).trace();
		// Creating an existing directory name again is expected to return the very same object,
		// which the == check confirms.
		FSDirectory child = (FSDirectory) thingy.newDataDirectory("child");
		Debug.assert_(child == (FSDirectory) thingy.newDataDirectory("child"),
				"clone isn't child");

		FSDirectory clone=null;
		FSDirectory grandchild =
			(FSDirectory) child.newDataDirectory("grandchild");

		System.out.println(thingy.toString());
		System.out.println(child.toString());
		System.out.println(grandchild.toString());

		// Parent links are checked by identity, and the root's parent must be null.
		Debug.assert_((FSDirectory) grandchild.getParent() == child,
				"grandparent's parent is not child");
		Debug.assert_((FSDirectory) child.getParent() == thingy,
				"child's parent is not fsd");
		Debug.assert_((FSDirectory) thingy.getParent() == null,
				"child's parent is not fsd");

		// Lookups must return the instances created above, not new ones.
		Debug.assert_((FSDirectory) child.lookupDataDirectory("grandchild")
				 == grandchild,
				"child's child is not grandchild");
        	Debug.assert_((FSDirectory) thingy.lookupDataDirectory("child") == child,
		 		"fsd's child is not child");

		// Every level, including the root itself, is expected to report thingy as its root
		// directory.
		Debug.assert_((FSDirectory) grandchild.getRootDataDirectory() == thingy,
				"grandparent's root is not fsd");
		Debug.assert_((FSDirectory) child.getRootDataDirectory() == thingy,
				"parent's root is not fsd");
		Debug.assert_((FSDirectory) thingy.getRootDataDirectory() == thingy,
				"fsd's root is not fsd");

		byte[] data = { 'd','a','t','a','\r','\n' };
		// data2 is data written twice, which is the content "d2" is expected to have after the
		// append below.
		byte[] data2 = { 'd','a','t','a','\r','\n','d','a','t','a','\r','\n' };
		byte[] result;

		// A true flag on a new name creates the item, and on an existing name the test expects it
		// to append. So "d2" ends up as 6 + 6 = 12 bytes.
		child.copyInto("data",data,true);
		child.copyInto("d2",data);
		child.copyInto("d2",data,true);

		// For each level, listNames, listDataNames and listDataDirectoryNames are printed so that
		// all entries, data only and directories only can be compared.
		System.out.println("names in fsd");
		System.out.println(FSDirectory.stringArrayToString(
					thingy.listNames()));
		System.out.println("names in child");
		System.out.println(FSDirectory.stringArrayToString(
					child.listNames()));
		System.out.println("names in grandchild");
		System.out.println(FSDirectory.stringArrayToString(
					grandchild.listNames()));

        	System.out.println("datanames in fsd");
		System.out.println(FSDirectory.stringArrayToString(
					thingy.listDataNames()));
		System.out.println("datanames in child");
		System.out.println(FSDirectory.stringArrayToString(
					child.listDataNames()));
		System.out.println("datanames in grandchild");
		System.out.println(FSDirectory.stringArrayToString(
					grandchild.listDataNames()));

        	System.out.println("directory names in fsd");
		System.out.println(FSDirectory.stringArrayToString(
					thingy.listDataDirectoryNames()));
        	System.out.println("directory names in child");
		System.out.println(FSDirectory.stringArrayToString(
					child.listDataDirectoryNames()));
        	System.out.println("directory names in grandchild");
		System.out.println(FSDirectory.stringArrayToString(
					grandchild.listDataDirectoryNames()));

        	System.out.println("data in data");
		result = child.lookupData("data");
		System.out.println(new String(result));
		System.out.println("data in d2");
		byte[] result2 = child.lookupData("d2");
		// A length argument equal to the stored size must return exactly those 12 bytes, the same
		// as the lookup without a length.
		byte[] result3 = child.lookupData("d2",data2.length);
		System.out.println(new String(result2));
		System.out.println(new String(result3));
		// Any length or byte mismatch ends the run with exit status 1.
		if ((result2.length != data2.length)
				|| (result3.length != data2.length))
		{
			System.out.println("length of looked up data not equal to written data");
			System.exit(1);
		}

		for (int i=0; i<result2.length; i++)
			if ((result2[i] != data2[i]) || (result3[i] != data2[i]))
			{
				System.out.println("looked up data not equal to written data, i=" + i);
				System.exit(1);
			}
		// A zero length is accepted and is expected to print 0.
		System.out.println("length of zero lookup is: " +
					child.lookupData("d2",0).length);
		System.out.println("all data");
		// listData returns the contents of each data item in child, printed with "--" after each.
		byte[][] allData = child.listData();
		for (int i=0; i<allData.length; i++)
		{
			System.out.println(new String(allData[i]));
			System.out.println("--");
		}

		// newDataDirectories creates the chain a/b/c under child and returns the deepest
		// directory, c.
		DataDirectory deeplyNested = child.newDataDirectories(
						new String[] {"a","b","c"});
		System.out.println(deeplyNested.toString());
		((FSDirectory) thingy).trace();

		// Looking up the full path child/a/b/c from the root must yield that same object.
		Debug.assert_(thingy.lookupDataDirectories(new String[] {"child","a","b","c"})
				== deeplyNested,"progeny mismatch");

		DataDirectory[] children = child.listDataDirectories();
		for (int i=0; i<children.length; i++)
			System.out.println(children[i].toString());

		// c is removed through its parent b; then child is removed with true, which is expected to
		// take grandchild, a, b and both data items with it.
		deeplyNested.getParent().remove("c");
		thingy.remove("child",true);

		((FSDirectory) thingy).trace();

	}

	public static void readonly()
	{
	}

	/**
	 * Blocks until one byte can be read from standard input; an IOException is ignored, so the
	 * test simply carries on.
	 */
	private static void pause()
	{
		try
		{
			System.in.read();
		}
		catch (IOException e)
		{
		}
	}
}
