/*
 * One class in two roles: as a JUnit test it launches the trader and UserAccessStart as child
 * JVMs, and main is the client it launches in a third JVM. java builds each child's command from
 * this JVM's class path and java home, so all children load the same classes. The test reads the
 * user access's output until the gateways are reported. It then checks the gateway types the
 * client prints, the page the http device rendered and the one mail received. Page supplies
 * page.xml built from PAGE plus a stylesheet, and HTML is the rendering expected.
 */
package DE.zenlara.followme.useraccess;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.mobility.MOWClient;
import java.io.*;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * The trader, UserAccessStart in a folder with a properties file, and a client in a third
 * JVM that asks the user access for its gateways and sends a page through the http and mail
 * devices.
 */
public class UserAccessStartTest
{
    /**
     * sms has no class entry, so the user access must report it and getDevice("sms") returns null.
     */
    public static final String PROPERTIES = "Device.1=fax\n"
        + "fax.class=DE.zenlara.followme.useraccess.device.faxdevice.FaxGateway\n"
        + "fax.tmphtml=fax.html\nfax.command=true\n"
        + "Device.2=mail\n"
        + "mail.class=DE.zenlara.followme.useraccess.device.maildevice.MailGateway\n"
        + "mail.mailhost=127.0.0.1\nmail.sender=followme@localhost\n"
        + "Device.3=http\n"
        + "http.class=DE.zenlara.followme.useraccess.device.httpdevice.HttpGateway\n"
        + "Device.4=sms\n";

    /** Two cells of umlauts, one starting a byte later, so one of them straddles a 256-byte block. */
    static final String U = "\u00fc".repeat(300), PAGE = "<C>" + U + "</C><C>x" + U + "</C>",
        HTML = "<HTML><BODY><TABLE><TR><TD>" + U + "</TD></TR><TR><TD>x" + U + "</TD></TR></TABLE></BODY></HTML>";

    /** A child JVM in <i>dir</i>; UTF-8, since the devices use the default charset. */
    public static Process java(File dir, String... args) throws IOException
    {
        // Entries are made absolute because the child runs in dir, where relative class path
        // entries would resolve differently.
        StringBuilder cp = new StringBuilder();
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
            cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
        // Options in args, such as -D settings, come after these but before the main class name.
        String[] cmd = { System.getProperty("java.home") + "/bin/java", "-cp", cp.toString(), "-Dfile.encoding=UTF-8" };
        cmd = java.util.stream.Stream.concat(java.util.Arrays.stream(cmd), java.util.Arrays.stream(args)).toArray(String[]::new);
        // Standard error is merged into standard output, so one reader sees both.
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    }

    @Test(timeout = 120000)
    public void registersAndLoadsGatewaysAndReportsABadEntry() throws Exception
    {
        File dir = Files.createTempDirectory("ua").toFile();
        Files.write(new File(dir, "properties").toPath(), PROPERTIES.getBytes());
        SmtpStandIn smtp = new SmtpStandIn();
        // ua stays null until it is started, so finally only destroys it if it exists.
        Process trader = java(dir, "UK.co.selvovia.flexinet.trivtrader.service.TrivTrader"), ua = null;
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(trader.getInputStream()));
            String name = null;
            for (String l; name == null && (l = in.readLine()) != null; )
                if (l.startsWith("flexinet.trader=")) name = l.substring(16);
            assertNotNull(name);
            ua = java(dir, "-Dflexinet.trader=" + name, "UserAccessStart");
            in = new BufferedReader(new InputStreamReader(ua.getInputStream()));
            String seen = "";
            // Reads until at least four "\nGW:" lines and the "no class" message have appeared, or
            // until "Problems" appears, or until end of output.
            for (String l; !(seen.split("\nGW:").length > 4 && seen.contains("no class")) && !seen.contains("Problems")
                && (l = in.readLine()) != null; )
                seen += l + "\n";
            assertTrue(seen, seen.contains("There is no class for the Device sms\n"));
            // Runs main below in a third JVM against the same trader.
            Process client = java(dir, "-Dflexinet.trader=" + name, UserAccessStartTest.class.getName());
            // main ends with System.exit, so waitFor returns once it is done, or fails after 60 s.
            assertTrue(client.waitFor(60, TimeUnit.SECONDS));
            String out = new String(client.getInputStream().readAllBytes(), "UTF-8");
            assertTrue(out, out.contains("fax=Fax-Gateway\nmail=Mail-Gateway\nhttp=Http-Gateway\nsms=null\n"));
            assertTrue(out, out.contains("page=" + HTML + "\n"));
            // Exactly one mail, holding the text of each cell on its own line.
            assertEquals(1, smtp.mails.size());
            assertEquals("From: followme@localhost\nTo: user@localhost\n\n" + U + "\nx" + U + "\n\n", smtp.mails.get(0));
        }
        finally
        {
            smtp.close();
            if (ua != null) ua.destroy();
            trader.destroy();
        }
    }

    /** The agent's side: serves page.xml and its stylesheet page.xsl. */
    public static class Page implements EventHandler
    {
        public void init(String name) { }
        public void service(FollowMeServletRequest req, FollowMeServletResponse resp)
        {
            // The page's xml-stylesheet instruction names page.xsl, so every other request gets
            // the stylesheet, which renders each C as a table row.
            if (req.getParameter("Name").equals("page.xml"))
                resp.getOutputStream().println("<?xml version=\"1.0\"?>\n<?xml-stylesheet href=\"page.xsl\"?>\n<L>" + PAGE + "</L>");
            else
                resp.getOutputStream().println("<xsl><rule><root/><HTML><BODY><TABLE><children/></TABLE></BODY></HTML></rule>\n"
                    + "<rule><target-element type=\"C\"/><TR><TD><children/></TD></TR></rule></xsl>");
        }
        public void eventReceiver(String s) { }
        public void ConnectionClose() { }
        public void TransmissionError() { }
    }

    /** The client, as the Orcl and Ran agents reach the user access. */
    public static void main(String[] a) throws Exception
    {
        String ip = InetAddress.getLocalHost().getHostAddress();
        // The user access is looked up in the trader under "UA@" plus this host's address.
        UserAccess ua = (UserAccess) MOWClient.getTrader().get("UA@" + ip);
        for (String d : new String[] { "fax", "mail", "http", "sms" })
        {
            DeviceGateway g = ua.getDevice(d);
            System.out.println(d + "=" + (g == null ? null : g.getType()));
        }
        Connection c = ua.openConnection(new ConnectivityDescription("http", "x", ip));
        FollowMeOutputStream fos = new FollowMeOutputStream();
        // The http device's output is captured in fos and printed as UTF-8 for the test to compare
        // with HTML.
        c.setFMOS(fos);
        c.send("page.xml", new Page(), null);
        System.out.println("page=" + fos.toString("UTF-8"));
        // The same page sent through the mail device to user@localhost produces the mail the test
        // checks.
        ua.openConnection(new ConnectivityDescription("mail", "user@localhost", ip)).send("page.xml", new Page(), null);
        // Ends the JVM at once, so the parent's waitFor returns.
        System.exit(0);
    }
}
