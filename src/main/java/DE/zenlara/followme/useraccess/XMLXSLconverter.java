/*
 * Renders an XML document by applying an XSL stylesheet through a reflected output backend.
 * convert reads the document's text/xml form, takes the stylesheet href from its xml-stylesheet
 * processing instruction, fetches that stylesheet as a referred document and passes both streams
 * to process. process parses the XML into a tree while recording elements by id. It then parses
 * the stylesheet with a handler that notes the script language and loads IMPORT files into the
 * same interpreter. Finally the interpreter evaluates the tree through the backend. Failures
 * inside process are logged and reported as false, and convert turns that into a DeviceError.
 */
package DE.zenlara.followme.useraccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import DE.zenlara.followme.useraccess.util.StreamUtilities;

import ser.nexus.Backend;
import ser.nexus.ConformityException;
import ser.nexus.PnutsScript;
import ser.nexus.Script;
import ser.nexus.XSLInterpreter;

import textuality.lark.Attribute;
import textuality.lark.Element;
import textuality.lark.Entity;
import textuality.lark.Handler;
import textuality.lark.Lark;
import textuality.lark.XmlInputStream;

public class XMLXSLconverter implements SimpleConverter {

    // backend class of convert()
    protected String backend = "DE.zenlara.followme.tests.FollowMeHTML";

    public XMLXSLconverter() {
    }

    /**
     * backendClass names the Backend that convert() renders with; null keeps HTML.
     */
    public XMLXSLconverter(String backendClass) {
	if (backendClass != null)
	    backend = backendClass;
    }

    /**
     * Only text/xml input is accepted.
     */
    public String[] requires() {
	return new String[] {"text/xml"};
    }

    public String constructedType() {
	return "text/html";
    }

    /**
     * Renders the document's text/xml with the stylesheet that its xml-stylesheet PI names,
     * which the document gives as a referred document.
     */
    public ExternalRepresentation convert(Document2 d)
	throws MimeTypeNotSupported, DeviceError {
	try {
	    ByteArrayOutputStream xml = new ByteArrayOutputStream();
	    // The whole XML is held in memory because it is scanned for the processing instruction
	    // here and read a second time by process.
	    StreamUtilities.copy(d.getExternalRepresentation("text/xml").getInputStream(), xml);
	    // Decoded with the platform default charset, used only to locate the processing
	    // instruction text.
	    String text = xml.toString();
	    int pi = text.indexOf("<?xml-stylesheet ");
	    if (pi < 0)
		throw new DeviceError("XML document without stylesheet");
	    // Example: for <?xml-stylesheet href="a.xsl"?>, pi+2 skips the <? and the substring runs
	    // up to the ?>, so getHref yields a.xsl. Without an href the name passed is null, and
	    // without a closing ?> the substring throws StringIndexOutOfBoundsException, which
	    // propagates.
	    Document2 xsl = d.getReferredDocument(getHref(text.substring(pi + 2, text.indexOf("?>", pi))), null);
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    // Reads the stylesheet in the first mime type it offers, and the Expression passed to
	    // evaluate is null.
	    if (!process(new ByteArrayInputStream(xml.toByteArray()),
		    xsl.getExternalRepresentation(xsl.getsupportedMimeTypes()[0]).getInputStream(),
		    out, backend, null))
		throw new DeviceError("Cannot render the document");
	    // The result is labelled text/html even when another backend class was chosen.
	    return new XSLXMLconverterResult(new ByteArrayInputStream(out.toByteArray()), constructedType());
	} catch (IOException e) {
	    throw new DeviceError("Cannot read the document: " + e.getMessage());
	} catch (DocumentNotFound e) {
	    throw new DeviceError("Stylesheet not found: " + e.getMessage());
	}
    }

    /**
     * Directory searched first for IMPORT files and given to scripts; when it is null, File
     * resolves names against the current directory.
     */
    protected String source_path;

    public void setSourcePath(String sourcePath) {
	source_path = sourcePath;
    }
    /**
     * Fallback directories for IMPORT lookup, tried in order after source_path.
     */
    protected Vector global_path = new Vector();
    
    public void addGlobalPath(String sourcePaths) {
	if(sourcePaths == null)
	    return;
	
	// Tokens are inserted at index 0, 1, 2 and so on, so one call's paths keep their order but go
	// ahead of paths added earlier, e.g. adding b and then x,y gives x, y, b.
	StringTokenizer t = new StringTokenizer(sourcePaths, ",");
	int index = 0;
	while (t.hasMoreTokens())
	    global_path.insertElementAt(t.nextElement(), index++);
    }

