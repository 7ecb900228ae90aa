package De.zenlara.followme.useraccess;

/**
 * ServletRequest: just a dummy to run preconsome-agent. 
 *
 */
public class ServletRequest {

    /**
     * Package-private, so only classes in this package read it.
     */
    String Req;

}
