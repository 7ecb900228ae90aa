/*
 * Runs the ispace self-test mains in child JVMs, each in a new temporary folder. run answers their
 * operator prompts, and the test checks both the printed report and that the folder is empty
 * afterwards. A few tests work in this JVM instead: one builds a DirectoryImpl over an
 * FSDirectory, another captures System.out around the string mappers' mains and counts their error
 * messages.
 */
package UK.co.selvovia.ispace;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The older storage generation's commands, run as a user runs them, in an empty folder. */
public class IspaceCommandsTest
{
    /** Runs a main in a child JVM in dir; does what the operator is asked and presses Enter. */
    static String run(File dir, String cls, String arg) throws Exception
    {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), cls, arg);
        // Running in dir makes the mains create their files there, so dir.list() afterwards shows
        // exactly what a run left behind.
        Process p = pb.directory(dir).redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        OutputStream keys = p.getOutputStream();
        // Group 1 is a path relative to dir that the operator is asked to delete.
        Pattern ask = Pattern.compile("Now manually remove directory '([^']+)'");
        // Collects the whole output, which serves both as the return value and as the message of a
        // failed exit check.
        StringBuffer out = new StringBuffer();
        for (String line; (line = in.readLine()) != null; )
        {
            out.append(line).append('\n');
            Matcher m = ask.matcher(line);
            if (m.find())
                Files.walk(new File(dir, m.group(1)).toPath()).sorted(java.util.Comparator.reverseOrder())
                    .forEach(f -> f.toFile().delete());
            // find(0) resets the matcher and searches the same line again, so it is true on the
            // line that held the prompt.
            if (m.find(0) || line.contains("DANGER"))
            {
                // Enter goes only after the requested folder is gone, so the main continues once
                // its request has been carried out.
                keys.write("\n\n".getBytes());
                keys.flush();
            }
        }
        // Reached at end of stream; the child must then exit with 0.
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    static File emptyFolder() throws IOException
    {
        // A fresh folder per test keeps one run's leftovers out of another test's emptiness check.
        return Files.createTempDirectory("ispace").toFile();
    }

    @Test
    public void fsDirectoryTestNormalLeavesNothing() throws Exception
    {
        File dir = emptyFolder();
        String out = run(dir, "UK.co.selvovia.ispace.FSDirectoryTest", "normal");
        assertFalse(out, out.contains("BUG"));
        assertTrue(out, out.contains("directory names in child\n[grandchild]"));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void fsDirectoryTestErrorsReportsEachFailure() throws Exception
    {
        File dir = emptyFolder();
        String out = run(dir, "UK.co.selvovia.ispace.FSDirectoryTest", "errors");
        assertFalse(out, out.contains("BUG"));
        assertTrue(out, out.contains("copyInto(\"b\",...) threw UK.co.selvovia.ispace.ISException"));
        assertTrue(out, out.contains("lookupData(\"data, too much\") threw"));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void fsDirectoryTestReadonlyAndOtherArguments() throws Exception
    {
        File dir = emptyFolder();
        // readonly mode must print nothing at all, and any other argument prints only the usage
        // line.
        assertEquals("", run(dir, "UK.co.selvovia.ispace.FSDirectoryTest", "readonly"));
        assertEquals("Run with argument: normal, errors or readonly\n",
            run(dir, "UK.co.selvovia.ispace.FSDirectoryTest", "x"));
        assertEquals(0, dir.list().length);
    }

    /** what a run printed besides the copyright lines */
    static String uncopyrighted(String out)
    {
        // (?m) makes ^ match at each line start, so every whole line beginning with "* " is
        // dropped.
        return out.replaceAll("(?m)^\\* .*\n", "");
    }

    @Test
    public void directoryImplTestModes() throws Exception
    {
        File dir = emptyFolder();
        String out = run(dir, "UK.co.selvovia.ispace.DirectoryImplTest", "normal");
        assertFalse(out, out.contains("BUG"));
        assertTrue(out, out.contains("names in child\n[data,d2,grandchild]\n"));
        assertTrue(out, out.contains("data in data\ndata\ndata in d2\ndatadata\n"));
        assertEquals(0, dir.list().length);
        out = run(dir, "UK.co.selvovia.ispace.DirectoryImplTest", "errors");
        assertFalse(out, out.contains("BUG"));
        // Three pieces means the prompt appears twice, as long as other text follows the second
        // one, since split drops trailing empty strings.
        assertEquals(out, 3, out.split("Now manually remove directory '0072006f006f0074/0063'").length);
        assertTrue(out, out.contains("lookupCopy(\"nonexistant\") threw java.lang.IllegalArgumentException"));
        assertEquals(0, dir.list().length);
        assertEquals("", uncopyrighted(run(dir, "UK.co.selvovia.ispace.DirectoryImplTest", "readonly")));
    }

    @Test
    public void copyIntoAgainReplacesTheCopy() throws Exception
    {
        // Runs in this JVM over a new folder; a second copyInto under the same name must leave the
        // later value.
        Directory d = new DirectoryImpl(new FSDirectory(emptyFolder().getPath(), null, null, null, null,
            new HexStringMapper()), null, null, null);
        d.copyInto("x", "old");
        d.copyInto("x", "new");
        assertEquals("new", d.lookupCopy("x"));
    }

    @Test
    public void storeManagerImplTestModes() throws Exception
    {
        File dir = emptyFolder();
        String out = run(dir, "UK.co.selvovia.ispace.StoreManagerImplTest", "normal");
        assertFalse(out, out.contains("BUG"));
        // the order is the folder listing's: [store2,store] here
        assertTrue(out, out.matches("(?s).*\nStores: \\[\\]\nStores: \\[(store2,store|store,store2)\\]\nStore\\[0\\]: store2?\nStore\\[1\\]: store2?\nStores: \\[\\]\n"));
        assertEquals(0, dir.list().length);
        out = run(dir, "UK.co.selvovia.ispace.StoreManagerImplTest", "errors");
        assertFalse(out, out.contains("BUG"));
        // Passing null arguments must fail with NullPointerException, and the run goes on to
        // report the next case.
        assertTrue(out, out.contains("new StoreManagerImpl(null,null) threw java.lang.NullPointerException"));
        assertTrue(out, out.contains("remove(\"nonexistant\") threw java.lang.IllegalArgumentException"));
        assertTrue(out, out.endsWith("Stores: []\n"));
        assertEquals(0, dir.list().length);
        assertEquals("", uncopyrighted(run(dir, "UK.co.selvovia.ispace.StoreManagerImplTest", "readonly")));
    }

    @Test
    public void mapperMainsRoundTripAndReportBadNames() throws Exception
    {
        // The original stream is put back in finally, so later tests print normally even if a main
        // throws.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            HexStringMapper.main(new String[0]);
            UK.co.selvovia.ispace.util.file.HexStringMapper.main(new String[0]);
            NullStringMapper.main(new String[0]);
            UK.co.selvovia.ispace.util.file.NullStringMapper.main(new String[0]);
            ispace.main(new String[0]);
        }
        finally
        {
            System.setOut(old);
        }
        String out = buf.toString();
        // Each count is occurrences of the phrase across all five mains, given that text follows
        // the last one.
        assertEquals(out, 6, out.split("unmappable to a Java String").length - 1);
        assertEquals(out, 2, out.split("It contains char 'g' which is not a hex digit").length - 1);
        assertEquals(out, 2, out.split("It should have a multiple of 4 hex digits").length - 1);
    }
}
