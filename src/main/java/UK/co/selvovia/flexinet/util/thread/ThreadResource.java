package UK.co.selvovia.flexinet.util.thread;

import UK.co.selvovia.flexinet.core.resource.Pool;
import UK.co.selvovia.flexinet.core.resource.Resource;

public abstract class ThreadResource extends Thread implements Resource {
  public Resource link;
  protected Pool pool;
  private boolean running;
  private boolean woken;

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
   * Once run has set running, start wakes the paused thread instead of starting it a second
   * time. A start that comes before the pause is kept, so the pause then returns at once.
   */
  public void start() {
    if(running)
      synchronized(this) {
        woken=true;
        notifyAll();
      }
    else
      super.start();
  }

  /**
   * Called by the thread itself: waits until start wakes it. As a suspended thread does, it lets
   * no interrupt end the wait, and keeps it for later.
   */
  synchronized void pause() {
    boolean interrupted=false;
    while(!woken)
      try {
        wait();
      } catch(InterruptedException e) {
        interrupted=true;
      }
    woken=false;
    if(interrupted) interrupt();
  }

  protected abstract void runonce();
}
