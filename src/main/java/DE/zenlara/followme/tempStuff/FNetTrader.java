package DE.zenlara.followme.tempStuff;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote interface of the RMI trader FNetTraderImpl: a store of
 * objects under keys.
 */

public interface FNetTrader extends Remote
{
    public void put(String key, Object value, Class type) throws RemoteException;

    public void put(String key, Object value, String description) throws RemoteException;

    public void put(String key, Object value) throws RemoteException;

    public Object get(String key) throws RemoteException;

    public void delete(String key) throws RemoteException;
}
