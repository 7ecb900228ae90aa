/*
 * Renders the XML behind a URL to HTML and faxes it. send asks the event handler for the XML,
 * reads its stylesheet name with getXsl, asks the handler for that XSL, converts both to HTML and
 * hands the result to sendfax. sendfax writes the HTML to the file tmphtml, drives a fax client
 * over DDE with the number set in init, then runs command. init must run before send, because it
 * sets the number, the file and the command.
 */
package DE.zenlara.followme.useraccess.device.faxdevice;

import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.EventHandler;
import DE.zenlara.followme.useraccess.FollowMeOutputStream;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;
import DE.zenlara.followme.useraccess.FollowMeServletRequest;
import DE.zenlara.followme.useraccess.FollowMeServletResponse;
import DE.zenlara.followme.useraccess.QualityOfService;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

import com.pelririo.Jddeml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class FaxConnection implements Connection
{
	private String faxnr;
	private String command;
	private String tmphtml;
	private String faxprog;

        public void setFMOS(FollowMeOutputStreamIface output)
        {
            //not implemented
        }

	/**
	 * Fetching, rendering or reading errors become DeviceError; errors inside sendfax are only
	 * printed, so send returns normally even when no fax goes out.
	 */
	public void send(String url, EventHandler handler, QualityOfService qos) throws DeviceError
	{
		ByteArrayOutputStream html = new ByteArrayOutputStream();
        	FollowMeOutputStreamIface xml = new FollowMeOutputStream();
        	FollowMeOutputStreamIface xsl = new FollowMeOutputStream();
        	FollowMeServletRequest freq = new FollowMeServletRequest();
        	FollowMeServletResponse fresp = new FollowMeServletResponse();

        	try {
                	//hole XML
                	freq.setParameter("Name",url);
                	fresp.setOutputStream(xml);
                	handler.service(freq,fresp);
                	//hole XSL
                	freq.setParameter("Name",getXsl(xml.toByteArray()));
                	fresp.setOutputStream(xsl);
                	handler.service(freq,fresp);
                	InputStream ios1 = new ByteArrayInputStream(xml.toByteArray());
                	InputStream ios2 = new ByteArrayInputStream(xsl.toByteArray());
                	XMLXSLconverter proc = new XMLXSLconverter();
                	if (!proc.process(ios1, ios2, html, "DE.zenlara.followme.tests.FollowMeHTML", null))
                		throw new DeviceError("Cannot render the fax");
                	ios1.close();
                	ios2.close();

                	System.out.println(html.toString());
			sendfax(html);
        	}
        	catch(IOException e) {
			throw new DeviceError("Cannot send the fax: " + e.getMessage());
		}

	}

	public QualityOfService getQualityOfService()
	{
		return null;
	}
	public void setQualityOfService(QualityOfService qos)
	{
	}

	/**
	 * para holds name/value pairs with the names at even indices, for example
	 * {"command","x","tmphtml","y"}; unknown names are skipped, and a null para sets only the
	 * number.
	 */
	public void init(String addr,String[] para)
	{
		for(int i = 0; para != null && i < para.length; i+=2)
		{
			if(para[i].equals("command")) {
				command=para[i+1];
			}
			if(para[i].equals("tmphtml")) {
				tmphtml=para[i+1];
			}
			if(para[i].equals("faxprog")) {
				faxprog=para[i+1];
			}
		}
		faxnr=addr;
	}

	/**
	 * Returns the text between the opening quote and the next quote on the first line that starts,
	 * in any case, with the 23-character stylesheet prefix. For <?xml-stylesheet href="a.xsl"?> it
	 * returns a.xsl, and it returns the empty string when no line matches.
	 */
	private String getXsl(byte[] out) throws IOException
	{
		String line="";
		String url="";

		BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(out)));
		while(url.equals("") && in.ready())
		{
			line=in.readLine();
			if(line.toLowerCase().startsWith("<?xml-stylesheet href=\""))
			{
				//lese A bis zum nächsten "
				url=line.substring(23,23+line.substring(23).indexOf("\""));
			}
		}
		return url;
	}

	private void sendfax(ByteArrayOutputStream outfile)
	{
		try
		{
			System.out.println("sendfax(out)");
			// The HTML file is written before the DDE exchange. A write failure ends the method
			// without sending the fax.
			PrintWriter out = new PrintWriter(new FileOutputStream(tmphtml));
			out.print(outfile.toString());
			out.close();
		}
		catch(IOException e)
		{
			System.out.println("Fehler:"+e);
			return;
		}

		try
		{
			Jddeml dde = new Jddeml();

			// Without a DDE connection nothing is poked and command is not run.
			if(!dde.ddeConnect("FMCLIENT", "SENDFAX")) {
				System.out.println("Nix DDE\n");
				return;
			}
			// A failed poke is only printed; the later pokes and command still run.
			if(!dde.ddePoke("SUBJECT", "Fax from Java", 1000)) {
				System.out.println("Nix DDEPoke SUBJECT\n");
			}
			if(!dde.ddePoke("ADD", "Fax from Java|Test|"+faxnr, 1000)) {
				System.out.println("Nix DDEPoke ADD\n");
			}
			if(!dde.ddePoke("SEND", "1001", 1000)) {
				System.out.println("Nix DDEPoke SEND\n");
			}
			dde.ddeDisconnect();
			// command starts only after the DDE conversation is closed, and the method blocks
			// until the process ends; the process streams are closed either way.
			Process p=Runtime.getRuntime().exec(command);
			try {
				p.waitFor();
			} finally {
				p.getInputStream().close();
				p.getOutputStream().close();
				p.getErrorStream().close();
			}
		}
		catch(IOException e)
		{
			System.out.println("Fehler:"+e);
		}
		catch (InterruptedException e) {
			System.out.println("Exception: " + e.getMessage());
		}
	}
}
