package UK.co.selvovia.flexinet;

public class Copyright 
{
  /**
   * Runs on class initialization, so the banner appears at most once per class loader.
   */
  static 
  {
    System.out.println("* FlexiNet & MOW are copyright (c) 1997,1998 " +
		     "Example Software Co on behalf of");
    System.out.println("* the sponsors for the time being of the Example " +
		     "Research Group");
  }

  /**
   * Has no body; calling it only forces class initialization and so prints the banner.
   */
  public static final void echo() {}


  public static final String Text1Line =
	"FlexiNet & MOW are copyright (c) 1997,1998 Example Software Co on behalf of "+
	"the sponsors for the time being of the Example Research Group";

  public static final String Text2Line1 =
	"FlexiNet & MOW are copyright (c) 1997,1998 Example Software Co on behalf of";

  public static final String Text2Line2 =
	"the sponsors for the time being of the Example Research Group";

  public static final String Text4Line1 = "FlexiNet & MOW are copyright";
  
  public static final String Text4Line2 = "(c) 1997,1998 Example Software Co";
  
  public static final String Text4Line3 = "on behalf of the sponsors for the";
  
  public static final String Text4Line4 = "time being of the Example Research Group";
}
