/*
 * Records when and through which channel event notices are to be delivered: a date range, weekday
 * flags, a time of day, a repeat flag, a min/max offset, and one device with its parameter.
 * Setters fill the public fields, getDeviceToDeliver turns the device flags into a
 * ConnectivityDescription, and getEventDiaryXML reads the fields directly. Flag-like values are
 * rendered as "CHECKED" or empty. String fields start empty, except DevicePar, which is null until
 * setDeviceToDeliver runs.
 */
package DE.zenlara.followme.pilotapplication.events;

import DE.zenlara.followme.useraccess.ConnectivityDescription;

public class FMEventDiary implements FMEventDiaryI, java.io.Serializable
{	
	public String DelStartDate			= "";
	public String DelEndDate			= "";
	public String DelTime				= "";
	public boolean DelMo				= false;
	public boolean DelTu				= false;
	public boolean DelWe				= false;
	public boolean DelTh				= false;
	public boolean DelFr				= false;
	public boolean DelSa				= false;
	public boolean DelSu				= false;
	public boolean Repeat				= false;
	public String	MinOffset			= "";
	public String	MaxOffset			= "";
	/**
	 * setDeviceToDeliver sets at most one of the three device flags. Because the flags are public,
	 * direct writes can set several at once.
	 */
	public boolean DeviceFax			= false; 
	public boolean DeviceMail			= false;
	public boolean DeviceSMS			= false;
	public String 	DevicePar			;
	
	public FMEventDiary()
	{
		super();
	}
		
	public void setWeekDaysToDeliver(boolean mo, boolean tu,
			boolean we, boolean th, boolean fr, boolean sa, boolean su)
	{
		DelMo = mo;
		DelTu = tu;
		DelWe = we;
		DelTh = th;
		DelFr = fr;
		DelSa = sa;
		DelSu = su;
	}
	
	public void setRepeat(boolean repeat)
	{
		Repeat = repeat;
	}
	
	/**
	 * A null time is ignored, so the previous value is kept (initially the empty string).
	 */
	public void setTimeToDeliver(String time)
	{
		if(time != null)
		{
			DelTime = time;
		}
	}
	
	/**
	 * Each bound is updated independently and a null bound is skipped. For example,
	 * setTimeIntervalToDeliver(null, "x") changes only the end date.
	 */
	public void setTimeIntervalToDeliver(String start, String end)
	{
		if(start != null)
		{
			DelStartDate = start;
		}
		
		if(end != null)
		{
			DelEndDate = end;
		}	
	}
	
	/**
	 * Uses the same null-skipping rule as the date interval, applied to the two offsets.
	 */
	public void setOffsetIntervalToDeliver(String min, String max)
	{
		if(min != null)
		{
			MinOffset = min;
		}
		
		if(max != null)
		{
			MaxOffset = max;
		}	
	}
	
	/**
	 * Clears all three flags first so a previous choice never lingers, then matches device
	 * case-sensitively: "Mail" sets DeviceMail, but "mail" sets none. device must not be null, or
	 * equals throws NullPointerException. par is stored even when no flag matches.
	 */
	public void setDeviceToDeliver(String device, String par)
	{
		DevicePar = par;
		DeviceFax = false; 
		DeviceMail = false;
		DeviceSMS = false;
		if(device.equals("Fax"))
		{
			DeviceFax = true; 
		}
		if(device.equals("Mail"))
		{
			DeviceMail = true;
		}
		if(device.equals("SMS"))
		{
			DeviceSMS = true;
		}
	}
	
	public void setAlarmID(String alarmID)
	{
		;
	}
	
	public String[] getWeekDaysToDeliver()
	{
		return null;
	}
	
	public String getTimeToDeliver()
	{
		return DelTime;
	}
	
	public String getTimeIntervalFrom()
	{
		return DelStartDate;
	}
	
	public String getTimeIntervalTo()
	{
		return DelEndDate;
	}
	
	/**
	 * Maps the flags to lowercase names, checking fax, mail and sms in turn, so if several were
	 * set directly, sms wins. With no flag set, the name is empty. The third constructor argument
	 * is the system property UALocation, which is null when that property is not defined.
	 */
	public ConnectivityDescription getDeviceToDeliver()
	{
		String device ="";
		
		if(DeviceFax)
		{
			device = "fax";
		}
		if(DeviceMail)
		{
			device = "mail";
		}
		if(DeviceSMS)
		{
			device = "sms";
		}
		
		ConnectivityDescription retDescription = null;
		retDescription = new ConnectivityDescription(device,DevicePar, (String)System.getProperties().get("UALocation"));
		return retDescription;
	}
	