    public boolean process(InputStream xmlInputStream,
			InputStream xslInputStream,
	                OutputStream outputbuffer,String langclass,String Expression) {
	// style is static and shared by all instances; it is cleared before each run and then set by
	// the PI and doctype callbacks below.
	style = null;
	boolean processFailed = false;
	
	// Wraps the caller's stream, which is flushed at the end in every case but never closed.
	PrintWriter out_print = new PrintWriter(outputbuffer);

	try {
	    // langclass must name a Backend with a no-argument constructor; otherwise the catch marks
	    // the run as failed.
	    Backend master = (Backend) Class.forName(langclass).newInstance();
	    // A default script is installed first, and a script-language PI in the stylesheet may
	    // replace it below.
	    Script script = new PnutsScript();
	    script.init();
	    script.setSourcePath(source_path);
	    master.setScript(script);
	    // The backend gets this table before parsing, and the same table is filled during parsing,
	    // so a backend that keeps the reference sees every id.
	    final Hashtable ids = new Hashtable();	
	    master.setIDs(ids);
	    Lark xml_lark = new Lark();
	    // Keeps the full element tree with its text so that the interpreter can walk it.
	    xml_lark.buildTree(true);
	    xml_lark.saveText(true);
	    
	    final XMLXSLconverter converter = this;
	    
	    Element styleEl;
	    Element externalTree = xml_lark.readXML
		(new Handler() {
		    // A stylesheet PI sets style to its href, which is null if the PI has no usable href.
		    public boolean doPI(Entity entity, String piData) {
			if (converter.stylesheetPI(piData)) {
			    style = converter.getHref(piData);
			    
			}
			return false;
		    }
		    // Falls back to the doctype name plus .xsl, e.g. doc.xsl, but only when no stylesheet
		    // PI came earlier.
		    public boolean doDoctype(Entity entity, String doctypeName, String publicId) {
			if (style != null) 
			    return false;
			style = doctypeName + ".xsl";
			return false;
		    }
		    
		    public boolean doSTag(Entity entity, Element el) {
			// A repeated id keeps the last element seen.
			if (el.attribute("id") != null)
			    ids.put(el.attribute("id").value(), el);
			return false;
		    }
		}, new XmlInputStream(xmlInputStream));
		
		
	    // Only the caller's stream is read as the stylesheet; the style name found above does not
	    // pick a file.
	    InputStream styleInputStream = xslInputStream; // assuming there is one only
		
	    /* Put read xsl in an AST Element */
	    Lark style_lark = new Lark();
	    style_lark.buildTree(true);
	    style_lark.saveText(true);
	    XSLInterpreter interp = new XSLInterpreter(master);
	    	    // The handler loads each IMPORT into this interpreter while parsing, so imported
	    	    // rules are added before the main sheet's own importStyle below.
	    	    xslHandler hnd = new xslHandler(source_path, global_path, interp);
		    styleEl = style_lark.readXML
			(hnd, new XmlInputStream(styleInputStream));
		    try {
			// hnd.language is null unless an xsl-script-language PI set it, in which case forName
			// throws and the default script stays.
			Class scriptClass = Class.forName(hnd.language, false, XMLXSLconverter.class.getClassLoader());
			// A named class that is not a Script is ignored.
			if (Script.class.isAssignableFrom(scriptClass)) {
			    Script scr = (Script)scriptClass.newInstance();
			    if (source_path != null)
				scr.setSourcePath(source_path);
			    master.setScript(scr);
			}
		    }
		    catch (Exception e) { ; }
		    interp.importStyle(styleEl);
	    // Output goes through out_print and the chosen backend, and Expression is passed on
	    // unchanged.
	    interp.evaluate(externalTree, master, out_print, Expression);
	}
	catch (StyleNotFound notFound) {
	    // Only the message is printed, and the run reports failure.
	    processFailed = true;
	    System.out.println(notFound.getMessage());
	}
	catch (Exception e1) {
	    processFailed = true;
	    e1.printStackTrace();
	}
	// Runs after either outcome, so partial output still reaches outputbuffer.
	out_print.flush();
	return !processFailed;
    }
	   
		           
		

    
    /**
     * takes a processing instruction & returns true if its the stylesheet PI
     */
    static private boolean stylesheetPI(String piData) {
	// The data must begin with xml-stylesheet followed by a space.
	if (piData.indexOf("xml-stylesheet ") == 0)
	    return true;
	return false;
    }
    
