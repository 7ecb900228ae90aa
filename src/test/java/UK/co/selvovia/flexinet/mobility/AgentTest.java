/*
 * Runs a trader, one or more places and a client, each in a child JVM, and checks the lines the
 * client prints. run() starts the trader and reads its address from its output, then passes that
 * address as -Dflexinet.trader to every later child. Each place runs main's "place" branch, and
 * run waits for its "ready" line before starting the next. The client runs main in "call" or
 * "move" mode, and run collects its whole output. Every child goes into the static started list so
 * that a finally block can destroy it; PlaceTest uses java, await and started too.
 */
package UK.co.selvovia.flexinet.mobility;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.core.naming.UnknownNameException;
import UK.co.selvovia.flexinet.mobility.layers.LocateLayer;
import UK.co.selvovia.flexinet.mobility.naming.MobileName;
import UK.co.selvovia.flexinet.mobility.naming.namer.MobileNamerImp;
import UK.co.selvovia.flexinet.mobility.place.PlaceImp;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;
import UK.co.selvovia.flexinet.udp.layers.UDPEndpoint;
import java.io.*;
import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * Agents in places, each place in its own JVM with a trader, driven from a
 * client JVM through MOWClient.getTrader().
 */
public class AgentTest
{
    /** The agent; its public fields move with it. */
    public static class EchoAgent extends MobileObject implements Echo
    {
        /**
         * Public so they travel with the agent; calls counts hello calls, so the number it prints
         * shows whether state survived a move or a copy.
         */
        public String name;
        public int calls;

        public Echo init(String name) { this.name = name; return this; }
        /**
         * calls is incremented before the string is built, so the first call on an agent named
         * "agent" at place A with s "hi" gives "agent hi #1 at A".
         */
        public String hello(String s) { return name + " " + s + " #" + (++calls) + " at " + getPlace().getProperty("Place.name"); }
        public void go(Place p) throws MoveFailedException { syncMove(p); }
        public String twice(Place p) throws MoveFailedException
        {
            // The first pendMove starts a move to p; the second, made right after, is expected to
            // throw MoveOrCopyInProgress, and the move test asserts "in progress".
            pendMove(p);
            try { pendMove(p); return "second move started"; } catch (MoveOrCopyInProgress e) { return "in progress"; }
        }
        public Echo copyTo(Place p) throws MoveFailedException { return (Echo) copy(p).iface; }
        /**
         * Appends a prime to name and returns this tagged as Echo; the move test expects the
         * copy's hello to begin "agent'" while the original keeps "agent".
         */
        public Tagged copied() { name = name + "'"; return new Tagged(this, Echo.class); }
    }

    /**
     * Shared with PlaceTest; whoever starts children must destroy them and clear the list in a
     * finally block.
     */
    static List<Process> started = new ArrayList<>();

    /** starts a child JVM; gives its output */
    static BufferedReader java(String... args) throws IOException
    {
        // Each child uses this JVM's java binary and class path and gets MOW.AWTenabled=false;
        // stderr is merged into the returned reader.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "-DMOW.AWTenabled=false"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        started.add(p);
        return new BufferedReader(new InputStreamReader(p.getInputStream()));
    }

    /** reads in up to the line starting with prefix; gives the rest of that line */
    static String await(BufferedReader in, String prefix) throws IOException
    {
        // Blocks until a matching line arrives; if the child's output ends first, the test fails.
        for (String l; (l = in.readLine()) != null; )
            if (l.startsWith(prefix)) return l.substring(prefix.length());
        fail("no " + prefix);
        return null;
    }

    /** trader, the places (the first with the agent), then the client; gives what it printed */
    static String run(String clientMode, String... places) throws Exception
    {
        try
        {
            // The trader's printed address becomes a system property for every place and for the
            // client.
            String trader = "-Dflexinet.trader=" + await(java("UK.co.selvovia.flexinet.trivtrader.service.TrivTrader"), "flexinet.trader=");
            for (int i = 0; i < places.length; i++)
                await(java(trader, AgentTest.class.getName(), "place", places[i], i == 0 ? "agent" : ""), "ready");
            BufferedReader client = java(trader, AgentTest.class.getName(), clientMode);
            StringBuilder out = new StringBuilder();
            // Reads to end of stream, which comes when the client calls System.exit.
            for (String l; (l = client.readLine()) != null; ) out.append(l).append('\n');
            return out.toString();
        }
        finally
        {
            // Also stops the places, which would otherwise sleep for two minutes.
            for (Process p : started) p.destroy();
            started.clear();
        }
    }

