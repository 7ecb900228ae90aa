/*
 * Subtype of DeviceError, with or without a message.
 */
package DE.zenlara.followme.useraccess;

public class GatewayNotAvailable extends DeviceError {

	public GatewayNotAvailable(String msg) {
		super(msg);
	}

	public GatewayNotAvailable() {
		super();
	}

}
