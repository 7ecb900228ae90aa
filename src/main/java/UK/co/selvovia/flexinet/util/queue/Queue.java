package UK.co.selvovia.flexinet.util.queue;

/**
 * A queue of things due at given times (absolute, as System.currentTimeMillis).
 */

public interface Queue
{
	public QueueHandle
	add(Queueable q, long when);
	
	public void
	remove(QueueHandle h);
	
	public void
	move(QueueHandle h, long when);
}
