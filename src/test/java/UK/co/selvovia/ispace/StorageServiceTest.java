/*
 * Starts the storage service in a temporary folder and has a client JVM store and remove objects.
 * It then stops the service and starts it again with the bootstrap, cluster name and interface id
 * that the first run printed, and a second client reads back what is left. service reads the
 * child's output only up to "Suspending...", and after picks the values out of that text. The
 * client phases must run in order, because check expects what fill left behind.
 */
package UK.co.selvovia.ispace;

import static org.junit.Assert.*;

import DE.zenlara.followme.pilotapplication.utilities.FMInformationSpace;
import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * The storage service (StoreFactoryImpl) in an empty folder, and client JVMs using
 * FMInformationSpace over MOWClient's binders, as followme's programs do. The service runs on
 * BlueGreen comms, whose printed name such a client can resolve.
 */
public class StorageServiceTest
{
    /**
     * Selects BlueGreen comms for the service, whose printed name a MOWClient client can resolve.
     */
    static final String COMMS = "-Dflexinet.capsulecommsinit=UK.co.selvovia.flexinet.cluster.comms.BlueGreen";

    /** Starts the service in dir and presses Enter at DANGER; out gets what it prints up to "Suspending...". */
    static Process service(File dir, StringBuffer out, String... opts) throws IOException
    {
        String[] cmd = { System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path") };
        // opts go before the main class, so the child takes them as JVM options.
        cmd = java.util.stream.Stream.of(cmd, opts, new String[] { "UK.co.selvovia.ispace.service.StoreFactoryImpl" })
            .flatMap(Arrays::stream).toArray(String[]::new);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // A single Enter is written before any output is read, so the answer to the DANGER prompt
        // is already waiting in the pipe.
        p.getOutputStream().write('\n');
        p.getOutputStream().flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // Stops at "Suspending..." or at end of stream; later output is left unread while the
        // service keeps running.
        for (String l; (l = in.readLine()) != null && !l.equals("Suspending..."); )
            out.append(l).append('\n');
        return p;
    }

    /** Runs this class's main as a client of the service named name. */
    static String client(String name, String phase) throws Exception
    {
        // MOWClient's binders plus the service name in ispace.storefactory are what
        // FMInformationSpace needs in the client.
        Process c = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "-Dflexinet.binderinit=UK.co.selvovia.flexinet.mobility.MOWClient",
            "-Dispace.storefactory=" + name, StorageServiceTest.class.getName(), phase).redirectErrorStream(true).start();
        assertTrue(c.waitFor(60, TimeUnit.SECONDS));
        String out = new String(c.getInputStream().readAllBytes());
        assertEquals(out, 0, c.exitValue());
        return out;
    }

    /** the rest of the line starting with head, or the next line if there is no rest */
    static String after(String out, String head)
    {
        // For example, head "bootstrap = " on the line "bootstrap = abc" gives "abc". When the
        // head ends its line, rest is empty and the whole next line is returned instead.
        int i = out.indexOf(head) + head.length();
        String rest = out.substring(i, out.indexOf('\n', i));
        return rest.length() > 0 ? rest : out.substring(i + 1, out.indexOf('\n', i + 1));
    }

    @Test
    public void storedObjectsOutliveARestartOfTheService() throws Exception
    {
        File dir = Files.createTempDirectory("ispace").toFile();
        StringBuffer first = new StringBuffer();
        Process p = service(dir, first, COMMS);
        String out = first.toString();
        // The first run prints the service name on the line after this head.
        String name = after(out, "ispace.storefactory =\n");
        try
        {
            out = client(name, "fill");
            assertTrue(out, out.contains("got alpha [beta, gamma]\nfiles [query1, query2]\nfiles [query2]\nroot docs\n"));
        }
        finally
        {
            p.destroy();
            // Waiting for the process to end comes before the folder is inspected.
            p.waitFor();
        }
        assertTrue(new File(dir, "space.msf").isFile() && new File(dir, "space.mst").isFile());
        // Only query2 is left on disk, because fill removed query1.
        assertEquals("[query2]", Arrays.toString(new File(dir, "space/docs").list()));

        StringBuffer second = new StringBuffer();
        // Passing the first run's printed values to the second run.
        p = service(dir, second, COMMS, "-Dispace.storefactory.bootstrap=" + after(first.toString(), "bootstrap = "),
            "-Dispace.storefactory.clustername=" + after(first.toString(), "clustername =\n"),
            "-Dispace.storefactory.ifaceid=" + after(first.toString(), "ifaceid = "));
        try
        {
            // The restarted service must not announce a new name, so the client can keep using the
            // old one.
            assertFalse(second.toString(), second.toString().contains("ispace.storefactory ="));
            out = client(name, "check");
            assertTrue(out, out.contains("files [query2]\nroot docs\ngot [beta, gamma]\n"));
            // A missing name is reported in the client's output, and get then gives null, as the
            // next check shows.
            assertTrue(out, out.contains("Object never not found java.lang.IllegalArgumentException"));
            assertTrue(out, out.contains("never null\n"));
        }
        finally
        {
            p.destroy();
        }
    }

    public static void main(String[] a) throws Exception
    {
        FMInformationSpace space = new FMInformationSpace("space");
        // Both phases ask for the docs directory before any other call.
        space.getDirectory("docs");
        if (a[0].equals("fill"))
        {
            space.put("query1", "alpha");
            space.put("query2", new String[] { "beta", "gamma" });
            System.out.println("got " + space.get("query1") + " " + Arrays.toString((String[]) space.get("query2")));
            String[] files = space.files("query");
            // Sorting makes the printed list independent of the order files returns.
            Arrays.sort(files);
            System.out.println("files " + Arrays.toString(files));
            space.remove("query1");
        }
        System.out.println("files " + Arrays.toString(space.files("")));
        // trim removes surrounding whitespace so the line matches "root docs" exactly.
        System.out.println("root " + space.rootDir().trim());
        if (a[0].equals("check"))
        {
            System.out.println("got " + Arrays.toString((String[]) space.get("query2")));
            System.out.println("never " + space.get("never"));
        }
        System.exit(0);
    }
}
