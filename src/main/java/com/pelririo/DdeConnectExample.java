package com.pelririo;

/**
 * Exemple: connexion client au service <code>FMCLIENT</code>, topic <code>SENDFAX</code>, comme
 * le fait l'appareil fax de FollowMe. Affiche ce que répond ddeConnect.
 */
public class DdeConnectExample {
    public static void main(String[] args) {
    	Jddeml dde = new Jddeml();
    	boolean ok = dde.ddeConnect("FMCLIENT", "SENDFAX");
    	System.out.println("ddeConnect(FMCLIENT, SENDFAX): " + ok);
    	if(ok) {
    		dde.ddeDisconnect();
    	}
    }
}
