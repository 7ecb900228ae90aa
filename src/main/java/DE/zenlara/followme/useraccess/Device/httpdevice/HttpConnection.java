package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.tempStuff.FMProperties;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.Connection2EventHandler;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.Document2;
import DE.zenlara.followme.useraccess.EventHandler;
import DE.zenlara.followme.useraccess.EventHandler2Connection;
import DE.zenlara.followme.useraccess.ExternalRepresentation;
import DE.zenlara.followme.useraccess.FollowMeOutputStream;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;
import DE.zenlara.followme.useraccess.FollowMeServletRequest;
import DE.zenlara.followme.useraccess.FollowMeServletResponse;
import DE.zenlara.followme.useraccess.QualityOfService;
import DE.zenlara.followme.useraccess.XMLXSLconverter;
import DE.zenlara.followme.useraccess.util.StreamUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes a URL's content to the stream given by setFMOS. URLs ending in .xml are rendered to HTML
 * through their stylesheet; anything else is copied as fetched.
 * As a connection of the HttpEntryPoint (v2) it keeps the page the agent sent last and shows it
 * to the browser at baseURL().
 */
public class HttpConnection implements Connection, EventHandler2Connection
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
				if (!proc.process(ios1, ios2, html, "DE.zenlara.followme.tests.FollowMeHTML", null))
					throw new DeviceError("Cannot render the document");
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
		} catch(IOException e) {
			throw new DeviceError("Cannot send the document: " + e.getMessage());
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

	// v2: the entry point, the key under which it holds this connection, the time of the
	// browser's last request, the agent's event handler and the page sent last with its type
	private HttpEntryPoint ep;
	private String key;
	public long lastAccess;
	private Connection2EventHandler eventhandler;
	private byte[] page;
	private String pageType;

	public HttpConnection()
	{
	}

	/**
	 * v2: a new connection of the entry point, reached by the browser at baseURL().
	 */
	public HttpConnection(HttpEntryPoint ep)
	{
		this.ep = ep;
		synchronized(ep) {
			key = String.valueOf(ep.ConnectionNumber++);
		}
		ep.connections.put(key, this);
		lastAccess = System.currentTimeMillis();
	}

	public String baseURL()
	{
		return ep.baseURL() + "/" + HttpEntryPoint.keyStart + key + "/";
	}

	/**
	 * Returns once the entry point's servlet runner takes requests.
	 */
	public void waitForRequest() throws EntryPointException
	{
		while(!ep.servletrunner.server.isStarted()) {
			if(ep.servletrunner.server.isFailed())
				throw new EntryPointException("The servlet runner does not run");
			try {
				Thread.sleep(100);
			} catch(InterruptedException e) {
				throw new EntryPointException("Interrupted while waiting for the servlet runner");
			}
		}
	}

	/**
	 * Hands this connection to the agent, which sends its first page over it, then shows the
	 * browser the connection.
	 */
	public void contactUser(AgentIface a, HttpServletRequest req, HttpServletResponse res)
		throws IOException, EntryPointException
	{
		try {
			a.contactUser(this);
		} catch(RemoteException e) {
			throw new EntryPointException("Cannot contact the agent: " + e.getMessage());
		}
		service(req, res);
	}

	/**
	 * Answers the browser below servletPath/_Conn<key>/. A name after that (a link or form of
	 * the page) goes with the request's parameters to the event handler. Then the page the agent
	 * sent last is shown, or the wait page while there is none. Any other path is redirected to
	 * the connection, so that relative links of its pages stay below it.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
		throws IOException, EntryPointException
	{
		lastAccess = System.currentTimeMillis();
		String path = "/" + HttpEntryPoint.keyStart + key + "/";
		if(!req.getPathInfo().startsWith(path)) {
			res.sendRedirect(req.getServletPath() + path);
			return;
		}
		String name = req.getPathInfo().substring(path.length());
		if(name.length() > 0 && eventhandler != null) {
			FMProperties p = new FMProperties();
			for(Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
				String n = (String)e.nextElement();
				p.put(n, req.getParameter(n));
			}
			try {
				eventhandler.request(name, p);
			} catch(RemoteException e) {
				throw new EntryPointException("The agent does not answer: " + e.getMessage());
			}
		}
		byte[] b;
		String type;
		synchronized(this) {
			b = page;
			type = pageType;
		}
		if(b == null) {
			Hashtable ht = new Hashtable();
			ht.put("homeURL", ep.baseURL());
			ht.put("BaseURL", baseURL());
			try {
				ep.filteredFileOutput(req, res, ep.waitFileName, ht, 200);
			} catch(ServletException e) {
				throw new EntryPointException(e.getMessage());
			}
		} else {
			res.setContentType(type);
			OutputStream os = res.getOutputStream();
			os.write(b);
			os.close();
		}
	}

	public void setEventHandler(Connection2EventHandler eventhandler)
	{
		this.eventhandler = eventhandler;
	}

	public void send(Document doc, Connection2EventHandler eventhandler, QualityOfService qos) throws DeviceError
	{
		// QoS is ignored
		this.eventhandler = eventhandler;
		send(doc);
	}

	/**
	 * text/xml is rendered to HTML with the document's XSL, as the v1 send does; any other type
	 * is shown as it is.
	 */
	public void send(Document doc) throws DeviceError
	{
		if(doc.getMimeType().equals("text/xml")) {
			ByteArrayOutputStream html = new ByteArrayOutputStream();
			InputStream xml = doc.getExternalRepresentation();
			InputStream xsl = doc.getXSL().getExternalRepresentation();
			if(!new XMLXSLconverter().process(xml, xsl, html, "DE.zenlara.followme.tests.FollowMeHTML", null))
				throw new DeviceError("Cannot render the document");
			show(new ByteArrayInputStream(html.toByteArray()), "text/html");
		} else {
			show(doc.getExternalRepresentation(), doc.getMimeType());
		}
	}

	public void send(Document2 doc) throws DeviceError
	{
		sendraw(ep.getSimpleConverter().convert(doc));
	}

	public void sendraw(ExternalRepresentation raw) throws DeviceError
	{
		show(raw.getInputStream(), raw.getMimeType());
	}

	public void close()
	{
		ep.connections.remove(key);
		eventhandler = null;
	}

	/**
	 * Reads the page at once, so every later request of the browser can show it.
	 */
	private void show(InputStream in, String type) throws DeviceError
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			StreamUtilities.copy(in, out);
		} catch(IOException e) {
			throw new DeviceError("Cannot read the document: " + e.getMessage());
		}
		synchronized(this) {
			page = out.toByteArray();
			pageType = type;
		}
	}
}
