/*
 * Checks two paths through the XML/XSL rendering. In the first, sop.ran's league table and its
 * stylesheet are written out by ran.get and transformed by XMLXSLconverter with the FollowMeHTML
 * backend, and the result is searched for expected HTML fragments. In the second, a MailConnection
 * whose page names a broken stylesheet must fail its send with DeviceError, and SmtpStandIn must
 * record no mail. The first test is skipped, not failed, when the JVM has no display.
 */
package DE.zenlara.followme.useraccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.Assume;
import org.junit.Test;

import sop.ran;

import DE.zenlara.followme.useraccess.device.maildevice.MailConnection;

/**
 * Renders the league table that sop.ran writes (tabelle.xml with its stylesheet tabelle.xsl)
 * through XMLXSLconverter and the HTML backend, as the fax and http devices do.
 */
public class XMLXSLconverterTest {

    @Test
    public void rendersRanTableAsHtml() throws Exception {
	Assume.assumeFalse(GraphicsEnvironment.isHeadless()); // ran is a Frame
	// The third argument reappears as the form action expected in the HTML below.
	ran r = new ran("local", "HTML", "/servlet/FollowMe");
	// Two clubs: Platz, home and away totals, no scorers, no matches.
	r.Vereine.dataIn(new BufferedReader(new StringReader(
	    "2\nAlpha\n1\n3\n1\n1\n1\n0\n0\n0\n0\n0\n0\n0\n0\n0\n0\n"
	    + "Beta\n2\n0\n0\n0\n0\n0\n0\n1\n3\n1\n0\n0\n1\n0\n0\n")));
	FollowMeOutputStream xml = new FollowMeOutputStream();
	FollowMeOutputStream xsl = new FollowMeOutputStream();
	// get writes the named document into the stream; both are then copied into byte arrays and
	// handed to the converter as input streams.
	r.get(xml, "tabelle.xml");
	r.get(xsl, "tabelle.xsl");

	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// Transforms the XML with the XSL into out, using the named class as the output backend.
	new XMLXSLconverter().process(new ByteArrayInputStream(xml.toByteArray()),
				      new ByteArrayInputStream(xsl.toByteArray()), out,
				      "DE.zenlara.followme.tests.FollowMeHTML", null);
	String html = out.toString();
	// Fragments are found with indexOf rather than compared whole, so any markup between them does
	// not matter: Alpha, ranked 1 with 3 points and goals 3:1, must appear as the submit button
	// Verein0, and Beta as Verein1.
	String[] want = {
	    "<TABLE border=\"1\"><TR><TH>Platz</TH><TH>Verein</TH>",
	    "<FORM action=\"/servlet/FollowMe\" method=\"post\"><INPUT type=\"hidden\" name=\"Agent\" value=\"Ran\">",
	    "<TR><TD align=\"right\">1</TD><TD><INPUT type=\"submit\" name=\"Verein0\" value=\"Alpha\"></TD>"
	    + "<TD align=\"right\">1</TD><TD align=\"right\">3</TD><TD align=\"right\">3:1</TD>",
	    "<TD><INPUT type=\"submit\" name=\"Verein1\" value=\"Beta\"></TD>",
	    "</FORM></TABLE></BODY></HTML>"};
	for (int i = 0; i < want.length; i++)
	    assertTrue(want[i] + " missing in:\n" + html, html.indexOf(want[i]) >= 0);
    }

    /** A stylesheet that is not well-formed fails the mail's send, and no mail goes out. */
    @Test(timeout = 60000)
    public void mailWithBrokenStylesheetIsNotSent() throws Exception {
	// The SMTP server is opened first so that it can count any mail that reaches it; the mailhost
	// pair given to init points the connection at 127.0.0.1.
	SmtpStandIn smtp = new SmtpStandIn();
	MailConnection c = new MailConnection();
	c.init("user@localhost", new String[] {"mailhost", "127.0.0.1", "sender", "followme@localhost"});
	try {
	    // The page answers page.xml with a document whose stylesheet instruction names page.xsl;
	    // any other name, such as page.xsl, gets the broken stylesheet.
	    c.send("page.xml", new UserAccessStartTest.Page() {
		public void service(FollowMeServletRequest req, FollowMeServletResponse resp) {
		    if (req.getParameter("Name").equals("page.xml"))
			resp.getOutputStream().println("<?xml version=\"1.0\"?>\n<?xml-stylesheet href=\"page.xsl\"?>\n<L><C>x</C></L>");
		    else
			resp.getOutputStream().println("<xsl><rule><root/><children/></xsl>");
		}
	    }, null);
	    // Reaching this line means send returned normally, which fails the test.
	    fail("sent: " + smtp.mails);
	} catch (DeviceError e) {
	    // The DeviceError must come before anything is handed to SMTP.
	    assertEquals(0, smtp.mails.size());
	} finally {
	    // Closed in finally, so a failed assertion does not leave the server running.
	    smtp.close();
	}
    }
}
