package DE.zenlara.followme.pilotapplication.events;

import java.io.Serializable;

/**
 * Where a query looks for events: a point with a radius, or a postcode (PLZ). The numbers start
 * at 0 and the PLZ empty.
 */
public class FMEventLocation
	implements Serializable{

	public int X			= 0;
	public int Y			= 0;
	public int Rad			= 0;
	public String PLZ		= "";

	public FMEventLocation(){
	}

	public int getX(){
		return X;
	}

	public int getY(){
		return Y;
	}

	public int getRad(){
		return Rad;
	}

	public String getPLZ(){
		return PLZ;
	}
}
