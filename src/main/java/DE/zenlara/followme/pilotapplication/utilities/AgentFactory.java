/*
 * Creates a FASTPA and initializes it with the first command-line argument, or "FAST-PA" without
 * one, then suspends the main thread; any exception is printed with its stack trace.
 */
package DE.zenlara.followme.pilotapplication.utilities;

import DE.zenlara.followme.pilotapplication.FASTPA;

public class AgentFactory
{
  

  public static void main(String[] args)
  {
    try
    {


      FASTPA fastpilotapp = new FASTPA();

	if(args.length > 0){
      		fastpilotapp.init(args[0]);
	}else{
		fastpilotapp.init("FAST-PA");
	}

      Thread.currentThread().suspend();
    }
    catch(Exception e)
    {System.out.println("Exception: "+e);
		e.printStackTrace();}
  }

}
