/*
 * Runs the whole application as separate JVMs, in the README's order, once for all tests. The
 * trader starts first and prints the flexinet.trader setting, which is passed to UserAccessStart,
 * AgentFactory and every client. Each process's output is copied into a StringBuffer by a daemon
 * thread and polled by await. The tests then run RanClient and OrclClient over http, mail and fax,
 * and check the printed page, the last mail SmtpStandIn received, or the fax.html file the fax
 * device writes. Each client is run to its end before anything is checked.
 */
import static org.junit.Assert.*;

import DE.zenlara.followme.useraccess.SmtpStandIn;
import DE.zenlara.followme.useraccess.UserAccessStartTest;
import java.awt.GraphicsEnvironment;
import java.io.*;
import java.nio.file.Files;
import org.junit.*;

/**
 * The application in the start order of the README: the trader, UserAccessStart (fax, mail and http
 * gateways), AgentFactory (the Orcl and Ran agents, under the display), then RanClient and
 * OrclClient, each in its own JVM, with the SMTP and quote stand-ins.
 */
public class OrclRanTest
{
    /**
     * Alpha's row as every HTML rendering of the Ran table must show it, matching the data written
     * to daten/alles.
     */
    static final String TABLE = "<TR><TD align=\"right\">1</TD><TD><INPUT type=\"submit\" name=\"Verein0\" value=\"Alpha\"></TD>"
        + "<TD align=\"right\">1</TD><TD align=\"right\">3</TD><TD align=\"right\">3:1</TD>";
    /**
     * The ORCL row expected in the http and fax output, built from the second line of quotes.csv.
     */
    static final String QUOTE = "<TR> <TD><I> &quot;ORCL&quot; </I></TD> <TD><B> 27.12 </B></TD></TR>";

    /**
     * ua is the working folder of the trader, UserAccessStart and the clients, and holds the
     * properties file and fax.html; agent is AgentFactory's folder, with daten, photo.jpg and
     * quotes.csv.
     */
    static File ua, agent;
    static SmtpStandIn smtp;
    static QuoteStandIn quotes;
    /**
     * The trader, UserAccessStart and AgentFactory, in that order; a slot stays null if start
     * stopped before it, which stop allows for.
     */
    static Process[] servers = new Process[3];
    /**
     * The still-growing output of UserAccessStart; fax notes its length before a run, so that
     * await only matches text printed afterwards.
     */
    static StringBuffer uaOut;
    /**
     * The -Dflexinet.trader option cut from the trader's first line.
     */
    static String trader;
    /**
     * The photo's bytes are i*7 cut to a byte, so the 600 bytes are not one repeated value and a
     * shifted copy would not match.
     */
    static byte[] photo = new byte[600];

    /** Copies what p prints into the buffer given back. */
    static StringBuffer drain(Process p)
    {
        StringBuffer b = new StringBuffer();
        // Appends one char at a time so await can see a line before it ends; StringBuffer is
        // synchronized, so the test thread may search it while this thread appends. A read error
        // simply ends the copy.
        Thread t = new Thread(() -> {
            try (Reader in = new InputStreamReader(p.getInputStream(), "UTF-8")) {
                for (int c; (c = in.read()) != -1; ) b.append((char) c);
            } catch (IOException e) { }
        });
        // A daemon thread, so a process that never closes its output cannot keep the test JVM
        // alive.
        t.setDaemon(true);
        t.start();
        return b;
    }

    /** Waits up to a minute for s in b, after from. */
    static void await(StringBuffer b, String s, int from) throws InterruptedException
    {
        // 600 polls of 100 ms make the minute; starting the search at from keeps text from earlier
        // steps from matching.
        for (int i = 0; i < 600 && b.indexOf(s, from) < 0; i++) Thread.sleep(100);
        assertTrue(s + " missing in:\n" + b, b.indexOf(s, from) >= 0);
    }

