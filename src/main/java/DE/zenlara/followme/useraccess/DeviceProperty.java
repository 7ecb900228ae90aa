/*
 * Mutable holder for one property string of a device, null until set.
 */
package DE.zenlara.followme.useraccess;

public class DeviceProperty{
	String DeviceProperties;
	public String getProperties(){
		return DeviceProperties;
	}
	public void setDeviceProperties(String deviceproperties){
		this.DeviceProperties=deviceproperties;
	}
	
}
