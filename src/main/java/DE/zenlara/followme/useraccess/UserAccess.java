/*
 * Entry point that opens a connection from a connectivity description or returns the gateway for a
 * device type.
 */
package DE.zenlara.followme.useraccess;

public interface UserAccess{
	Connection openConnection(ConnectivityDescription connectivity)
		throws DeviceNotAvailable, DeviceError, DeviceTemporaryNotAvailable;	
	
        DeviceGateway getDevice(String devtype)
		throws DeviceNotAvailable,DeviceError;
}