    /**
     * takes a processing instruction, finds the value of the href attr.
     * and returns the attribute value.  Doesn't test whether or
     * not this is the stylesheet PI, it does test that we have
     * an href value.
     *
     * @return the url of the style sheet (or null, if can't be found).
     */
    static private String getHref(String piData) {
	// Requires a space before href and double quotes around the value, so single-quoted values
	// give null. Example: in xml-stylesheet href="s.xsl", start moves past the first quote after
	// href= and the next quote ends the value s.xsl.
	int start = piData.indexOf(" href=");
	if (start == -1)
	    return null;
	start = piData.indexOf('"', start);
	if (start == -1)
	    return null;
	start++;
	int end = piData.indexOf('"', start);
	if (end == -1)
	    return null;
	return piData.substring(start, end);
    }
    /**
     * Shared across every instance and every call of process.
     */
    static String style;
    

/**
 * Parses one stylesheet file, recording its script language and loading each IMPORT into the
 * shared interpreter by recursing on a new handler.
 */
private class xslHandler extends Handler {
    String source_path;
    /**
     * Set by an xsl-script-language PI and stays null otherwise.
     */
    String language;
    Vector global_path;
    XSLInterpreter interp;

    
    xslHandler(String sourcePath, Vector globalPath, XSLInterpreter i) {
	source_path = sourcePath;
	global_path = globalPath;
	interp = i;
    }
    
    public boolean doPI(Entity entity, String piData) {
	if (piData.indexOf("xsl-script-language") == 0) {
	    // Skips the 19-character keyword plus one more character, then trims, so
	    // xsl-script-language Foo gives Foo. PI data of only the keyword throws
	    // StringIndexOutOfBoundsException here.
	    String l = piData.substring(20);
	    l = l.trim();
	    language = l;
	}
	return false;
    }
    
    
    public boolean doSTag(Entity entity, Element tag) {
	try {
	    // Only elements whose type is exactly IMPORT are handled.
	    if (! tag.type().equals("IMPORT")) 
		return false;
	    
	    String url;
	    
	    Attribute h = tag.attribute("href");
	    if (h == null)
		return false;
	    
	    url = h.value();
	    
	    // Lookup order is source_path first, then each global path entry in turn, stopping at the
	    // first file that exists.
	    File f = new File(source_path, url);
	    if (! f.exists()) {
		Enumeration i = global_path.elements();
		while ((! f.exists()) && i.hasMoreElements()) 
		    f = new File(i.nextElement().toString(), url);
		
		if (! f.exists()) {
		    StringBuffer path = new StringBuffer();
		    for (Enumeration e = global_path.elements(); 
			 e.hasMoreElements(); ) {
			path.append(e.nextElement().toString());
			if (e.hasMoreElements())
			    path.append(",");
		    }
		    // The message names the last path tried and every search directory, and the catch
		    // below only prints it, so the outer parse continues without that import.
		    throw new StyleNotFound(XMLXSLconverter.this, f + " in " + source_path + "," + path.toString());
		}
	    }
	    
	    FileInputStream fin = new FileInputStream(f);
	    try {
	    
	    /* sets everything up for parsing the sub style sheet */
	    Lark style_lark = new Lark();
	    style_lark.buildTree(true);
	    style_lark.saveText(true);

	    // A fresh handler per file lets nested imports share the source path, global paths and
	    // interpreter.
	    Element styleEl = 
		style_lark.readXML(new xslHandler(source_path, global_path, interp),
				   new XmlInputStream(fin));
	    /* imports the style sheet (can throw conformity exception) */
	    interp.importStyle(styleEl);
	    } finally {
		// Closes the file even when parsing or importStyle fails.
		fin.close();
	    }
	}
	catch (StyleNotFound notFound) {
	    System.err.println(notFound.getMessage());
	}
	catch (FileNotFoundException notFound) {
	    System.err.println(notFound.getMessage());
	}
	catch (ConformityException ce) {
	    System.err.println(ce.getMessage());
	}
	catch (Exception e) {
	    // Every failure is only printed to standard error, so a bad import does not stop the outer
	    // parse.
	    System.err.println(e.getMessage());
	}
	return false;
    }
}
    
    /**
     * Raised when an IMPORT file exists in none of the search directories; its message prefixes
     * the text it is given.
     */
    private static class StyleNotFound extends Exception {
	private XMLXSLconverter converter;
	public StyleNotFound(XMLXSLconverter converter, String style) {
	    super("Style file not found.  Looked for style " + style);
	    this.converter = converter;
	    this.converter = converter;
	}
    }
}
