/*
 * Starts five child JVMs once for the whole class, collects their merged output in one shared
 * buffer, and drives the pilot application through HTTP, the SMTP listener and direct JDBC
 * queries. startAll must keep its order: the trader's name is read first and passed to every later
 * program, and the storage factory's name is taken from the output before AgentFactory gets it.
 * The database file must exist before the JDBC server starts. The tests share static fields: a_
 * records the connection URL and b_ the saved query's id, so c_ and d_ only work after them.
 */
package DE.zenlara.followme.pilotapplication;

import static org.junit.Assert.*;

import DE.zenlara.followme.pilotapplication.events.FMEventQuery;
import DE.zenlara.followme.pilotapplication.utilities.FMjdbc;
import DE.zenlara.followme.pilotapplication.utilities.ISpace;
import DE.zenlara.followme.useraccess.SmtpStandIn;
import DE.zenlara.followme.useraccess.UserAccessStartTest;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.sql.DriverManager;
import java.util.TreeMap;
import org.junit.*;
import org.junit.runners.MethodSorters;

/**
 * The pilot application with every program it needs, each a child JVM started once: the trader,
 * the storage service, the JDBC server on the table EVENTS made from pilot/events.csv, the user
 * access with the HTTP entry point and the mail device (SMTP stand-in on 127.0.0.1:25), and
 * AgentFactory with the stylesheets of pilot/. The tests run in name order: d_ runs the query
 * that b_ saves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PilotApplicationTest
{
    /**
     * Slot i is filled by start(i, ...); stopAll destroys each slot that is not null.
     */
    static Process[] programs = new Process[5];
    /**
     * Every child's reader thread appends here while the test thread searches it, so a
     * synchronized StringBuffer is used.
     */
    static StringBuffer out = new StringBuffer();
    static SmtpStandIn smtp;
    static File dir;
    /**
     * connection and queryId stay null until a_ and b_ have run.
     */
    static String trader, base, connection, queryId;
    static int jdbcPort, webPort;

    /** Starts the program in folder f (made if need be); waits until its output holds marker. */
    static String start(int i, String f, String marker, String... args) throws Exception
    {
        new File(dir, f).mkdirs();
        // The process is stored before any waiting, so stopAll can still destroy it if the marker
        // never appears.
        Process p = programs[i] = UserAccessStartTest.java(new File(dir, f), args);
        p.getOutputStream().write('\n'); // the storage service's DANGER
        // Without the flush the newline could stay in the stream's buffer and never reach the
        // child.
        p.getOutputStream().flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
        // Only output appended after this point is searched, so a marker printed by an earlier
        // program is not matched.
        int from = out.length();
        // The thread ends at end of stream or on an IOException; it is a daemon, so it does not
        // keep the test JVM alive.
        Thread t = new Thread(() -> { try { for (String l; (l = in.readLine()) != null; ) out.append(l).append('\n'); } catch (IOException e) { } });
        t.setDaemon(true);
        t.start();
        // Polls every 100 ms at most 300 times, about 30 seconds in all.
        for (int w = 0; w < 300 && out.indexOf(marker, from) < 0; w++) Thread.sleep(100);
        assertTrue(out.toString(), out.indexOf(marker, from) >= 0);
        // Returns the rest of the marker's line; for example "flexinet.trader=T1\n" with marker
        // "flexinet.trader=" gives "T1".
        int at = out.indexOf(marker, from) + marker.length();
        return out.substring(at, out.indexOf("\n", at));
    }

    @BeforeClass
    public static void startAll() throws Exception
    {
        dir = Files.createTempDirectory("pilot").toFile();
        smtp = new SmtpStandIn();
        // The returned trader name is passed to later programs as -Dflexinet.trader.
        trader = start(0, ".", "flexinet.trader=", "UK.co.selvovia.flexinet.trivtrader.service.TrivTrader");
        start(1, "store", "Suspending...", "-Dflexinet.capsulecommsinit=UK.co.selvovia.flexinet.cluster.comms.BlueGreen",
            "UK.co.selvovia.ispace.service.StoreFactoryImpl");
        // Takes the line that follows the first "ispace.storefactory =" line of the output; it
        // becomes -Dispace.storefactory for AgentFactory.
        String store = out.toString().split("ispace.storefactory =\n")[1].split("\n")[0];
        new File(dir, "pilot").mkdirs();
        // Copies from the pilot folder of the test's working directory into the temp pilot folder,
        // where both the JDBC server and AgentFactory run.
        for (String f : new String[] { "jdbc.properties", "querylist.xsl", "eventlist.xsl" })
            Files.copy(Paths.get("pilot", f), new File(dir, "pilot/" + f).toPath());
        // The embedded H2 database file is created at dir/pilot/events; closing the connection
        // releases the file before the JDBC server opens it.
        try (java.sql.Connection c = DriverManager.getConnection("jdbc:h2:" + dir + "/pilot/events", "sa", ""))
        {
            c.createStatement().execute("create table EVENTS as select * from csvread('pilot/events.csv')");
        }
        // Port 0 picks free ports. Both sockets are open at the same time, so the two ports
        // differ, and both close at the end of the try so the children can bind them.
        try (ServerSocket s = new ServerSocket(0); ServerSocket s2 = new ServerSocket(0))
        {
            jdbcPort = s.getLocalPort();
            webPort = s2.getLocalPort();
            base = "http://127.0.0.1:" + webPort + "/servlet";
        }
        start(2, "pilot", "Waiting for connection", "DE.zenlara.followme.pilotapplication.utilities.JDBCServer", "" + jdbcPort);
        new File(dir, "ua/docs").mkdirs();
        // The web device's baseURL and port must match base and webPort, which the tests use for
        // every request.
        Files.write(new File(dir, "ua/properties").toPath(), ("Device.1=mail\nmail.class=DE.zenlara.followme.useraccess.device.maildevice.MailGateway\n"
            + "mail.mailhost=127.0.0.1\nmail.sender=followme@localhost\nDevice.2=web\n"
            + "web.class=DE.zenlara.followme.useraccess.device.httpdevice.HttpEntryPointForOrcl\nweb.documentDir=docs/\n"
            + "web.errorFileName=error.html\nweb.baseURL=" + base + "\nweb.port=" + webPort + "\n").getBytes());
        Files.write(new File(dir, "ua/docs/error.html").toPath(), "<H1>$errortype</H1><P>$info</P>".getBytes());
        start(3, "ua", "Started @", "-Dflexinet.trader=" + trader, "UserAccessStart");
        // Ready once agent FAST-PA reports it is ready, which is the agent a_ searches for.
        start(4, "pilot", "Agent FAST-PA is ready", "-Dflexinet.trader=" + trader, "-Dispace.storefactory=" + store,
            "-Djdbc.host=127.0.0.1", "-Djdbc.port=" + jdbcPort, "-DUALocation=" + InetAddress.getLocalHost().getHostAddress(),
            "DE.zenlara.followme.pilotapplication.utilities.AgentFactory");
    }

    @AfterClass
    public static void stopAll() throws IOException
    {
        // Slots stay null if startAll failed part way.
        for (Process p : programs)
            if (p != null) p.destroy();
        if (smtp != null) smtp.close();
    }

    /** The final URL and the page of a GET, or of a POST of form. */
    static String[] http(String url, String form) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null)
        {
            // Enabling output makes HttpURLConnection send a POST instead of a GET.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Redirects are followed, so c.getURL() below is the final URL, not the one requested.
        assertEquals(200, c.getResponseCode());
        return new String[] { c.getURL().toString(), new String(c.getInputStream().readAllBytes(), "UTF-8") };
    }

    @Test(timeout = 60000)
    public void a_theSearchFindsThePublishedAgentAndGetsItsPage() throws Exception
    {
        String[] r = http(base + "/_SEARCH?AGENTNAME=FAST-PA&TRADER=" + URLEncoder.encode(trader, "UTF-8"), null);
        connection = r[0];
        // The search redirects to a connection path such as base + "/_Conn7/"; that URL is kept
        // for the later tests.
        assertTrue(r[0], r[0].matches(base + "/_Conn\\d+/"));
        // The table is still empty, because no query has been saved yet.
        assertTrue(r[1], r[1].startsWith("<HTML><HEAD><TITLE>Event queries</TITLE></HEAD><BODY><H1>Event queries</H1><P></P>\n<TABLE>\n</TABLE>"));
    }

    @Test(timeout = 60000)
    public void b_aPostedQueryIsSavedInTheStorageServiceAndListed() throws Exception
    {
        // connection ends with "/", so "new" is resolved below it. user%40localhost decodes to
        // user@localhost, the address the mail in d_ goes to.
        String page = http(connection + "new", "QueryName=Konzerte&Description=Berlin+im+Juni&Category=Konzert&PLZ=101"
            + "&StartDate=2024-06-01&EndDate=2024-06-30&Mail=user%40localhost&Button.newQuery=Save")[1];
        // The id is cut from "<P>Query N saved</P>" and reused by d_ to trigger the same query.
        queryId = page.split("<P>Query ")[1].split(" saved</P>")[0];
        assertTrue(page, page.contains("<TR>\n  <TD>Konzerte</TD>\n  <TD>Berlin im Juni</TD>\n <TD><FORM action=\"trigger\" method=\"post\">"
            + "<INPUT type=\"submit\" name=\"Button.trigger(" + queryId + ")\" value=\"Run\"></FORM></TD></TR>"));
        assertTrue(new File(dir, "store/FAST-PA/Events/EQ" + queryId).isFile());
    }

    @Test(timeout = 60000)
    public void c_aQueryNamedWithAnAmpersandIsListed() throws Exception
    {
        // %26 sends a literal "&", which the listing must show escaped as "&amp;".
        String page = http(connection + "new", "QueryName=Rock+%26+Pop&Mail=user%40localhost&Button.newQuery=Save")[1];
        assertTrue(page, page.contains("<TD>Rock &amp; Pop</TD>"));
    }

    @Test(timeout = 60000)
    public void d_aTriggeredQueryMailsItsMatchingEvents() throws Exception
    {
        // The submit button's name, with its parentheses, is URL-encoded as the form field name.
        String page = http(connection + "trigger", URLEncoder.encode("Button.trigger(" + queryId + ")", "UTF-8") + "=Run")[1];
        assertTrue(page, page.contains("<P>Query " + queryId + " started</P>"));
        // Waits up to about 30 seconds for the first mail; on mismatch the whole program output is
        // shown.
        for (int t = 0; t < 300 && smtp.mails.isEmpty(); t++) Thread.sleep(100);
        assertEquals(out.toString(), "From: followme@localhost\nTo: user@localhost\n\nEvents\nQuery: Konzerte\n*\n2024-06-01\n2024-06-01\n"
            + "20:00\n22:30\nSommerkonzert\nStadthalle\nMarktplatz 1\n10115 Berlin\n25 EUR\nalle\n\n", smtp.mails.get(0));
    }

    @Test(timeout = 60000)
    public void e_theJdbcServerAnswersASelectAndEveryOtherLine() throws Exception
    {
        // The same host and port that AgentFactory was given, set in this JVM before the FMjdbc
        // queries.
        System.setProperty("jdbc.host", "127.0.0.1");
        System.setProperty("jdbc.port", "" + jdbcPort);
        // The TreeMap orders the column names, so the string form is the same on every run.
        assertEquals("{ID=[1, 3], TITLE=[Sommerkonzert, Jazz am See]}",
            new TreeMap(new FMjdbc().query("select ID, TITLE from EVENTS where CATEGORY = 'Konzert' order by ID")).toString());
        assertEquals("{}", new FMjdbc().query("delete from EVENTS").toString());
        assertEquals("{}", new FMjdbc().query("select NOSUCHCOLUMN from EVENTS").toString());
        // The count is still 3 after the delete above, and both lowercase and uppercase select are
        // answered.
        assertEquals("{COUNT(*)=[3]}", new FMjdbc().query("select count(*) from EVENTS").toString());
        assertEquals("{COUNT(*)=[3]}", new FMjdbc().query("SELECT count(*) from EVENTS").toString());
    }

    @Test(timeout = 60000)
    public void f_iSpaceWritesAndReadsBackAnEventQuery() throws Exception
    {
        // Writes into the temp folder; the file EQtst must then read back as an FMEventQuery.
        ISpace.main(new String[] { dir.getPath() });
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "EQtst"))))
        {
            assertTrue(in.readObject() instanceof FMEventQuery);
        }
    }
}