	public String getAlarmID()
	{
		return "";
	}
	
	public String getEventDiaryXML()
	{
		String xml = "";
		xml = xml + "<DeliveryTime>\n";
		xml = xml + "<Calendar>\n";
		xml = xml + "<StartDate2>" + escapeXml(DelStartDate) + "</StartDate2>\n";
		xml = xml + "<EndDate2>" + escapeXml(DelEndDate) + "</EndDate2>\n";
		xml = xml + "</Calendar>\n";
		xml = xml + "<WeekDay2>\n";
		// Each weekday element holds "CHECKED" or nothing, as decided by isTrue.
		xml = xml + "<Monday2>" + isTrue(DelMo) + "</Monday2>\n";
		xml = xml + "<Tuesday2>" + isTrue(DelTu) + "</Tuesday2>\n";
		xml = xml + "<Wednesday2>" + isTrue(DelWe) + "</Wednesday2>\n";
		xml = xml + "<Thursday2>" + isTrue(DelTh) + "</Thursday2>\n";
		xml = xml + "<Friday2>" + isTrue(DelFr) + "</Friday2>\n";
		xml = xml + "<Saturday2>" + isTrue(DelSa) + "</Saturday2>\n";
		xml = xml + "<Sunday2>" + isTrue(DelSu) + "</Sunday2>\n";
		xml = xml + "</WeekDay2>\n";
		xml = xml + "<Time>" + escapeXml(DelTime) + "</Time>\n";
		xml = xml + "<NewEvent>\n";
		xml = xml + "<EventChoice>" + isTrue(Repeat) + "</EventChoice>\n";
		xml = xml + "</NewEvent>\n";
		xml = xml + "</DeliveryTime>\n";
		xml = xml + "<TimeOffset>\n";
		xml = xml + "<MinOffset>" + escapeXml(MinOffset) + "</MinOffset>\n";
		xml = xml + "<MaxOffset>" + escapeXml(MaxOffset) + "</MaxOffset>\n";
		xml = xml + "</TimeOffset>\n";
		// All three rows are written every time. Only the row of the chosen device gets CHECKED
		// and the escaped DevicePar. For example, "Mail" with par "x" fills only Address.
		xml = xml + "<Device>\n";
			xml = xml + "<FaxRow>\n";
			if(DeviceFax)
			{
				xml = xml + "<SelectFax>CHECKED</SelectFax>\n";
				xml = xml + "<FaxNumber>" + escapeXml(DevicePar) + "</FaxNumber>\n";
			}
			else
			{
				xml = xml + "<SelectFax></SelectFax>\n";
				xml = xml + "<FaxNumber></FaxNumber>\n";
			}
			xml = xml + "</FaxRow>\n";
			xml = xml + "<MailRow>\n";
			if(DeviceMail)
			{
				xml = xml + "<SelectMail>CHECKED</SelectMail>\n";
				xml = xml + "<Address>" + escapeXml(DevicePar) + "</Address>\n";	
			}
			else 	
			{
				xml = xml + "<SelectMail></SelectMail>\n";
				xml = xml + "<Address></Address>\n";
			}
			xml = xml + "</MailRow>\n";
			xml = xml + "<SmsRow>\n";
			if(DeviceSMS)
			{
				xml = xml + "<SelectSms>CHECKED</SelectSms>\n";
				xml = xml + "<SmsNumber>" + escapeXml(DevicePar) + "</SmsNumber>\n";
			}
			else 	
			{
				xml = xml + "<SelectSms></SelectSms>\n";
				xml = xml + "<SmsNumber></SmsNumber>\n";
			}
			xml = xml + "</SmsRow>\n";
		xml = xml + "</Device>\n";
		
		return xml;
	}
	
	/**
	 * Uses the same five-character escaping as FMEvent and returns null unchanged.
	 */
	private static String escapeXml(String value)
	{
		if(value == null)
		{
			return null;
		}
		StringBuffer buf = new StringBuffer(value.length());
		for(int i=0; i<value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&apos;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Returns "CHECKED" for true and the empty string for false; these are the values written into
	 * the flag elements.
	 */
	private String isTrue(boolean b)
	{
		if(b==true)
		{
			return "CHECKED";
		}
		else
		{
			return "";
		}
	}
}
