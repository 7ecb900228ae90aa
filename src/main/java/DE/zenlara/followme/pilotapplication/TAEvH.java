package DE.zenlara.followme.pilotapplication;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.pilotapplication.events.FMEventQueryI;
import DE.zenlara.followme.pilotapplication.events.FMQueryManager;
import DE.zenlara.followme.pilotapplication.utilities.FMInformationSpace;
import DE.zenlara.followme.pilotapplication.utilities.FMReflection;
import DE.zenlara.followme.pilotapplication.utilities.ISpace;
import DE.zenlara.followme.tempStuff.FMProperties;
import DE.zenlara.followme.useraccess.Connection;

import java.util.Properties;

/**
 * The event handler of a task agent's query dialog. The connection hands it the user's form
 * posts; FMReflection calls the method that the form's button names, e.g. "Button.trigger(42)"
 * calls trigger("42"), and "Button.newQuery" calls newQuery with the other fields.
 */
public class TAEvH implements FMEventHandlerI {

   FMQueryManager manager;
   AgentIface agent;
   Connection connection;
   FMInformationSpace space;

   public TAEvH(FMQueryManager manager) {
      this.manager = manager;
   }

   /** A request that fails is only printed; the connection keeps showing the last page. */
   public void request(String request, FMProperties properties) {
      try {
         new FMReflection(this).FMinvokeMethod(properties);
      } catch (Exception e) {
         System.out.println("TAEvH: request " + request + " failed: " + e);
      }
   }

   /**
    * Button.newQuery: a query from the fields QueryName, Description, Category, PLZ, StartDate,
    * EndDate (yyyy-mm-dd) and Mail, the address the events go to. It is saved and freed.
    */
   public void newQuery(Properties p) throws Exception {
      String id;
      synchronized (space) {
         FMEventQueryI query = manager.newEventQuery();
         id = query.getEventQueryID();
         query.getEventQueryDescription().setName(p.getProperty("QueryName", ""));
         query.getEventQueryDescription().setDescription(p.getProperty("Description", ""));
         query.getEventSpecification().getEventCategory().Level1 = p.getProperty("Category", "");
         query.getEventSpecification().getEventLocation().PLZ = p.getProperty("PLZ", "");
         query.getEventSpecification().getEventTime().setDateOfInterest(p.getProperty("StartDate"), p.getProperty("EndDate"), null, null);
         query.getEventDiary().setDeviceToDeliver("Mail", p.getProperty("Mail"));
         manager.saveEventQuery(id);
         manager.freeEventQuery(id);
      }
      ((FASTTAIface)agent).configureQueryDialog("Query " + id + " saved");
   }

   /** Button.trigger(id): a task agent runs the query in a thread of its own. */
   public void trigger(String id) throws Exception {
      new FASTTAThread(space, manager, id).start();
      ((FASTTAIface)agent).configureQueryDialog("Query " + id + " started");
   }

   public void setAgent(AgentIface agent) {
      this.agent = agent;
   }

   public void setConnection(Connection connection) {
      this.connection = connection;
   }

   public void setInformationSpace(FMInformationSpace space) {
      this.space = space;
   }

   /** The older file space that TAEvH_Skel passes: the queries need an FMInformationSpace. */
   public void setInformationSpace(ISpace space) {
      System.out.println("TAEvH: ISpace " + space.path + " not used");
   }
}
