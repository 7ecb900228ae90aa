/*
 * Builds a plain Session for both requests; informFreed does nothing here.
 */
package UK.co.selvovia.flexinet.core.call;

public class SessionFactory {
    public Session getSessionB() {
	return new Session();
    }
  
    public Session getSessionNB() {
	return new Session();
    }
  
    public void informFreed() {
    }
}
