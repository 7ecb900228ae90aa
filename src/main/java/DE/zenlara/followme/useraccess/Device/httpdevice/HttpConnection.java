package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.EventHandler;
import DE.zenlara.followme.useraccess.FollowMeOutputStream;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;
import DE.zenlara.followme.useraccess.FollowMeServletRequest;
import DE.zenlara.followme.useraccess.FollowMeServletResponse;
import DE.zenlara.followme.useraccess.QualityOfService;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Writes a URL's content to the stream given by setFMOS. URLs ending in .xml are rendered to HTML
 * through their stylesheet; anything else is copied as fetched.
 */
public class HttpConnection implements Connection
{
	private FollowMeOutputStreamIface output;
	private String faxnr;
	private String command;
	private String tmphtml;
	private String faxprog;

        /**
         * Must be called before send, which writes all content to this stream.
         */
        public void setFMOS(FollowMeOutputStreamIface output)
        {
                this.output = output;
        }


	public void send(String url, EventHandler handler, QualityOfService qos) throws DeviceError
	{
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        FollowMeOutputStreamIface xml = new FollowMeOutputStream();
        FollowMeOutputStreamIface xsl = new FollowMeOutputStream();
        FollowMeOutputStreamIface bin = new FollowMeOutputStream();
        FollowMeServletRequest freq = new FollowMeServletRequest();
        FollowMeServletResponse fresp = new FollowMeServletResponse();

		try {
			//hole XML
			freq.setParameter("Name",url);
			// The suffix check is case-sensitive, so ".XML" is copied unrendered.
			if(url.endsWith(".xml"))
			{
				fresp.setOutputStream(xml);
				handler.service(freq,fresp);
				//hole XSL
				freq.setParameter("Name",getXsl(xml.toByteArray()));
				fresp.setOutputStream(xsl);
				handler.service(freq,fresp);
				InputStream ios1 = new ByteArrayInputStream(xml.toByteArray());
				InputStream ios2 = new ByteArrayInputStream(xsl.toByteArray());
				XMLXSLconverter proc = new XMLXSLconverter();
				proc.process(ios1, ios2, html, "DE.zenlara.followme.tests.FollowMeHTML", null);
				ios1.close();
				ios2.close();

				System.out.println(html.toString());
				System.out.println("size:"+html.size());
			}
			else
			{
				fresp.setOutputStream(bin);
				handler.service(freq,fresp);
				html.write(bin.toByteArray(),0,bin.toByteArray().length);
			}

			// write the content to the output in blocks of 256 bytes
			int len=0;
			byte[] htmlbytes=html.toByteArray();
			byte[] htmlout=new byte[256];
			int i;
			// Example with 600 bytes: the blocks at 0 and 256 are written here. At 512 only len=88
			// is recorded, and the loop ends with i=768.
			for(i=0;i<html.size();i+=256)
			{
				if(i+256>html.size()) {
					len=html.size()-i;
				} else {
					len=256;

					System.out.println("Len:"+len+"("+i+")");
					System.arraycopy(htmlbytes,i,htmlout,0,len);
					output.write(htmlout,0,len);
				}
			}
			System.out.println("Len2:"+len+"("+i+")");
			// a full last block was already written inside the loop; an empty output has none
			if(len>0 && len<256) {
				byte[] lastbytes=new byte[len];
				System.arraycopy(htmlbytes,i-256,lastbytes,0,len);
				output.write(lastbytes,0,len);
			}
		} catch(IOException e) { /*handle this*/ }
	}
	public QualityOfService getQualityOfService()
	{
		return null;
	}
	public void setQualityOfService(QualityOfService qos)
	{
	}

	/**
	 * para holds name/value pairs at even and odd indices. Unknown names are ignored, and a
	 * repeated name keeps its last value.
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
	 * Returns the href of the first line starting with <?xml-stylesheet href=" in any case, or ""
	 * if there is none. 23 is the length of that prefix.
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

}
