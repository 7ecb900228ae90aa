/*
 * Creates HttpConnection objects for the device layer. init keeps the name/value parameters, and
 * open hands them with the connection's number to HttpConnection.init. process renders XML with an
 * XSL to an output.
 */
package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceGateway;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


public class HttpGateway implements DeviceGateway
{
	HttpConnection hc;
	String[] HttpParameter;

	/**
	 * Each call builds a new connection, and hc keeps only the latest one. init must run first;
	 * it stores the HttpParameter (null: none) that HttpConnection.init reads.
	 */
	public Connection open(ConnectivityDescription con)
	{
		System.out.println(con.toString());
		hc=new HttpConnection();
		hc.init(con.getNumber(),HttpParameter);
		return hc;
	}
	public Connection open(ConnectivityDescription con, DeviceGateway gw)
	{
		return open(con);
	}
	public void process(InputStream xml, InputStream xsl, OutputStream out)
	{
		// process drops the converter's boolean result, so a failed rendering is not reported to
		// the caller.
		XMLXSLconverter proc = new XMLXSLconverter();
        	proc.process(xml,xsl,out, "DE.zenlara.followme.tests.FollowMeHTML",null);
	}
	public String getType()
	{
		return "Http-Gateway";
	}
	public DeviceGateway init(String[] para) throws IOException
	{
		// Prints each pair as Name:name=value and keeps the array itself; connections opened later
		// read whatever it holds at that time.
		for(int i = 0; para != null && i < para.length; i+=2)
		{
                        System.out.println("Name:"+para[i]+"="+para[i+1]);
		}
		HttpParameter=para;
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
