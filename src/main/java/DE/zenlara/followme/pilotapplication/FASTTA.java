package DE.zenlara.followme.pilotapplication;

import DE.zenlara.followme.pilotapplication.events.FMEvent;
import DE.zenlara.followme.pilotapplication.events.FMEventI;
import DE.zenlara.followme.pilotapplication.events.FMEventQueryI;
import DE.zenlara.followme.pilotapplication.events.FMEventQuerySpecificationI;
import DE.zenlara.followme.pilotapplication.events.FMEventTime;
import DE.zenlara.followme.pilotapplication.events.FMQueryManager;
import DE.zenlara.followme.pilotapplication.utilities.FMDocument;
import DE.zenlara.followme.pilotapplication.utilities.FMInformationSpace;
import DE.zenlara.followme.pilotapplication.utilities.FMjdbc;
import DE.zenlara.followme.pilotapplication.utilities.ISpace;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.EventHandler;
import DE.zenlara.followme.useraccess.EventHandler2Connection;
import DE.zenlara.followme.useraccess.FollowMeServletRequest;
import DE.zenlara.followme.useraccess.FollowMeServletResponse;
import DE.zenlara.followme.useraccess.UserAccess;

import UK.co.selvovia.flexinet.mobility.MOWClient;
import UK.co.selvovia.flexinet.test.FNetTest;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The task agent. Over a connection it shows the user the query dialog (the stored queries and
 * a form for a new one, whose posts go to a TAEvH). Triggered, it runs a query: it finds the
 * matching events in the table EVENTS of the JDBC server (FMjdbc) and sends them through the
 * user access to the device named in the query's diary, serving that device as its EventHandler.
 */
public class FASTTA implements FASTTAIface, EventHandler {

   static final String SELECT = "select ID, CATEGORY, STARTDATE, ENDDATE, STARTTIME, ENDTIME, TITLE, "
      + "LOCATION, STREET, ZIPCITY, PRICE, AUDIENCE from EVENTS";

   FMInformationSpace space;
   FMQueryManager manager;
   EventHandler2Connection connection;
   /** the query whose events are being delivered */
   FMEventQueryI query;

   public FASTTA(FMInformationSpace space, FMQueryManager manager) {
      this.space = space;
      this.manager = manager;
   }

   public void setInformationSpace(FMInformationSpace space) {
      this.space = space;
   }

   /** The older file space that FASTTA_Skel passes: the queries need an FMInformationSpace. */
   public void setInformationSpace(ISpace space) {
      System.out.println("FASTTA: ISpace " + space.path + " not used");
   }

   /**
    * The connection comes as a reference to the Connection it is; the same object is asked for
    * as the EventHandler2Connection it also is, which takes documents. Its event handler is a
    * new TAEvH, and the first page is the query dialog.
    */
   public void contactUser(Connection c) {
      connection = (EventHandler2Connection)FNetTest.resolve(FNetTest.name(c, Connection.class), EventHandler2Connection.class);
      TAEvH handler = new TAEvH(manager);
      handler.setAgent(this);
      handler.setConnection(c);
      handler.setInformationSpace(space);
      connection.setEventHandler(handler);
      configureQueryDialog("");
   }

   /**
    * Sends the query dialog: <i>note</i> (what was done last) and the list of queries, as XML
    * with the stylesheet querylist.xsl of the space.
    */
   public void configureQueryDialog(String note) {
      try {
         FMDocument page;
         synchronized (space) {
            page = new FMDocument("<QueryDialog><Note>" + note + "</Note>\n" + manager.getQueryListXML() + "</QueryDialog>");
            page.setMimeType("text/xml");
            page.setXSL(new FMDocument("querylist.xsl", space));
         }
         connection.send(page);
      } catch (Exception e) {
         System.out.println("FASTTA: no query dialog: " + e);
      }
   }

   /**
    * Runs the query: its events become those that match it now, and they go to the device of
    * its diary, whose host is the user access ("UA@" + host in the trader).
    */
   public void trigger(String queryId) {
      try {
         synchronized (space) {
            query = manager.getEventQuery(queryId);
         }
         try {
            FMEventI[] found = findEvents(query.getEventSpecification());
            synchronized (space) {
               query.getEventManager().merge(found);
            }
            ConnectivityDescription cd = query.getEventDiary().getDeviceToDeliver();
            UserAccess ua = (UserAccess)MOWClient.getTrader().get("UA@" + cd.getHost());
            ua.openConnection(cd).send("events.xml", this, null);
            System.out.println("Query " + queryId + " sent to " + cd);
         } finally {
            synchronized (space) {
               manager.freeEventQuery(queryId);
            }
         }
      } catch (Exception e) {
         System.out.println("Query " + queryId + " not run: " + e);
      }
   }

   /**
    * The events of the table that match the specification: its category (level 1), its PLZ
    * (the start of ZIPCITY) and its dates (STARTDATE from the start date to the end date, as
    * yyyy-mm-dd). An empty value matches every event.
    */
   FMEventI[] findEvents(FMEventQuerySpecificationI spec) {
      Hashtable table = new FMjdbc().query(SELECT);
      String category = spec.getEventCategory().getLevel1();
      FMEventTime time = spec.getEventTime();
      Vector events = new Vector();
      for (int i = 0; table.get("ID") != null && i < ((Vector)table.get("ID")).size(); i++) {
         String date = value(table, "STARTDATE", i);
         if ((category.length() > 0 && !category.equals(value(table, "CATEGORY", i)))
             || !value(table, "ZIPCITY", i).startsWith(spec.getEventLocation().getPLZ())
             || (time.getStartDate().length() > 0 && date.compareTo(time.getStartDate()) < 0)
             || (time.getEndDate().length() > 0 && date.compareTo(time.getEndDate()) > 0))
            continue;
         FMEvent event = new FMEvent();
         event.setEventID(value(table, "ID", i));
         event.setStartDate(date);
         event.setEndDate(value(table, "ENDDATE", i));
         event.setStartTime(value(table, "STARTTIME", i));
         event.setEndTime(value(table, "ENDTIME", i));
         event.setTitle(value(table, "TITLE", i));
         event.setLocation(value(table, "LOCATION", i));
         event.setStreet(value(table, "STREET", i));
         event.setZipCity(value(table, "ZIPCITY", i));
         event.setPrice(value(table, "PRICE", i));
         event.setAudience(value(table, "AUDIENCE", i));
         events.addElement(event);
      }
      FMEventI[] found = new FMEventI[events.size()];
      events.copyInto(found);
      return found;
   }

   static String value(Hashtable table, String column, int row) {
      return (String)((Vector)table.get(column)).elementAt(row);
   }

   /**
    * Answers the device while the events are delivered: "events.xml" is the query's name and
    * event list, any other name a stylesheet from the space.
    */
   public void service(FollowMeServletRequest req, FollowMeServletResponse resp) {
      String name = req.getParameter("Name");
      if (name.equals("events.xml")) {
         resp.getOutputStream().println("<?xml version=\"1.0\"?>\n<?xml-stylesheet href=\"eventlist.xsl\"?>\n<EventList>"
            + query.getEventQueryDescription().getEventQueryDescriptionXML() + "\n"
            + query.getEventManager().getEventListXML() + "</EventList>");
      } else {
         synchronized (space) {
            space.getDirectory("XSL");
            resp.getOutputStream().println((String)space.get(name));
         }
      }
   }

   public void init(String name) {
   }

   public void eventReceiver(String s) {
   }

   public void ConnectionClose() {
   }

   public void TransmissionError() {
   }
}
