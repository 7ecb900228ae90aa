/*
 * Device link that sends an event with its handler under a quality of service, and takes an output
 * stream.
 */
package DE.zenlara.followme.useraccess;

public interface Connection {

	void send(String event, EventHandler evh, QualityOfService qos)
		throws DeviceError;
	
	QualityOfService getQualityOfService();
	void setQualityOfService(QualityOfService qos);
	void setFMOS(FollowMeOutputStreamIface fmos);
}
