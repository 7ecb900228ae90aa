/*
 * Base of the HTTP device gateway, limited to one running instance per JVM through the static
 * myself. init(Properties) starts a MyServletRunner on its own thread and reads the document
 * directory, page file names, base URL and port. Subclasses implement service and answer requests
 * with fileServer, WelcomePage and ErrorPage, all of which stream files through
 * filteredFileOutput. open hands out a new HttpConnection bound to this entry point, and sweep
 * closes connections left idle too long.
 */
package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceCapability;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceGateway;
import DE.zenlara.followme.useraccess.DeviceNotAvailable;
import DE.zenlara.followme.useraccess.DeviceTemporaryNotAvailable;
import DE.zenlara.followme.useraccess.SimpleConverter;
import DE.zenlara.followme.useraccess.XMLXSLconverter;
import DE.zenlara.followme.useraccess.util.PerlFilterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

abstract class
HttpEntryPoint
extends Observable
implements DeviceGateway {
	
// Connections time out when idle for this many ms: 8 hours.
    static final long Connection_TIMEOUT = 28800000L;
    static final String keyStart = "_Conn";
    /**
     * Set by init(Properties) before the servlet runner starts; while it is non-null,
     * init(String[]) returns it and init(Properties) refuses.
     */
    public static HttpEntryPoint myself = null;
    /**
     * The MIME types reported by getCapability.
     */
    static final DeviceCapability myCapabilities =
	new DeviceCapability(new String[]
			     {"text/plain","text/xml","text/html","image/gif","image/jpeg","text/html"}
			     );
    public String documentDir;
    public String welcomeFileName = "index.html";
    public String errorFileName = "error.html";
    public String waitFileName = "wait.html";
    public String baseURL = "";
    int ConnectionNumber = 0;
    /**
     * sweep casts every value in this table to HttpConnection.
     */
    public Hashtable connections = new Hashtable();
    public String port;
    MyServletRunner servletrunner;
    public SimpleConverter xmlxslConverter = null;
	
    public void init (ServletConfig config) throws ServletException {
	notifyObservers();
    }
    
    /**
     * Answers a request below the servlet path; MyServletRunner hands every request here.
     */
    public abstract void service(HttpServletRequest req, HttpServletResponse res)
	throws IOException, ServletException;
    
    /**
     * How UserAccessImpl starts the gateway: the name/value pairs become the Properties of
     * init(Properties). Once an entry point runs, every later init gives that one.
     */
    public DeviceGateway init(String[] args) {
	if (myself != null)
	    return myself;
	Properties p = new Properties();
	// Arguments are read as name/value pairs, so {"port","8080"} sets port to 8080; an odd count
	// makes args[i+1] run past the end.
	for (int i = 0; args != null && i < args.length; i += 2)
	    p.put(args[i], args[i+1]);
	return init(p);
    }
    
    public DeviceGateway init(Properties p)
	throws DeviceError{
	
	if(myself != null)
	    throw new DeviceError("This Gateway can only be instantiated once!");
	myself = this;
	
	
	try{
	    servletrunner = new MyServletRunner(p);
	    // The local final copy lets the anonymous thread name this entry point in its trace.
	    final HttpEntryPoint myself = this;
	    Thread runner = new Thread() {
		    public void run() {
			try {
			    servletrunner.run();
			} catch (Exception e) {
			    Debug.trace( myself, "EXCEPTION: " + e.getMessage());
			    e.printStackTrace();
			} 
			
		    } 
		};
	    runner.start();
            	// info runs on this thread while run proceeds on the runner thread.
            	servletrunner.info();

	    Enumeration keys = (p.keys());

            Debug.trace(this,"Config Parameters: ");
            while (keys.hasMoreElements()) {
                String k = (String)keys.nextElement();
                Debug.trace(this,"   "+k+": "+p.getProperty(k));
	    }
                
	    documentDir = p.getProperty("documentDir");
	    // Names are plain concatenations: documentDir "docs/" and "index.html" give
	    // "docs/index.html", so documentDir needs its trailing separator, and a missing property
	    // yields the text "null".
	    welcomeFileName = documentDir + p.getProperty("welcomeFileName");
	    errorFileName = documentDir + p.getProperty("errorFileName");
	    waitFileName = documentDir + p.getProperty("waitFileName");
	    baseURL = p.getProperty("baseURL");
	    port = p.getProperty("port");
	    Debug.trace(this,"   documentDir: " + documentDir);
	    Debug.trace(this,"   welcomeFileName: " + welcomeFileName);
	    Debug.trace(this,"   errorFileName: " + errorFileName);
	    Debug.trace(this,"   waitFileName: " + waitFileName);
	    Debug.trace(this,"   baseURL: " + baseURL);
	    
	} catch (NullPointerException e) {
	    // A NullPointerException during startup is reported as a DeviceError; myself stays set.
	    throw new DeviceError("Problems to start-up HttpEntryPoint: "+e.getMessage());
	}
	
	notifyObservers();
	return this; 
    }
    
    public SimpleConverter getSimpleConverter()
	throws DeviceError {
	// Created lazily on first request and reused afterwards.
	if (xmlxslConverter == null) {
	    xmlxslConverter = new HttpConverter();
	}
	
	return xmlxslConverter;
    }
    
    public Connection open(ConnectivityDescription cd)
	throws DeviceError, DeviceTemporaryNotAvailable, DeviceNotAvailable {
	
	try {
	    HttpConnection hc = new HttpConnection(this);
	    // The connection is created bound to this entry point, and waitForRequest is called before
	    // it is returned; an EntryPointException becomes a DeviceError.
	    hc.waitForRequest();
	    notifyObservers();
	    return hc;
	} catch (EntryPointException e) {
	    throw new DeviceError(
				  "Error in EntryPoint: " + e.getMessage()
				  );
	    
	}
	
    }
    
    /**
     * remoteDev is ignored, so this behaves exactly like open(cd).
     */
    public Connection open(ConnectivityDescription cd, DeviceGateway remoteDev) {
	return open(cd);
    }
    
    public void process(InputStream xml, InputStream xsl, OutputStream out) {
	new XMLXSLconverter().process(xml, xsl, out, "DE.zenlara.followme.tests.FollowMeHTML", null);
    }
    
    public void AddConnection() {
    }
    
    public void RemoveConnection() {
    }
    
    public void destroy() {
	Debug.trace(this, "Destroy not implemented");
	notifyObservers();
    }
    
    public String getType() {
		return "http";
    }
    
    public DeviceCapability getCapability() {
	return myCapabilities;
    }
    
    /**
     * A connection last accessed at time t is closed once t + 28800000 ms lies before now;
     * closing takes it out of the table.
     */
    protected void sweep() { 
	    Enumeration theConnections = connections.elements();
	    long now = System.currentTimeMillis();
	    
	    while (theConnections.hasMoreElements()) {
		HttpConnection theConnection;
	    
		theConnection = (HttpConnection) theConnections.nextElement();
		// Example: with lastAccess 1000 the connection is closed on any sweep where now exceeds
		// 28801000.
		if (theConnection.lastAccess + Connection_TIMEOUT < now)
		    theConnection.close();
	    }

            notifyObservers();
	}
	
    /**
     * The four keys are substituted into the error file by the filtering stream and sent with
     * status 501. If that output fails, a plain 500 error is sent; if even that fails, a
     * ServletException is thrown.
     */
    protected void
    ErrorPage(HttpServletRequest req, HttpServletResponse resp,
	      String errorType, String info) throws ServletException {
		
	// Generate the error page.
	Hashtable ht = new Hashtable();
	ht.put("errortype", errorType);
	ht.put("info", info);
	ht.put("homeURL", baseURL());
	ht.put("BaseURL", baseURL());
	try {
	    filteredFileOutput(req, resp, errorFileName, ht, 501);

	} catch (Exception e) {
	    try {
		resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
			       "Severe Error when trying to display an HTML errorpage");
	    } catch (IOException e1) { 
		throw new ServletException("Severe Error when trying to display an HTML errorpage");
	    }
	}
    }
    
    /**
     * Same scheme as ErrorPage with status 200, filling only homeURL and BaseURL.
     */
    protected void
    WelcomePage(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException  {
	
	// Generate the page.
	Hashtable ht = new Hashtable();
	ht.put("homeURL", baseURL());
	ht.put("BaseURL", baseURL());
	try {
	    filteredFileOutput(req, resp, welcomeFileName, ht, 200);
	} catch (Exception e) {
	    try {
		resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
			       "Severe Error when trying to display an HTML errorpage");
	    } catch (IOException e1) { 
		throw new ServletException("Severe Error when trying to display an HTML errorpage");
	    }
	}
    }
    
    void
    fileServer(HttpServletRequest req, HttpServletResponse resp)
	throws IOException, ServletException, EntryPointException {
		
	String pathInfo = req.getPathInfo();
	if (pathInfo == null || pathInfo.equals("")) {
	    // A request for the bare servlet path is redirected to the same path plus "/", so relative
	    // links on the welcome page resolve below it.
	    resp.sendRedirect(req.getServletPath() + "/");
	} else if (pathInfo.equals("/") || pathInfo.equals("/index.html")) {
	    WelcomePage(req, resp);
	} else {
	    String filename = documentDir + pathInfo;
	    // String.valueOf turns a null documentDir into the text "null". Example: documentDir
	    // "/srv/docs" and pathInfo "/../x" canonicalise to "/srv/x", which lies outside, so the
	    // request is refused.
	    if (!isWithin(String.valueOf(documentDir), filename)) {
		throw new EntryPointException("Cannot output " + pathInfo + ", most probably it is not available");
	    }
	    fileOutput(req, resp, filename);
	} 
	
    }
    
    private static boolean isWithin(String baseDir, String filename)
	throws IOException {
	String base = new File(baseDir).getCanonicalPath();
	String target = new File(filename).getCanonicalPath();
	// The added separator keeps "/srv/docs2" from matching a base of "/srv/docs".
	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	return target.equals(base) || target.startsWith(prefix);
    }
    
    void
    fileOutput(HttpServletRequest req, HttpServletResponse resp, 
               String filename) 
	throws IOException, ServletException, EntryPointException { 
	filteredFileOutput(req, resp, filename, null, 200);
    } 
    
    void
    filteredFileOutput(HttpServletRequest req, HttpServletResponse resp,
                       String filename, Hashtable variables, int status) 
	throws IOException, ServletException, EntryPointException {
	InputStream ois;
	byte bytes[] = new byte[4096];
	
	// The status is set before the file is opened, so a missing file fails after the status has
	// been set.
	resp.setStatus(status);      
	try {
	    // Without variables the file is sent raw; otherwise PerlFilterInputStream applies the
	    // substitutions from the table.
	    if (variables == null) { 
		Debug.trace(this, " Filename: " + filename);
		ois = new FileInputStream(filename);
	    } else {
		Debug.trace(this, " Filename: " + filename);
		ois = new PerlFilterInputStream(new FileInputStream(filename), variables);
		
	    }
	    try {
	    resp.setContentType(HttpUtils.guessContentTypeFromName(filename));
	    OutputStream os = resp.getOutputStream();
	    int bytesread;
	    
	    // Copies in 4096-byte chunks until read returns zero or less.
	    while ((bytesread = ois.read(bytes)) > 0)
		os.write(bytes, 0, bytesread);
	    os.close();
	    } finally {
		// The input is closed even when writing to the response fails.
		ois.close();
	    }
	} catch (IOException e) {
	    Debug.trace(this,"Cannot output " + filename + " " + e.getMessage());
	    // Any IOException, including a missing file, reaches callers as EntryPointException.
	    throw new EntryPointException("Cannot output " + filename + ", most probably it is not available" + e.getMessage());
	}
    } 
    
    public String baseURL() { 
	return baseURL; 
    }

}
