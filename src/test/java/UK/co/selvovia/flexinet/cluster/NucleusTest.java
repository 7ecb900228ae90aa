/*
 * Runs the cluster framework across two JVMs that both run this class's main. With no argument,
 * main creates a cluster and a CalcObject in it, prints a local sum and the object's name, and
 * then sleeps. The test reads output until name=, then starts a second JVM with that name, which
 * resolves the name through the binder top and calls add remotely. check then looks for the
 * bootstrap address, the splash state and both sums in the combined output. This runs once with
 * the default capsule comms and once with BlueGreen; a further test checks BiCache's exports after
 * names are dropped.
 */
package UK.co.selvovia.flexinet.cluster;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.basecomms.binders.bicache.BiCache;
import UK.co.selvovia.flexinet.cluster.manager.CapsuleManagerImp;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.rex.binders.green.GreenTest;
import UK.co.selvovia.flexinet.stub.FlexiStub;
import UK.co.selvovia.flexinet.test.Calc;
import UK.co.selvovia.flexinet.test.RemoteCallTest;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * The cluster framework: a capsule made by Nucleus in one JVM creates a
 * cluster and an object in it; another JVM calls the object.
 */
public class NucleusTest
{
    /** The capsule wrapped by Nucleus. */
    static class Capsule extends CapsuleManagerImp
    {
        /**
         * Exposes the capsule's binder top so that main can turn names into strings and resolve
         * them.
         */
        Binder top() { return clusterComms.getBinderTop(); }
    }

    /** The object created in the cluster. */
    public static class CalcObject extends RemoteCallTest.CalcImpl
    {
        /**
         * Receives the "calc" argument that createObject passes and returns this object as its
         * Calc.
         */
        public Calc init(String s) { return this; }
    }

    static Process java(String comms, String... args) throws IOException
    {
        // The child JVM uses this JVM's Java and class path; MOW.AWTenabled follows whether a
        // display exists, which check then compares with the printed splash line.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "-DMOW.AWTenabled=" + !GraphicsEnvironment.isHeadless()));
        // Without comms no capsule comms class is set, so Nucleus uses its default.
        if (comms != null) cmd.add("-Dflexinet.capsulecommsinit=UK.co.selvovia.flexinet.cluster.comms." + comms);
        cmd.add(NucleusTest.class.getName());
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /** the server's and then the client's output */
    static String run(String comms) throws Exception
    {
        Process server = java(comms);
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
            StringBuilder out = new StringBuilder();
            String name = null;
            // Collects every server line up to and including the one that starts with name=, then
            // stops reading; a server that ends without such a line fails the assertNotNull, with
            // its output as the message.
            for (String l; name == null && (l = in.readLine()) != null; out.append(l).append('\n'))
                if (l.startsWith("name=")) name = l.substring(5);
            assertNotNull(out.toString(), name);
            Process client = java(comms, name);
            // The client must end within a minute; its output is read only after that.
            assertTrue(client.waitFor(60, TimeUnit.SECONDS));
            // The server's lines up to name= come first, then all of the client's output.
            return out + new String(client.getInputStream().readAllBytes());
        }
        finally
        {
            // Ends the server, which would otherwise go on sleeping while the next test runs.
            server.destroy();
        }
    }

    static void check(String out)
    {
        // The bootstrap line must hold a dotted four-number address and a port in parentheses.
        assertTrue(out, out.matches("(?s).*bootstrap=\\(\\d+\\.\\d+\\.\\d+\\.\\d+:\\d+\\)\n.*"));
        assertTrue(out, out.contains("splash=" + !GraphicsEnvironment.isHeadless() + "\n"));
        assertTrue(out, out.contains("local add=3\n"));
        assertTrue(out, out.contains("remote add=7\n"));
    }

    @Test
    public void justMagentaCapsuleServesAnObjectToAnotherJvm() throws Exception
    {
        check(run(null));
    }

    @Test
    public void blueGreenCapsuleServesAnObjectToAnotherJvm() throws Exception
    {
        check(run("BlueGreen"));
    }

    /** What a cluster hands on when it moves: a dropped name is not among its exports. */
    @Test
    public void droppedNameIsNotExported()
    {
        BiCache cache = new BiCache();
        // Two names for the same object under different interfaces; dropping the Runnable name
        // must leave only the Calc export, and dropping that one leaves none.
        cache.init(GreenTest.init());
        Object o = new CalcObject();
        cache.generateName(o, Calc.class);
        cache.generateName(o, Runnable.class);
        cache.dropNames(o, Runnable.class);
        assertEquals(1, cache.getExports().length);
        cache.dropNames(o, Calc.class);
        assertEquals(0, cache.getExports().length);
    }

    public static void main(String[] a) throws Exception
    {
        Nucleus.init();
        System.out.println("bootstrap=" + Nucleus.getBootstrap());
        boolean splash = false;
        for (Frame f : Frame.getFrames())
            splash |= f.getTitle().equals("MOW") && f.isShowing();
        System.out.println("splash=" + splash);
        Capsule capsule = new Capsule();
        Nucleus.wrapCapsule(capsule);
        Binder top = capsule.top();
        // With no argument this JVM is the server; otherwise a[0] is the name printed by the
        // server.
        if (a.length == 0)
        {
            Calc c = (Calc) capsule.createCluster().createObject(CalcObject.class, new Object[] { "calc" }).iface;
            System.out.println("local add=" + c.add(1, 2));
            System.out.println("name=" + top.stringifyName(((FlexiStub) c).getName()));
            // Keeps the object reachable for the client; run destroys this JVM well before the
            // minute is over.
            Thread.sleep(60000);
        }
        // Resolves the parsed name as a Calc, so add(3, 4) runs in the server's cluster and must
        // print 7.
        System.out.println("remote add=" + ((Calc) top.resolveName(top.parseName(a[0]), Calc.class)).add(3, 4));
        // Ends the JVM at once, whatever other threads are still running.
        System.exit(0);
    }
}
