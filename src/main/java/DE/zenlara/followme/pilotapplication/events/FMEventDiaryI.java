/*
 * Declares the delivery-settings contract that FMEventQuery exposes through getEventDiary.
 * FMEventDiary implements it by storing plain fields and rendering them through getEventDiaryXML.
 */
package DE.zenlara.followme.pilotapplication.events;

import DE.zenlara.followme.useraccess.ConnectivityDescription;

public interface FMEventDiaryI 
{
	public void setWeekDaysToDeliver(boolean mo, boolean tu, boolean we,
			boolean th, boolean fr, boolean sa, boolean su);
	public void setTimeToDeliver(String intervalArr);
	public void setTimeIntervalToDeliver(String intervalFrom, String interval);
	/**
	 * FMEventDiary accepts device as "Fax", "Mail" or "SMS", with par holding the matching number
	 * or address.
	 */
	public void setDeviceToDeliver(String device, String par);
	public void setAlarmID(String alarmID);
	public void setOffsetIntervalToDeliver(String intervalFrom, String interval);
	public void setRepeat(boolean repeat);
	public String[] getWeekDaysToDeliver();
	public String getTimeToDeliver();
	public String getTimeIntervalFrom();
	public String getTimeIntervalTo();
	public ConnectivityDescription getDeviceToDeliver();
	public String getAlarmID();
	public String getEventDiaryXML();
}
