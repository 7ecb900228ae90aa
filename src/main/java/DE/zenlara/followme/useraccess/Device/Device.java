/*
 * Holds a device's capability and property objects; each setter replaces the stored reference and
 * each getter returns it, which is null until set.
 */
package DE.zenlara.followme.useraccess.Device;

import DE.zenlara.followme.useraccess.DeviceCapability;
import DE.zenlara.followme.useraccess.DeviceProperty;

public class Device
{
	DeviceCapability DevCapabilities;
	DeviceProperty DevProperties;
	
	public DeviceCapability getDeviceCapabilities()
	{
		return DevCapabilities;
	}

	public DeviceProperty getDeviceProperties()
	{
		return DevProperties;
	}

	public void setDeviceCapabilities(DeviceCapability obj)
	{
		DevCapabilities=obj;
	}

	public void setDeviceProperties(DeviceProperty obj)
	{
		DevProperties=obj;
	}
}
