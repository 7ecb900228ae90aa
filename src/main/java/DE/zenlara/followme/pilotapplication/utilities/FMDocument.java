/*
 * Wraps text as a Document whose content is served as a FlexiNetInputStream3 over the string's
 * bytes, taking the text either directly or from an FMInformationSpace entry. Mime type and an
 * associated XSL document are plain settable fields, starting as "" and null.
 */
package DE.zenlara.followme.pilotapplication.utilities;

import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.util.FlexiNetInputStream3;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;


public class FMDocument implements Document
{

  private InputStream inputStream;
  private String mimeType = "";
  private Document xsl;

  public FMDocument(String filename, FMInformationSpace informationSpace)
    throws RemoteException
  {
    try
    {
      // Sets the space's current directory to XSL, so the following get looks up filename there;
      // any failure, including a missing entry, surfaces as RemoteException.
      informationSpace.getDirectory("XSL");
      String document = (String)informationSpace.get(filename);
      this.inputStream = new ByteArrayInputStream(document.getBytes());
    }
    catch (Exception e)
    {throw new RemoteException("Exception "+e, e);}
  }

  public FMDocument(String document)
    throws RemoteException
  {
    // On failure the message is printed and inputStream stays null.
    try { this.inputStream = new ByteArrayInputStream(document.getBytes()); }
    catch (Exception e)
    {System.out.println("Exception "+e);}
  }


  public InputStream getExternalRepresentation()
  {
    FlexiNetInputStream3 stream = null;
    try {
      stream = new FlexiNetInputStream3(inputStream);
    }
    catch (IOException ioException)
    {
      System.out.println("Exception "+ioException);
    }
    // Null when wrapping the stream failed.
    return (InputStream)stream;
  }

  public String getMimeType()
  {
    return mimeType;
  }

  public void setMimeType(String mimeType)
  {
    this.mimeType = mimeType;
  }

  public Document getXSL()
  {
    return xsl;
  }

  public void setXSL(Document xsl)
  {
    this.xsl = xsl;
  }
}
