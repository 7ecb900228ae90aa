/*
 * Request with two parameters, keyed by the exact strings Mime and Name; set ignores other keys
 * and get returns null for them.
 */
package DE.zenlara.followme.useraccess;

public class FollowMeServletRequest {
    public String mime;
    public String name;

    public String getParameter(String Name){
	String mn = null;
	if ("Mime".equals(Name))
	    mn= mime;
	if ("Name".equals(Name))
	    mn= name;
	return mn;
    }
    public void setParameter(String Key,String Name){ 
	if ("Mime".equals(Key))
	    mime= Name;
	if("Name".equals(Key))
	    name= Name;
    }
}
