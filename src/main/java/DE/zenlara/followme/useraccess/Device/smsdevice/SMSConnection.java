package DE.zenlara.followme.useraccess.device.smsdevice;

import DE.zenlara.followme.useraccess.EventHandler2Connection;
import DE.zenlara.followme.useraccess.QualityOfService;

/**
 * A connection to a mobile phone that takes short text messages.
 */
public interface SMSConnection extends EventHandler2Connection {
	QualityOfService getQualityOfService();
	void setQualityOfService(QualityOfService qos);
}