    @Test
    public void agentCreatedInAPlaceIsCalledFromAnotherJvm() throws Exception
    {
        String out = run("call", "A");
        assertTrue(out, out.contains("agent hi #1 at A\n"));
    }

    @Test
    public void agentMovesAndCopiesBetweenPlacesInTwoJvms() throws Exception
    {
        // Counts trace one agent: #1 at A, #2 at B after go, then the copy made at A carries
        // calls=2 and prints #3, the original at B prints #3 too, and the completed pendMove from
        // twice brings it home for #4 at A.
        String out = run("move", "A", "B");
        assertTrue(out, out.contains("agent before #1 at A\n"));
        assertTrue(out, out.contains("go: ") && out.contains("ThreadDeath"));
        assertTrue(out, out.contains("agent after #2 at B\n"));
        assertTrue(out, out.contains("agent' copy #3 at A\n"));
        assertTrue(out, out.contains("agent original #3 at B\n"));
        assertTrue(out, out.contains("twice: in progress\n"));
        assertTrue(out, out.contains("agent back #4 at A\n"));
    }

    /** A cluster of a place in this JVM, kept where the test can reach it. */
    public static class Held extends Cluster { static Held last; public void init() { last = this; } }

    @Test
    public void lockedClusterIsDestroyed() throws Exception
    {
        // Places built in this JVM see AWT disabled; the property is cleared afterwards so other
        // tests are unaffected.
        System.setProperty("MOW.AWTenabled", "false");
        try { new PlaceImp("d").newCluster(Held.class, new Object[0]); }
        finally { System.clearProperty("MOW.AWTenabled"); }
        // Held.last was set by init when newCluster built the cluster; after lock and destroy,
        // startCall must refuse.
        Held.last.lock();
        Held.last.destroy();
        assertFalse(Held.last.startCall());
    }

    /** A call whose mobile name the namer cannot resolve again fails as an unknown name. */
    @Test
    public void callToAMobileNameTheNamerCannotResolveIsAnUnknownName() throws Exception
    {
        LocateLayer locate = new LocateLayer();
        // A namer that always throws, so any resolution by the layer fails.
        locate.init(d -> { throw new UnknownNameException(); });
        CallData call = new CallData();
        call.address = new MobileName(new MobileNamerImp(), new UDPEndpoint(InetAddress.getLoopbackAddress(), 4000), 1);
        try { locate.calldown(call); fail(); } catch (UnknownNameException e) { }
    }

    public static void main(String[] a) throws Exception
    {
        // "place": builds a PlaceImp named a[1], registers it in its own trader under that name
        // and, if a[2] is not empty, creates an EchoAgent with a[2] as its name and registers its
        // interface under a[2].
        if (a[0].equals("place"))
        {
            PlaceImp place = new PlaceImp(a[1]);
            FNetTrader t = (FNetTrader) place.getProperty("MOW.trader");
            t.put(a[1], place, Place.class);
            if (a[2].length() > 0)
                t.put(a[2], place.newCluster(EchoAgent.class, new Object[] { a[2] }).iface, Echo.class);
            System.out.println("ready");
            Thread.sleep(120000);
        }
        FNetTrader t = MOWClient.getTrader();
        Echo e = (Echo) t.get("agent");
        if (a[0].equals("call"))
            System.out.println(e.hello("hi"));
        else
        {
            System.out.println(e.hello("before"));
            // Any Throwable from go is printed, not rethrown; the move test expects its text to
            // contain ThreadDeath.
            try { e.go((Place) t.get("B")); } catch (Throwable x) { System.out.println("go: " + x); }
            System.out.println(e.hello("after"));
            Place home = (Place) t.get("A");
            System.out.println(e.copyTo(home).hello("copy"));
            System.out.println(e.hello("original"));
            System.out.println("twice: " + e.twice(home));
            System.out.println(e.hello("back"));
        }
        // Ends the client so run's read loop sees end of stream.
        System.exit(0);
    }
}
