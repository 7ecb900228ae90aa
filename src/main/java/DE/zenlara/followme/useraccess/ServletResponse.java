package De.zenlara.followme.useraccess;

/**
 * its a dummy class to run preconsome-Agent without implementing WSDL
 */
public class ServletResponse {

    /**
     * Package-private, so only classes in this package read it.
     */
    String Res;

}
