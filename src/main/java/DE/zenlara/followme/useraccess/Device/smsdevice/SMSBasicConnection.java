/*
 * Base for SMS device connections: it turns incoming documents into plain text and leaves the
 * actual delivery to a subclass through sendSMS. init must run first, because the send paths read
 * the stored telephone number and use the gateway's converter. Old-style documents must be XML and
 * are rendered with their attached XSL; Document2 values are converted by the gateway and then
 * copied out as text by sendraw. FlexiNet failures on every path are printed and rethrown as
 * DeviceError.
 */
package DE.zenlara.followme.useraccess.device.smsdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection2EventHandler;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceTemporaryNotAvailable;
import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.Document2;
import DE.zenlara.followme.useraccess.ExternalRepresentation;
import DE.zenlara.followme.useraccess.QualityOfService;
import DE.zenlara.followme.useraccess.XMLXSLconverter;
import DE.zenlara.followme.useraccess.util.StreamUtilities;

import UK.co.selvovia.flexinet.core.FlexiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class SMSBasicConnection implements SMSConnection  {
	protected String telnumber;
	Properties properties;
	Connection2EventHandler eventhandler;
	SMSGateway parent;

	public void init(String _telnumber, Properties props, SMSGateway gateway) {
		telnumber = _telnumber;
		properties = props;
		parent = gateway;
	}


  /**
   * Stores the handler, then renders and sends through the single-argument form.
   */
  public void send(Document doc, Connection2EventHandler eventhandler, QualityOfService QoS) throws DeviceError, DeviceTemporaryNotAvailable  {

		// QoS is ignored...

		this.eventhandler = eventhandler;
		send(doc);
	}

	public void send (Document doc) throws DeviceError, DeviceTemporaryNotAvailable   {

		try {
			Debug.trace(this, "Document arrived: Type = "+doc.getMimeType());

			// Only the MIME type text/xml is accepted; any other type raises DeviceError without
			// contacting the gateway.
			if ( doc.getMimeType().equals("text/xml") ) {

				Debug.trace(this, "XMLDocument arrived");
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				InputStream xml = doc.getExternalRepresentation();
				InputStream xsl = doc.getXSL().getExternalRepresentation();
				// The gateway's converter is assumed to be an XMLXSLconverter here; process
				// returning false means no text was produced, so nothing is sent.
				XMLXSLconverter xmlxsl				= (XMLXSLconverter)parent.getSimpleConverter();
				try {
					if (!xmlxsl.process(xml, xsl, output,"DE.zenlara.followme.useraccess.util.FollowMeASCII","shortText"))
						throw new DeviceError("Cannot render the SMS");
					String result = output.toString();
					sendSMS(telnumber, result);
				} finally {
					// The nested finally closes the XSL stream even when closing the XML stream
					// throws, and errors from closing are dropped so they cannot hide the outcome
					// of the send.
					try {
						try {
							xml.close();
						} finally {
							xsl.close();
						}
					} catch (IOException e) {
					}
				}
			} else {
				throw new DeviceError("This SMS gateway can only handle XML-documents");
			}

		} catch (FlexiException e) {
			e.printStackTrace(System.out);
			throw new DeviceError("Problems with FlexiNet");
		}

	}

  public void send (Document2 doc) throws DeviceError, DeviceTemporaryNotAvailable   {
		try {
			Debug.trace(this, "Document arrived");
			ExternalRepresentation er = parent.getSimpleConverter().convert(doc);
			sendraw(er);
		} catch (FlexiException e) {
			e.printStackTrace(System.out);
			throw new DeviceError("Problems with FlexiNet");
		}

	}

  /**
   * sends the converted document to the device
   */
	public void sendraw(ExternalRepresentation er) throws DeviceError   {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			InputStream is = er.getInputStream();
			StreamUtilities.copy(is, output);
			// The bytes are decoded with the platform default charset before being passed on as
			// the message text.
			String text = output.toString();
			sendSMS(telnumber, text);
		} catch( IOException e) {
			throw new DeviceError("Cannot copy output to SMS-Gateway: "+e);
		} catch (FlexiException e) {
			e.printStackTrace(System.out);
			throw new DeviceError("Problems with FlexiNet");
		}
	}




  /**
   * Subclasses perform the real delivery to the given number and signal whether the failure is
   * permanent or temporary.
   */
  protected abstract void sendSMS(String telephoneNumber, String text) throws DeviceError, DeviceTemporaryNotAvailable;


  /**
   * Closing, setting a quality of service and reading it back do nothing, and the getter returns
   * null.
   */
  public void close()  {
	}
  public void setEventHandler(Connection2EventHandler eventhandler)   {
		this.eventhandler = eventhandler;
	}
  public void setQualityOfService(QualityOfService newService)  {
	}
  public QualityOfService getQualityOfService()  {
		return null;	}
}
