/*
 * Turns a Document2 into an ExternalRepresentation for HTTP output. It prefers, in turn, a direct
 * text/html representation, then an XML document run through an XMLXSLconverter, and finally
 * whatever type the document lists first. Failures on the XML path and on the fallback are
 * rethrown as DeviceError.
 */
package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.Document2;
import DE.zenlara.followme.useraccess.ExternalRepresentation;
import DE.zenlara.followme.useraccess.MimeTypeNotSupported;
import DE.zenlara.followme.useraccess.SimpleConverter;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

public class
HttpConverter
implements SimpleConverter {
	
    SimpleConverter xmlxslConverter = 
	new XMLXSLconverter(null);
	
    public ExternalRepresentation convert(Document2 d)
	throws MimeTypeNotSupported, DeviceError{
	
	if (d == null){
	    throw new DeviceError("Converter got an empty document.");
	}
	
	Debug.trace(this, "Document(Type2) conversion requested: Type[0] = " + (d.getsupportedMimeTypes().length > 0 ? d.getsupportedMimeTypes()[0] : null) );
	for(int j = 0; j < d.getsupportedMimeTypes().length; j++){
	    if(d.getsupportedMimeTypes()[j].equals("text/html")){
		// A document that lists text/html but fails to provide it is only traced and falls through
		// to the XML search.
		try{
		    return d.getExternalRepresentation("text/html");
		}catch(MimeTypeNotSupported e1){
		    Debug.trace(this,"Usage Error: Document claims to support text/html, but does not provide an external representation");
		}
	    }
	}
	for(int j = 0; j < d.getsupportedMimeTypes().length; j++){
	    if(d.getsupportedMimeTypes()[j].equals("text/xml")){
		try{
		    Debug.trace(this, "XML Document(Type2) arrived: Type = " + d.getsupportedMimeTypes()[0] );
		    return xmlxslConverter.convert(d);
		}catch(MimeTypeNotSupported e1){
		    throw new DeviceError(
					  "Internal Error: Converter got wrong document. "+e1
					  );
		}catch(DeviceError e2){
		    throw new DeviceError(
					  "Internal Error: Converter does not work as expected."+e2
					  );
		}
	    }
	}
	// An empty type list is rejected here because the fallback below indexes element 0.
	if (d.getsupportedMimeTypes().length == 0)
	    throw new DeviceError("The document, the agent sent, does not support a correct MIME-type");
	// Example: a document listing only text/html whose representation failed reaches this point,
	// asks for text/html again, and ends in DeviceError.
	try{
	    return d.getExternalRepresentation(d.getsupportedMimeTypes()[0]);
	}catch(MimeTypeNotSupported e){
	    throw new DeviceError(
				  "Internal Error: Agent sent wrong document. "+e
				  );
	}
    }
    
    /**
     * Reports text/xml as the input type, while convert also passes through HTML and other types.
     */
    public String[] requires(){
	String[] s = new String[1];
	s[0] = "text/xml";
	return s; 
    }
    
    public String constructedType(){
	return "text/html";
    }
  
   public HttpConverter()
    throws DeviceError{
	
    }
}
