/*
 * Response that hands a handler the stream to write into; getOutputStream returns null until
 * setOutputStream is called.
 */
package DE.zenlara.followme.useraccess;

public class FollowMeServletResponse  {
	public FollowMeOutputStreamIface out;
	public FollowMeServletResponse(){
	    System.out.println("FMSR");}
    
	public  FollowMeOutputStreamIface getOutputStream() {
		return out;
	}

	public void setOutputStream(FollowMeOutputStreamIface myoutputstream){
		this.out=myoutputstream;
	}

}
