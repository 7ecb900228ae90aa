/*
 * Holds an event's date range, daily time window and weekday selection, and renders them as an XML
 * fragment. setDateOfInterest overwrites only the bounds whose argument is non-null, while
 * setWDOfInterest replaces all seven weekday flags at once. getEventTimeXML nests the dates and
 * weekday flags inside CalendarInterval and the start and end times inside DayTimeInterval.
 */
package DE.zenlara.followme.pilotapplication.events;

import java.io.Serializable;

public class FMEventTime
	implements Serializable{

	// From - To
	public String 	StartDate 	= "";
	public String 	EndDate 	= "";
	public String 	StartTime 	= "";
	public String 	EndTime 	= "";

	public boolean Mo = false;
	public boolean Tu = false;
	public boolean We = false;
	public boolean Th = false;
	public boolean Fr = false;
	public boolean Sa = false;
	public boolean Su = false;


	/**
	* Constructor
	*/
	public FMEventTime(){
	}


	/**
	 * A null argument keeps the stored value, so setDateOfInterest("a", null, null, null) changes
	 * only StartDate and leaves the other three as they were.
	 */
	public void setDateOfInterest(String StartDate, String EndDate, String StartTime, String EndTime){
		if(StartDate != null)	this.StartDate 	= StartDate;
		if(EndDate != null)		this.EndDate 	= EndDate;
		if(StartTime != null)	this.StartTime 	= StartTime;
		if(EndTime != null)		this.EndTime 	= EndTime;
	}

	public String getStartDate(){
		return StartDate;
	}

	public String getEndDate(){
		return EndDate;
	}

	public String getStartTime(){
		return StartTime;
	}

	public String getEndTime(){
		return EndTime;
	}

	public void setWDOfInterest(boolean Mo, boolean Tu, boolean We, boolean Th, boolean Fr, boolean Sa, boolean Su){
		this.Mo = Mo;
		this.Tu = Tu;
		this.We = We;
		this.Th = Th;
		this.Fr = Fr;
		this.Sa = Sa;
		this.Su = Su;
	}



	public String getEventTimeXML(){
		String xml = "";
		xml = xml + "<EventDate>\n";

		xml = xml + "<CalendarInterval>\n";
		xml = xml + "<StartDate>" + StartDate + "</StartDate>\n";
		xml = xml + "<EndDate>" + EndDate + "</EndDate>\n";

		xml = xml + "<WeekDay>\n";
		xml = xml + "<Monday>" + isTrue(Mo) + "</Monday>\n";
		xml = xml + "<Tuesday>" + isTrue(Tu) + "</Tuesday>\n";
		xml = xml + "<Wednesday>" + isTrue(We) + "</Wednesday>\n";
		xml = xml + "<Thursday>" + isTrue(Th) + "</Thursday>\n";
		xml = xml + "<Friday>" + isTrue(Fr) + "</Friday>\n";
		xml = xml + "<Saturday>" + isTrue(Sa) + "</Saturday>\n";
		xml = xml + "<Sunday>" + isTrue(Su) + "</Sunday>\n";
		xml = xml + "</WeekDay>\n";

		xml = xml + "</CalendarInterval>\n";


		xml = xml + "<DayTimeInterval>\n";
		xml = xml + "<DayTime>\n";
		xml = xml + "<StartTime>" + StartTime + "</StartTime>\n";
		xml = xml + "<EndTime>" + EndTime + "</EndTime>\n";
		xml = xml + "</DayTime>\n";
		xml = xml + "</DayTimeInterval>\n";

		xml = xml + "</EventDate>\n";

		return xml;
	}

	/**
	 * A selected day prints as CHECKED and an unselected one as an empty element, for example
	 * <Monday></Monday>.
	 */
	private String isTrue(boolean value){
		if(value)
			return "CHECKED";
		else
			return "";
	}

}
