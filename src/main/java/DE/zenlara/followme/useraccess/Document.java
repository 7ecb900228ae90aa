package DE.zenlara.followme.useraccess;

import java.io.InputStream;

/**
 * Content a connection writes out to the user, optionally paired with a stylesheet document.
 */
public interface Document {
	
	//Document of the type mimetype
	//the user should write out into the connection
	public String getMimeType();
	//creates an InputStream, the connection must write out to the user.
	public InputStream getExternalRepresentation();
	// Stylesheet reference for transformation (e.g. XML into WML)
	public Document getXSL(); 
	public void setXSL (Document xslstyle);
}
