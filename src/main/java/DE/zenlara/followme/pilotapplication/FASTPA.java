package DE.zenlara.followme.pilotapplication;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.pilotapplication.events.FMQueryManager;
import DE.zenlara.followme.pilotapplication.utilities.FMInformationSpace;
import DE.zenlara.followme.useraccess.Connection;

import UK.co.selvovia.flexinet.mobility.MOWClient;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;

import java.io.File;
import java.nio.file.Files;

/**
 * The personal assistant. It keeps the user's event queries in the information space named like
 * itself and, when the user contacts it, lets a task agent (FASTTA) show them.
 */
public class FASTPA implements AgentIface {

   /** the stylesheets of the pages; init stores those in the working folder in the space */
   static final String[] STYLESHEETS = {"querylist.xsl", "eventlist.xsl"};

   String name;
   FMInformationSpace space;
   FMQueryManager manager = new FMQueryManager();

   public FASTPA() {
   }

   /**
    * Opens the information space <i>name</i>, stores the stylesheets in its directory XSL and
    * publishes this agent in the trader under <i>name</i>. The trader comes first, so that the
    * space is reached over the same binders.
    */
   public void init(String name) throws Exception {
      this.name = name;
      FNetTrader trader = MOWClient.getTrader();
      space = new FMInformationSpace(name);
      manager.setInformationSpace(space);
      space.getDirectory("XSL");
      for (int i = 0; i < STYLESHEETS.length; i++) {
         File file = new File(STYLESHEETS[i]);
         if (file.exists())
            space.put(STYLESHEETS[i], new String(Files.readAllBytes(file.toPath())));
      }
      trader.put(name, this, AgentIface.class);
      System.out.println("Agent " + name + " is ready");
   }

   public void contactUser(Connection connection) {
      new FASTTA(space, manager).contactUser(connection);
   }
}
