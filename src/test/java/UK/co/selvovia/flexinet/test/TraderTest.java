package UK.co.selvovia.flexinet.test;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.trivtrader.FNetTrader;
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
