package UK.co.selvovia.flexinet.util.thread;

import UK.co.selvovia.flexinet.core.resource.Pool;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.core.resource.Resource;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

public abstract class ThreadResourcePool extends Pool {

  public abstract ThreadResource getThreadResourceB();
  public abstract ThreadResource getThreadResourceNB();

  /**
   * When called from ThreadResource.run, a refusal by the manager ends that thread's loop.
   * Acceptance pauses the calling thread itself until it is started again.
   */
  public void put(Resource res) {
    ThreadResource tr=(ThreadResource)res;
    if(!mngr.put(res))
      tr.kill();
    else
      tr.pause();
  }

  public ThreadResourcePool() {super();}
  public ThreadResourcePool(PoolManager mngr) {super(mngr);}
  public ThreadResourcePool(FlexiProps props) {
    super(props);
  }
}
