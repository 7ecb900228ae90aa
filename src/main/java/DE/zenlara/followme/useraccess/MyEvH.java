/*
 * Sample event handler that answers a service request by its Name parameter. For the .xml name it
 * writes a small XML document whose stylesheet processing instruction points at the .xsl name, and
 * for that .xsl name it writes rules that render Stock, Name and Value elements as an HTML table.
 * All output goes through the stream set on the response, and eventReceiver echoes events to
 * standard output while the close and error callbacks do nothing.
 */
package DE.zenlara.followme.useraccess;

public class MyEvH implements EventHandler{
	/**
	 * Ordinary method, not a constructor, that returns this instance.
	 */
	public EventHandler MyEvH() {
	    return this;
	}
	public void init(String name){}
	public void service(FollowMeServletRequest followmereq, FollowMeServletResponse followmeresp){
	    System.out.println("Start EvH");
	    // Null when the caller set no stream on the response, and then the writes below fail.
	    FollowMeOutputStreamIface  outStream=followmeresp.getOutputStream(); 
	    System.out.println("Request:"+followmereq.getParameter("Name"));
     
	    // Name must be set on the request, because a null name throws NullPointerException here.
	    if (followmereq.getParameter("Name").equals("orcl.xml")){
		//handle XML file or any other file you want to get over the Follow Me Framework
		try{
		    System.out.println("Open Socket");
		    // simplified example
		    outStream.println("<?xml version = \"1.0\"?>\n");
		    System.out.println("Flush");
		    System.out.println("print xsl");
		    // The href names the document served by the second branch, so a converter reading this
		    // XML asks for that stylesheet next.
		    outStream.println("<?xml-stylesheet href=\"orcl.xsl\"?>");
		    outStream.println("<Oracle>\n");
		    outStream.println("<Stock>");
		    outStream.println(" <Name> ORCL </Name>");
		    outStream.println(" <Value> 27.12 </Value>");
		    outStream.println("</Stock>\n");
		    outStream.println("</Oracle>");
		}
		catch(SecurityException e){
		    System.out.println("Security Exception:"+e);}
	    }
	    
	    // This check is separate from the first rather than an else branch, but the two names
	    // differ, so one request gets at most one document.
	    if (followmereq.getParameter("Name").equals("orcl.xsl")){
		
		// handle XSL File 
		
		outStream.println("<xsl>\n");
		outStream.println("<rule>");
		outStream.println("<root/>");
		outStream.println("\t<HTML>");
		outStream.println("\t<BODY>");
		outStream.println("\t<table table-width=\"60 mm\"><TR><TH>Name</TH><TH>Value</TH></TR>");
		outStream.println("\t<children/>");
		outStream.println("\t</table>");
		outStream.println("\t</BODY>");
		outStream.println("\t</HTML>");
		outStream.println("\t</rule>\n");
		// The following rules map Stock to a table row and Name and Value to italic and bold
		// cells.
		outStream.println("<rule>");
		outStream.println("<target-element type=\"Stock\"/>");
		outStream.println("\t<TR>");
		outStream.println("\t<children/>");
		outStream.println("\t</TR>");
		outStream.println("\t</rule>\n");
		outStream.println("<rule>");
		outStream.println("<target-element type=\"Name\"/>");
		outStream.println("\t<TD>");
		outStream.println("\t<I><children/></I>");
		outStream.println("\t</TD>");
		outStream.println("\t</rule>\n");
		outStream.println("<rule>");
		outStream.println("<target-element type=\"Value\"/>");
		outStream.println("\t<TD>");
		outStream.println("\t<B><children/></B>");
		outStream.println("\t</TD>");
		outStream.println("\t</rule>\n");
		outStream.println("</xsl>");
	    }
	    System.out.println("Fertig mit EvH");
	}
	public void eventReceiver(String s){
	    System.out.println(s);
	}	
	public void ConnectionClose(){
	}

	public void TransmissionError(){
	}
}
