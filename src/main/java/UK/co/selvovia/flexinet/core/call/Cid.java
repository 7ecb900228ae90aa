package UK.co.selvovia.flexinet.core.call;

/**
 * Key of an up session: the peer's address and the peer's id for it.
 */

public class Cid
{
	Object addr;
	int remoteid;
	
	public
	Cid(Object addr, int remoteid)
	{
		this.addr = addr;
		this.remoteid = remoteid;
	}
	
	public int
	hashCode()
	{
		return addr.hashCode() ^ remoteid;
	}
	
	public boolean
	equals(Object o)
	{
		if (o instanceof Cid)
		{
			Cid c = (Cid) o;
			return (remoteid == c.remoteid) && addr.equals(c.addr);
		}
		else
			return false;
	}
	
	public String
	toString()
	{
		return "Cid[" + addr + "," + remoteid + "]";
	}
}
