/*
 * Drives remote calls between two child JVMs. callsOver starts main as a server, which exports a
 * CalcImpl through FNetTest and prints its name. It reads that name from the server's output and
 * starts main again as a client, which resolves the name and prints one line per call. check then
 * matches the client's text, so main's print formats and check's patterns must change together.
 * The binder class reaches each child as the flexinet.binderinit property, and the server is
 * destroyed in a finally block whatever the client does.
 */
package UK.co.selvovia.flexinet.test;

import static org.junit.Assert.*;

import java.io.*;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * Remote calls across two JVMs, as a user makes them with FNetTest: the server
 * prints the name of an exported Calc, the client resolves it and calls.
 */
public class RemoteCallTest
{
    /** A value sent by copy. */
    public static class Point
    {
        public int x;
        public String label;
        /**
         * next lets echo carry a two-level graph; the client prints the inner Point's own next,
         * which must come back as null.
         */
        public Point next;
    }

    /** The exported object. */
    public static class CalcImpl implements Calc
    {
        public int add(int a, int b) { return a + b; }
        public String[] split(String s) { return s.split(","); }
        public double half(long v) { return v / 2.0; }
        public Object echo(Object o) { return o; }
        /**
         * why is set before the throw, so the client gets the declared checked exception with its
         * field filled in.
         */
        public void refuse(String why) throws Refused { Refused r = new Refused(); r.why = why; throw r; }
        /**
         * An undeclared runtime exception; check expects the client to see it as a FlexiException,
         * not as IllegalStateException.
         */
        public void crash() { throw new IllegalStateException("crash"); }
        public void nothing() { }
    }

    /** Starts this class's main in a child JVM with the JVM options <i>opts</i>. */
    public static Process java(String binder, String[] opts, String... args) throws IOException
    {
        // The child reuses this JVM's java binary and class path, so it sees the same test and
        // library classes.
        String[] cmd = { System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Dflexinet.binderinit=" + binder };
        // Order is java, class path, binder property, opts, class name, args, so opts come before
        // the class name and the child takes them as JVM options.
        cmd = java.util.stream.Stream.of(cmd, opts, new String[] { RemoteCallTest.class.getName() }, args)
            .flatMap(Arrays::stream).toArray(String[]::new);
        // Merging stderr into stdout lets stack traces printed by the child reach the same reader
        // that callsOver scans.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /** Starts a server JVM and a client JVM, both with the JVM options <i>opts</i>; gives what the client printed. */
    public static String callsOver(String binder, String... opts) throws Exception
    {
        Process server = java(binder, opts, "server");
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String name = null;
            // Stops at the first "name=" line; if the server ends first, name stays null and
            // assertNotNull fails.
            for (String l; name == null && (l = in.readLine()) != null; )
                if (l.startsWith("name=")) name = l.substring(5);
            assertNotNull(name);
            Process client = java(binder, opts, "client", name);
            // Fails the test if the client is still running after 60 seconds.
            assertTrue(client.waitFor(60, TimeUnit.SECONDS));
            return new String(client.getInputStream().readAllBytes());
        }
        finally
        {
            // Without this the server would stay alive through its 120 second sleep.
            server.destroy();
        }
    }

    public static void check(String out)
    {
        assertTrue(out, out.contains("add=5\n"));
        assertTrue(out, out.contains("split=[a, b, c]\n"));
        assertTrue(out, out.contains("half=10.5\n"));
        assertTrue(out, out.contains("echo=3 p q null\n"));
        assertTrue(out, out.contains("void returned\n"));
        assertTrue(out, out.contains("refused=UK.co.selvovia.flexinet.test.Refused\n"));
        // No trailing newline here, since the exception's text may go on after the class name.
        assertTrue(out, out.contains("crash=UK.co.selvovia.flexinet.core.FlexiException"));
        // matches with (?s) lets the unknown= line hold other text before the exception class.
        assertTrue(out, out.matches("(?s).*unknown=[^\n]*UK.co.selvovia.flexinet.core.naming.UnknownNameException.*"));
    }

    @Test
    public void callsOverGreen() throws Exception
    {
        check(callsOver("UK.co.selvovia.flexinet.rex.binders.green.GreenTest"));
    }

    @Test
    public void callsOverYellow() throws Exception
    {
        check(callsOver("UK.co.selvovia.flexinet.rex.binders.yellow.YellowTest"));
    }

    @Test
    public void callToAStoppedServerFails() throws Exception
    {
        int port;
        // Binding port 0 gets a free port from the system; closing the socket at once leaves that
        // port with no listener.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        // The name is written by hand in the "(host:port)(key)" form the client resolves, with key
        // 0.
        Process client = java("UK.co.selvovia.flexinet.rex.binders.yellow.YellowTest", new String[0], "client",
            "(127.0.0.1:" + port + ")(0)");
        assertTrue(client.waitFor(60, TimeUnit.SECONDS));
        String out = new String(client.getInputStream().readAllBytes());
        assertTrue(out, out.contains("BadCallException: Failed to contact server"));
    }

    public static void main(String[] a) throws Exception
    {
        if (a[0].equals("server"))
        {
            // callsOver waits for exactly this line.
            System.out.println("name=" + FNetTest.name(new CalcImpl(), Calc.class));
            // The sleep keeps the exported object served until the test destroys this process.
            Thread.sleep(120000);
            return;
        }
        Calc c = (Calc) FNetTest.resolve(a[1], Calc.class);
        if (a[0].equals("many"))
        {
            int sum = 0;
            // Each add takes the previous reply, so the 20 calls run in order and "sum=20" shows
            // none was lost or repeated.
            for (int i = 0; i < 20; i++) sum = c.add(sum, 1);
            System.out.println("sum=" + sum);
            System.exit(0);
        }
        System.out.println("add=" + c.add(2, 3));
        System.out.println("split=" + Arrays.toString(c.split("a,b,c")));
        // half(21) gives 10.5, so the long argument and the fractional double both cross intact.
        System.out.println("half=" + c.half(21));
        Point p = new Point();
        p.x = 3;
        p.label = "p";
        p.next = new Point();
        p.next.label = "q";
        try
        {
            // The cast holds because Point is sent by copy and comes back as a Point.
            Point e = (Point) c.echo(p);
            System.out.println("echo=" + e.x + " " + e.label + " " + e.next.label + " " + e.next.next);
        }
        catch (RuntimeException r) { System.out.println("echo=" + r); }
        c.nothing();
        System.out.println("void returned");
        try { c.refuse("no"); } catch (Refused r) { System.out.println("refused=" + r.getClass().getName()); }
        try { c.crash(); } catch (RuntimeException r) { System.out.println("crash=" + r); }
        // The key is the last "(n)"; an IOR's text has none, so it is not tried.
        String unknown = a[1].replaceFirst("\\(\\d+\\)(\\)*)$", "(99)$1");
        if (!unknown.equals(a[1]))
        {
            try { ((Calc) FNetTest.resolve(unknown, Calc.class)).add(1, 1); }
            catch (RuntimeException r) { System.out.println("unknown=" + r); }
        }
        System.exit(0);
    }
}
