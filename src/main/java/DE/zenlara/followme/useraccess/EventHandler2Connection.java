package DE.zenlara.followme.useraccess;

/**
 * Operations an event handler calls on a connection; every send variant reports device failures as
 * DeviceError.
 */
public interface EventHandler2Connection {
    public void send(Document doc, Connection2EventHandler eventhandler, QualityOfService qos) throws DeviceError;
    public void send(Document doc) throws DeviceError;
    public void send(Document2 doc) throws DeviceError;
    // send the rendered document as InputStream or as URL if that is what the UserAccess can do
    public void sendraw(ExternalRepresentation raw) throws DeviceError;
    // Sets the connection authority entity
    public void setEventHandler(Connection2EventHandler eventhandler);
    // close the connection (eventhandler can be set to null)
    public void close();
}
