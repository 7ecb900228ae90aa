/*
 * Creates fax connections for the device layer. init stores the name/value parameters, and open
 * passes them with the connection's number to a new FaxConnection. process renders XML with an XSL
 * to an output.
 */
package DE.zenlara.followme.useraccess.device.faxdevice;

import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceGateway;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


public class FaxGateway implements DeviceGateway
{
	FaxConnection fc;
	String[] FaxParameter;

	/**
	 * Each call builds a new connection, and fc keeps only the latest one. init must run first;
	 * it stores the FaxParameter (null: none) that FaxConnection.init reads.
	 */
	public Connection open(ConnectivityDescription con)
	{
		System.out.println(con.toString());
		fc=new FaxConnection();
		fc.init(con.getNumber(),FaxParameter);
		return fc;
	}
	public Connection open(ConnectivityDescription con, DeviceGateway gw)
	{
		return open(con);
	}
	public void process(InputStream xml, InputStream xsl, OutputStream out)
	{
		// The converter's boolean result is dropped, so callers get no sign of a failed rendering.
		XMLXSLconverter proc = new XMLXSLconverter();
        	proc.process(xml,xsl,out, "DE.zenlara.followme.tests.FollowMeHTML",null);
	}
	public String getType()
	{
		return "Fax-Gateway";
	}
	public DeviceGateway init(String[] para) throws IOException
	{
		// Prints each pair as Name:name=value and stores the array itself, not a copy, so later
		// changes to it reach connections opened afterwards.
		for(int i = 0; para != null && i < para.length; i+=2)
		{
                        System.out.println("Name:"+para[i]+"="+para[i+1]);
		}
		FaxParameter=para;
		return this;
	}
	public void destroy()
	{
	}
	public void AddConnection()
	{
	}
	public void RemoveConnection()
	{
	}
}
