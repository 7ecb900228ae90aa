package DE.zenlara.followme.useraccess;

import java.io.InputStream;

/**
 * A rendered document: its bytes as a stream plus the MIME type describing them.
 */
public interface ExternalRepresentation {
    
//  returns a data stream that contains the data of the document
    public InputStream getInputStream();
// the mime typ of the document
    public String getMimeType();
}
