/*
 * Keeps an array of capability names passed at construction.
 */
package DE.zenlara.followme.useraccess;

public class DeviceCapability{
	/**
	 * Stays null when the no-argument constructor is used.
	 */
	String[] DeviceCapabilities;
	
	public DeviceCapability(){
	}
	public DeviceCapability(String[] capabilities){
		DeviceCapabilities = capabilities;
	}
	public boolean IsSupported(String capability){
		return true;
	}
	public String whatSupports(){
		return "";
	}

}
