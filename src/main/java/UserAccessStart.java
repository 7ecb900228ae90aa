/*
 * Starts the user-access service by building a UserAccessImpl from "properties", printing any
 * exception.
 */
import DE.zenlara.followme.useraccess.UserAccessImpl;

public class UserAccessStart
{
  public static void main(String args[])
  {
    try {
		new UserAccessImpl("properties");

    }
    catch(Exception e) {
      System.out.println("Exception: "+e);
      e.printStackTrace();
    }

  }
}
