package DE.zenlara.followme.useraccess;

/**
 * A device or its gateway failed. Unchecked: gateways throw it from open, which declares nothing.
 */
public class DeviceError extends RuntimeException {
	public DeviceError(String msg) {
		super(msg);
	}
	public DeviceError() {
		super();
	}
}
