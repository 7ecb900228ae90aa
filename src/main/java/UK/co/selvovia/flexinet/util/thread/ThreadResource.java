package UK.co.selvovia.flexinet.util.thread;

import UK.co.selvovia.flexinet.core.resource.Pool;
import UK.co.selvovia.flexinet.core.resource.Resource;

public abstract class ThreadResource extends Thread implements Resource {
  public Resource link;
  protected Pool pool;
  private boolean running;

  public void free() {interrupt();}
  
  protected void kill() {running=false;}
  public void setLink(Resource link) {this.link=link;}
  public Resource getLink() {return link;}

  public void setPool(Pool pool) {this.pool=pool;}

  /**
   * Without a pool the body runs once and the thread ends. With a pool it loops, handing itself
   * back after each pass, until kill clears running.
   */
  public void run() {
    running=true;
    if(pool==null)
      runonce();
    else {
      while(running) {
	runonce();
	pool.put(this);
      }
    }
  }

  /**
   * Once run has set running, start resumes the suspended thread instead of starting it a second
   * time.
   */
  public void start() {
    if(running)
      resume();
    else
      super.start();
  }

  protected abstract void runonce();
}
