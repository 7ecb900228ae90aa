/*
 * Runs one FASTTA agent on its own thread. The constructor captures the information space, query
 * manager and query ID, and run builds the agent from the first two and triggers it with the ID.
 * Any exception is printed to standard output and ends the thread.
 */
package DE.zenlara.followme.pilotapplication;

import DE.zenlara.followme.pilotapplication.events.FMQueryManager;
import DE.zenlara.followme.pilotapplication.utilities.FMInformationSpace;

class FASTTAThread extends Thread {
   FMInformationSpace myISpace;
   FMQueryManager MYQM;
   String QueryID = "";

   FASTTAThread(FMInformationSpace space, FMQueryManager manager, String queryId) {
      this.myISpace = space;
      this.MYQM = manager;
      this.QueryID = queryId;
   }

   public void run() {
      try {
         FASTTA agent = new FASTTA(this.myISpace, this.MYQM);
         agent.trigger(this.QueryID);
      } catch (Exception e) {
         System.out.println(e);
      }

   }
}
