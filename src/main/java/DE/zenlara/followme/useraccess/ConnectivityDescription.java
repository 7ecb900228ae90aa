/*
 * Holds a device's type, number and host; openConnection uses the host to choose local or remote,
 * and the type as the gateway name.
 */
package DE.zenlara.followme.useraccess;

public class ConnectivityDescription {
	public  String Devtype=null;
	public  String Devnumber=null;
	public  String Devhost=null;
			
	public ConnectivityDescription (){
	}
	
	public ConnectivityDescription(String type,String number,String host){
		this.Devtype=type;
		this.Devnumber=number;
		this.Devhost=host;
	}
	
	public String getType(){
		return Devtype;
	}
	
	public String getNumber(){
		return Devnumber;
	}
	
	public String getHost(){
		return Devhost;
	}
	/**
	 * Renders as type.number@host, and unset fields print as null, e.g. null.3@h.
	 */
	public String toString(){
		return Devtype+"."+Devnumber+"@"+Devhost;
	}
}
