/*
 * Each of the first two tests calls start, which launches its own trader and user access in a
 * fresh temp folder, and stop destroys them after every test. start writes the properties for one
 * web device, the page templates, a file below docs and secret.txt outside it. It then reads the
 * trader's name and polls until the entry point answers. get joins the status and body with a
 * space and reads error bodies too, so error pages can be compared whole. The lock test uses only
 * Lock, inside this JVM.
 */
package DE.zenlara.followme.useraccess;

import static org.junit.Assert.*;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import DE.zenlara.followme.useraccess.lock.Lock;
import DE.zenlara.followme.useraccess.lock.LockTimeout;
import org.junit.After;
import org.junit.Test;

/**
 * The HTTP entry point: the trader, and UserAccessStart whose properties name
 * HttpEntryPointForOrcl as a gateway; a browser's requests are made with HttpURLConnection.
 */
public class HttpEntryPointTest
{
    /**
     * JUnit makes a new instance for each test, so these fields belong to one test only.
     */
    Process trader, ua;
    String traderName, base;
    File dir;

    /** Starts the trader and the user access, and waits until the entry point answers. */
    void start() throws Exception
    {
        int port;
        // A free port is picked and released again, so the entry point can bind it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        base = "http://127.0.0.1:" + port + "/servlet";
        dir = Files.createTempDirectory("ep").toFile();
        File docs = new File(dir, "docs");
        new File(docs, "sub").mkdirs();
        // documentDir docs/ is relative to dir, the user access's working folder.
        write(new File(dir, "properties"), "Device.1=web\n"
            + "web.class=DE.zenlara.followme.useraccess.device.httpdevice.HttpEntryPointForOrcl\n"
            + "web.documentDir=docs/\nweb.welcomeFileName=index.html\nweb.errorFileName=error.html\n"
            + "web.waitFileName=wait.html\nweb.baseURL=" + base + "\nweb.port=" + port + "\n");
        // $BaseURL and $homeURL must both be replaced by base, as the first test checks.
        write(new File(docs, "index.html"), "<HTML><BODY><FORM action=\"$BaseURL/_SEARCH\">"
            + "<INPUT name=\"AGENTNAME\"><INPUT name=\"TRADER\"></FORM><A href=\"$homeURL/\">Home</A></BODY></HTML>");
        write(new File(docs, "error.html"), "<HTML><BODY><H1>$errortype</H1><P>$info</P><A href=\"$homeURL/\">Home</A></BODY></HTML>");
        write(new File(docs, "wait.html"), "<HTML><HEAD><META http-equiv=\"refresh\" content=\"2; URL=$BaseURL\"></HEAD></HTML>");
        write(new File(docs, "sub/note.txt"), "a file below documentDir\n");
        // secret.txt lies one level above docs; both checks for escaping documentDir aim at it.
        write(new File(dir, "secret.txt"), "secret\n");
        trader = UserAccessStartTest.java(dir, "UK.co.selvovia.flexinet.trivtrader.service.TrivTrader");
        BufferedReader in = new BufferedReader(new InputStreamReader(trader.getInputStream()));
        // 16 is the length of "flexinet.trader="; the loop stops at the first such line or at end
        // of output.
        for (String l; traderName == null && (l = in.readLine()) != null; )
            if (l.startsWith("flexinet.trader=")) traderName = l.substring(16);
        ua = UserAccessStartTest.java(dir, "-Dflexinet.trader=" + traderName, "UserAccessStart");
        // get throws until the server listens; it retries every 200 ms, limited only by the test's
        // timeout.
        while (true)
            try { get("/"); return; } catch (IOException e) { Thread.sleep(200); }
    }

    @After
    public void stop()
    {
        // Null when start failed before launching that process.
        if (ua != null) ua.destroy();
        if (trader != null) trader.destroy();
    }

    static void write(File f, String s) throws IOException
    {
        Files.write(f.toPath(), s.getBytes("UTF-8"));
    }

    /** The status and the page of a GET below the servlet path. */
    String get(String path) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        int status = c.getResponseCode();
        // For a status of 400 or more, getInputStream throws, so the body comes from the error
        // stream.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        return status + " " + new String(in.readAllBytes(), "UTF-8");
    }

    @Test(timeout = 120000)
    public void servesWelcomePageFilesAndErrorPage() throws Exception
    {
        start();
        assertEquals("200 <HTML><BODY><FORM action=\"" + base + "/_SEARCH\"><INPUT name=\"AGENTNAME\"><INPUT name=\"TRADER\"></FORM>"
            + "<A href=\"" + base + "/\">Home</A></BODY></HTML>", get("/"));
        assertEquals("200 a file below documentDir\n", get("/sub/note.txt"));
        // Jetty resolves the ".." itself, and a link in documentDir that leads out is refused by the entry point.
        assertFalse(get("/../secret.txt").startsWith("200"));
        // docs/out points back at dir, so /out/secret.txt names a file outside documentDir.
        Files.createSymbolicLink(new File(dir, "docs/out").toPath(), dir.toPath());
        assertTrue(get("/out/secret.txt").startsWith("501 <HTML><BODY><H1>EntryPointException</H1><P>Cannot output /out/secret.txt"));
        // No connection with key 42 exists, so the entry point answers 501 with the filled error
        // template.
        assertEquals("501 <HTML><BODY><H1>EntryPointException</H1><P>Connection with Key 42 not found</P>"
            + "<A href=\"" + base + "/\">Home</A></BODY></HTML>", get("/_Conn42/"));
    }

    @Test(timeout = 120000)
    public void searchForAnUnknownAgentGivesErrorPage() throws Exception
    {
        start();
        assertEquals("501 <HTML><BODY><H1>EntryPointException</H1><P>Agent not found</P><A href=\"" + base + "/\">Home</A></BODY></HTML>",
            get("/_SEARCH?AGENTNAME=nobody&TRADER=" + URLEncoder.encode(traderName, "UTF-8")));
        // A missing TRADER parameter gets its own message, distinct from an unknown agent.
        assertEquals("501 <HTML><BODY><H1>EntryPointException</H1><P>No trader given</P><A href=\"" + base + "/\">Home</A></BODY></HTML>",
            get("/_SEARCH?AGENTNAME=nobody"));
    }

    /** A release after the lock's lifetime ends every waiter with LockTimeout, not only the first. */
    @Test(timeout = 20000)
    public void releaseAfterLifetimeEndsAllWaiters() throws Exception
    {
        // The test thread holds the lock, so each of the three threads below waits.
        Lock lock = new Lock(200);
        lock.acquire(0);
        // Synchronized because three threads add to it.
        List<Object> ended = Collections.synchronizedList(new ArrayList<>());
        Thread[] waiters = new Thread[3];
        for (int i = 0; i < waiters.length; i++)
        {
            waiters[i] = new Thread(() -> {
                try { lock.acquire(0); ended.add("acquired"); } catch (Exception e) { ended.add(e); }
            });
            waiters[i].setDaemon(true);
            waiters[i].start();
        }
        // 400 ms is twice the 200 ms given to Lock, so every waiter is still waiting when release
        // comes after that time.
        Thread.sleep(400);
        lock.release();
        // Each join is capped at 5 s; a size of 3 then shows that every waiter ended, not just the
        // first.
        for (Thread t : waiters)
            t.join(5000);
        assertEquals(3, ended.size());
        for (Object e : ended)
            assertTrue(String.valueOf(e), e instanceof LockTimeout);
    }
}