    @BeforeClass
    public static void start() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless()); // the Ran agent is a Frame
        ua = Files.createTempDirectory("ua").toFile();
        agent = Files.createTempDirectory("agent").toFile();
        Files.write(new File(ua, "properties").toPath(), UserAccessStartTest.PROPERTIES.getBytes());
        new File(agent, "daten").mkdir();
        Files.write(new File(agent, "daten/alles").toPath(), ("2\nAlpha\n1\n3\n1\n1\n1\n0\n0\n0\n0\n0\n0\n0\n0\n0\n0\n"
            + "Beta\n2\n0\n0\n0\n0\n0\n0\n1\n3\n1\n0\n0\n1\n0\n0\n").getBytes());
        for (int i = 0; i < photo.length; i++) photo[i] = (byte) (i * 7);
        Files.write(new File(agent, "photo.jpg").toPath(), photo);
        smtp = new SmtpStandIn();
        File q = new File(agent, "quotes.csv");
        Files.write(q.toPath(), "\"SUNW\",101.50,\"12/16/1999\",\"4:01PM\",-1.25,102.75,103.00,100.25,7654321\n\"ORCL\",27.12,\"12/16/1999\",\"4:01PM\",+0.56,26.75,27.50,26.50,1234567\n".getBytes());
        // AgentFactory later gets the port this server actually listens on, through MyEvH.ProxyURL
        // and MyEvH.ProxyPort, so its quote requests reach this server and are answered from
        // quotes.csv.
        quotes = new QuoteStandIn(0, q.getPath());
        Thread serve = new Thread(quotes);
        serve.setDaemon(true);
        serve.start();

        servers[0] = UserAccessStartTest.java(ua, "UK.co.selvovia.flexinet.trivtrader.service.TrivTrader");
        StringBuffer t = drain(servers[0]);
        await(t, "\n", 0);
        // The trader's first line has the form flexinet.trader=value; the value is cut out after
        // the prefix and before the first newline.
        trader = "-Dflexinet.trader=" + t.substring("flexinet.trader=".length(), t.indexOf("\n"));
        servers[1] = UserAccessStartTest.java(ua, trader, "UserAccessStart");
        // UserAccessStart counts as ready once it prints Device sms; its output stays in uaOut for
        // the fax checks.
        await(uaOut = drain(servers[1]), "Device sms\n", 0);
        servers[2] = UserAccessStartTest.java(agent, trader,
            "-DMyEvH.ProxyURL=127.0.0.1", "-DMyEvH.ProxyPort=" + quotes.server.getLocalPort(), "AgentFactory");
        await(drain(servers[2]), "init\n", 0);
    }

    @AfterClass
    public static void stop() throws IOException
    {
        // Only processes that were started are destroyed, and the two servers only if they were
        // made.
        for (Process p : servers) if (p != null) p.destroy();
        if (smtp != null) smtp.close();
        if (quotes != null) quotes.server.close();
    }

    /** Runs a client to its end; gives what it printed. */
    static byte[] client(String... args) throws Exception
    {
        // The trader option goes first, before the class name, as in the JVMs started in start.
        String[] a = new String[args.length + 1];
        a[0] = trader;
        System.arraycopy(args, 0, a, 1, args.length);
        // readAllBytes returns only when the client closes its output, normally when it ends.
        return UserAccessStartTest.java(ua, a).getInputStream().readAllBytes();
    }

    /** Runs a fax client; gives the fax device's tmphtml file and checks that DDE was missed. */
    static String fax(String client) throws Exception
    {
        File f = new File(ua, "fax.html");
        // The old file is deleted so that the file read below is the one this run wrote.
        f.delete();
        int from = uaOut.length();
        client(client, "fax", "55501234", "127.0.0.1");
        // Waits until UserAccessStart prints Nix DDE after this run began, and only then reads
        // fax.html.
        await(uaOut, "Nix DDE", from);
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test(timeout = 180000)
    public void ranTableByHttpMailAndFax() throws Exception
    {
        String out = new String(client("RanClient", "http", "x", "127.0.0.1"));
        // The http client prints its Call line and then the HTML page itself.
        assertTrue(out, out.contains("Call Ran(http.x@127.0.0.1)\n<HTML>") && out.contains(TABLE) && out.contains("</TABLE></BODY></HTML>"));
        client("RanClient", "mail", "user@localhost", "127.0.0.1");
        // The newest mail must be the plain-text table, one row per club, under the From and To
        // lines and a blank line.
        assertTrue(smtp.mails.toString(), smtp.mails.get(smtp.mails.size() - 1).startsWith(
            "From: followme@localhost\nTo: user@localhost\n\nFollowMe Ran-Example\nPlatz Verein Spiele Punkte Tore gew un ver\n1 Alpha 1 3 3:1 1 0 0\n2 Beta 1 0 1:3 0 0 1\n"));
        String fax = fax("RanClient");
        assertTrue(fax, fax.contains(TABLE));
    }

    @Test(timeout = 180000)
    public void orclQuoteByHttpMailFaxThePhotoAndTheUsage() throws Exception
    {
        String out = new String(client("OrclClient", "http", "1", "127.0.0.1"));
        assertTrue(out, out.contains(QUOTE));
        client("OrclClient", "mail", "user@localhost", "127.0.0.1");
        assertTrue(smtp.mails.toString(), smtp.mails.get(smtp.mails.size() - 1).endsWith("\n\nName Value\n\"ORCL\" 27.12\n\n"));
        String fax = fax("OrclClient");
        assertTrue(fax, fax.contains(QUOTE));
        // With 0815 in place of 1, OrclClient's output ends with the photo, so its last 600 bytes
        // are compared.
        byte[] b = client("OrclClient", "http", "0815", "127.0.0.1");
        assertArrayEquals(photo, java.util.Arrays.copyOfRange(b, b.length - photo.length, b.length));
        // Without the IP argument the client prints only its usage line.
        assertEquals("Use: OrclClient <fax|mail> <faxno|emailaddr.> <IP of UA-Server>\n", new String(client("OrclClient", "http", "1")));
    }
}
