package DE.zenlara.followme.useraccess;

/**
 * No gateway for the device type, neither here nor at the remote user access.
 */
public class DeviceNotAvailable extends DeviceError {
	public DeviceNotAvailable(String msg) {
		super(msg);
	}
	public DeviceNotAvailable() {
		super();
	}
}
