/*
 * Interface for a document that lists its MIME types, renders one on request, and resolves
 * referred documents.
 */
package DE.zenlara.followme.useraccess;

import java.util.Properties;

public interface Document2 {
	
	//getting external representation of the document
	public String[] getsupportedMimeTypes();
	public ExternalRepresentation getExternalRepresentation(String s) throws MimeTypeNotSupported;
 	public Document2 getReferredDocument (String address, Properties properties) throws DocumentNotFound;	
}
