/*
 * Pairs the stream and MIME type given to the constructor; both getters return those stored values
 * unchanged.
 */
package DE.zenlara.followme.useraccess;

import java.io.InputStream;

class XSLXMLconverterResult implements ExternalRepresentation {
    InputStream is = null;
    String type = null;

    public InputStream getInputStream(){
	return is;
    }
    
    public String  getMimeType(){
	return type;
    }
    
    public XSLXMLconverterResult(InputStream istream, String mimetype){
	is = istream;
	type = mimetype;
    }

}
