package DE.zenlara.followme.tempStuff;

/**
 * Host name and port of a trader, as parsed from its name.
 */

public class TraderName
{
    public String hostname;
    public int port;
}
