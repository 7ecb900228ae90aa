/*
 * Runs the three repository-id tools' main methods, each with a real class name and a name that is
 * no class, and compares what they print. IDLmappingHelper and IDLmapperBasic map String to its
 * own IDL id, while IDLmapperObjByValue maps it to WStringValue's. Each then prints the class it
 * maps back to and reports the ClassNotFoundException instead of throwing it. Two nested classes
 * with underscores in their names must survive a round trip through classToRepositoryId and
 * classFromRepositoryId.
 */
package UK.co.selvovia.flexinet.giop;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.giop.serialize.IDLmapperBasic;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapperObjByValue;
import UK.co.selvovia.flexinet.giop.serialize.IDLmappingHelper;
import java.io.*;
import org.junit.Test;

/** The repository-id round-trip tools, each run with a class name and a name that is no class. */
public class IDLmappingToolsTest
{
    interface Main { void run(String[] a) throws Exception; }

    static String run(Main m) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        // Both names go in one call, so a tool must report the missing class and return normally;
        // System.out is restored even if it throws.
        try { m.run(new String[] { "java.lang.String", "no.such.Klass" }); }
        finally { System.setOut(out); }
        return b.toString();
    }

    @Test
    public void eachToolMapsAClassBackAndReportsANonClass() throws Exception
    {
        String end = "class java.lang.String\nCaught exception: java.lang.ClassNotFoundException: no.such.Klass\n";
        assertEquals("IDL:java/lang/String:1.0\n" + end, run(IDLmappingHelper::main));
        assertEquals("IDL:java/lang/String:1.0\n" + end, run(IDLmapperBasic::main));
        assertEquals("IDL:omg.org/CORBA/WStringValue:1.0\n" + end, run(IDLmapperObjByValue::main));
    }

    static class _Inner {}

    @Test
    public void nestedClassWithLeadingUnderscoreMapsBack() throws Exception
    {
        // A nested class whose name starts with an underscore must map back to itself.
        assertEquals(_Inner.class, IDLmappingHelper.classFromRepositoryId(IDLmappingHelper.classToRepositoryId(_Inner.class)));
    }

    static class Version_2 {}

    /** An underscore followed only by digits is part of the name, not a list of upper-case positions. */
    @Test
    public void nestedClassWithUnderscoreAndDigitsMapsBack() throws Exception
    {
        // The name's underscore is followed only by digits, and the class must still map back to
        // itself.
        assertEquals(Version_2.class, IDLmappingHelper.classFromRepositoryId(IDLmappingHelper.classToRepositoryId(Version_2.class)));
    }
}
