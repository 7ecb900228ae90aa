package UK.co.selvovia.flexinet.test;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.basecomms.binders.cache.Cache;
import UK.co.selvovia.flexinet.rex.binders.green.GreenTest;
import UK.co.selvovia.flexinet.rex.binders.green.UniformGreen;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;
import UK.co.selvovia.flexinet.trivtrader.binders.FakeResolver;
import UK.co.selvovia.flexinet.trivtrader.layers.TrRefDeSerializerPool;
import UK.co.selvovia.flexinet.trivtrader.service.Trader;
import UK.co.selvovia.flexinet.trivtrader.service.TrivTrader;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;
import java.io.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The trader service in one JVM, a client of it in another. */
public class TraderTest
{
    static String run(String traderMain) throws Exception
    {
        String java = System.getProperty("java.home") + "/bin/java", cp = System.getProperty("java.class.path");
        Process trader = new ProcessBuilder(java, "-cp", cp, traderMain).redirectErrorStream(true).start();
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(trader.getInputStream()));
            String name = null;
            for (String l; name == null && (l = in.readLine()) != null; )
                if (l.startsWith("flexinet.trader=")) name = l.substring(16);
            assertNotNull(name);
            Process client = new ProcessBuilder(java, "-cp", cp, "-Dflexinet.trader=" + name,
                TraderTest.class.getName()).redirectErrorStream(true).start();
            assertTrue(client.waitFor(60, TimeUnit.SECONDS));
            return new String(client.getInputStream().readAllBytes());
        }
        finally
        {
            trader.destroy();
        }
    }

    static void check(String out)
    {
        assertTrue(out, out.contains("got add=7\n"));
        assertTrue(out, out.contains("after delete=null\n"));
        assertTrue(out, out.contains("unknown=null\n"));
    }

    @Test
    public void trivTraderKeepsRemoteReferences() throws Exception
    {
        check(run("UK.co.selvovia.flexinet.trivtrader.service.TrivTrader"));
    }

    @Test
    public void fNetTraderImplStartsTheSameTrader() throws Exception
    {
        check(run("DE.zenlara.followme.tempStuff.FNetTraderImpl"));
    }

    /**
     * Clients that call once and go: each acks its reply, so the trader gets the buffer it kept
     * for resending back at once, and one buffer serves them all. Unacked, it is kept until a
     * resend (60 s) is acked, or 5 minutes when the client is gone, and the next client waits.
     */
    @Test(timeout = 20000)
    public void replyBufferComesBackFromClientsThatAreGone() throws Exception
    {
        // As TrivTrader.main builds it, with an output pool of 1 buffer in place of 15.
        Cache cache = new Cache();
        FakeResolver f = new FakeResolver(cache);
        FlexiProps p = new FlexiProps();
        p.setProperty("serial.serializerpool.generator", cache);
        p.setProperty("serial.deserializerpool", new TrRefDeSerializerPool(f, new RecyclePoolManager(2)));
        p.setProperty("buffer.outputpool.manager", new RecyclePoolManager(1));
        UniformGreen green = (UniformGreen) UniformGreen.uniformCreate(p);
        cache.init(green, f);
        String name = cache.stringifyName(cache.generateName(new TrivTrader(), Trader.class));
        for (int i = 0; i < 2; i++)
            assertNull(new FNetTrader(name, GreenTest.init()).get("nothing"));
    }

    public static void main(String[] a) throws Exception
    {
        FNetTrader t = FNetTest.getTrader();
        t.put("calc", new RemoteCallTest.CalcImpl(), Calc.class);
        System.out.println("got add=" + ((Calc) t.get("calc")).add(3, 4));
        t.delete("calc");
        System.out.println("after delete=" + t.get("calc"));
        System.out.println("unknown=" + t.get("nothing"));
        System.exit(0);
    }
}
