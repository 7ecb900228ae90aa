package DE.zenlara.followme.pilotapplication.events;

import java.io.Serializable;

/**
 * The category a query looks for: an identifier and up to three levels, e.g. "Musik", "Konzert".
 * Every field starts empty.
 */
public class FMEventCategory
	implements Serializable{

	public String Identifier	= "";
	public String Level1		= "";
	public String Level2		= "";
	public String Level3		= "";

	public FMEventCategory(){
	}

	public String getIdentifier(){
		return Identifier;
	}

	public String getLevel1(){
		return Level1;
	}

	public String getLevel2(){
		return Level2;
	}

	public String getLevel3(){
		return Level3;
	}
}
