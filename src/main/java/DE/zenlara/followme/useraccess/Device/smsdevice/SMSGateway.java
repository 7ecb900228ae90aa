package DE.zenlara.followme.useraccess.device.smsdevice;

import DE.zenlara.followme.useraccess.SimpleConverter;

/**
 * The gateway of SMS connections; it gives them the converter that renders documents as text.
 */
public interface SMSGateway {
	SimpleConverter getSimpleConverter();
}
