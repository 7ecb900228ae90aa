package UK.co.selvovia.flexinet.util.queue;

/**
 * Something that can be put on a Queue; queue_dequeued is called, under the
 * object's own monitor, when its time has come.
 */

public interface Queueable
{
	public void
	queue_dequeued();
}
