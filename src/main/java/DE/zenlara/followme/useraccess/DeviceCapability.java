package DE.zenlara.followme.useraccess;

public class DeviceCapability{
	String[] DeviceCapabilities;
	
	public boolean IsSupported(String capability){
		return true;
	}
	public String whatSupports(){
		return "";
	}

}
