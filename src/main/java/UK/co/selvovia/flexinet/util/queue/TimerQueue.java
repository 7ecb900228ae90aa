package UK.co.selvovia.flexinet.util.queue;

import UK.co.selvovia.flexinet.core.Debug;

/**
 * A Queue served by its own daemon thread: each entry is taken off when its
 * time has come and its queue_dequeued is called under the entry's own
 * monitor. The queue's lock is never held while that monitor is taken, so
 * an object may add, move or remove entries while it holds its own monitor.
 */

public class TimerQueue implements Queue, Runnable
{
	/** an entry, in a list ordered by time */
	static class Entry implements QueueHandle
	{
		Queueable q;
		long when;
		Entry next;
		boolean queued;
		boolean due;
		
		Entry(Queueable q, long when)
		{
			this.q = q;
			this.when = when;
		}
	}
	
	private Entry head;
	
	public
	TimerQueue()
	{
		Thread t = new Thread(this, "TimerQueue");
		t.setDaemon(true);
		t.start();
	}
	
	private void
	insert(Entry e)
	{
		Entry prev = null;
		Entry cur = head;
		while ((cur != null) && (cur.when <= e.when))
		{
			prev = cur;
			cur = cur.next;
		}
		e.next = cur;
		if (prev == null) head = e; else prev.next = e;
		e.queued = true;
		notify();
	}
	
	private void
	unlink(Entry e)
	{
		if (!e.queued) return;
		if (head == e) head = e.next;
		else
		{
			Entry prev = head;
			while ((prev != null) && (prev.next != e)) prev = prev.next;
			if (prev != null) prev.next = e.next;
		}
		e.next = null;
		e.queued = false;
	}
	
	public synchronized QueueHandle
	add(Queueable q, long when)
	{
		Entry e = new Entry(q, when);
		insert(e);
		return e;
	}
	
	/** A handle that has fired, or is not one of this queue's, is ignored. */
	public synchronized void
	remove(QueueHandle h)
	{
		if (!(h instanceof Entry)) return;
		unlink((Entry) h);
		((Entry) h).due = false;
	}
	
	/** A handle that has fired is queued again. */
	public synchronized void
	move(QueueHandle h, long when)
	{
		if (!(h instanceof Entry)) return;
		Entry e = (Entry) h;
		unlink(e);
		e.when = when;
		insert(e);
	}
	
	/** the next entry that is due, waiting for it */
	private synchronized Entry
	next()
		throws InterruptedException
	{
		while (true)
		{
			if (head == null)
			{
				wait();
				continue;
			}
			long delay = head.when - System.currentTimeMillis();
			if (delay > 0)
			{
				wait(delay);
				continue;
			}
			Entry e = head;
			unlink(e);
			e.due = true;
			return e;
		}
	}
	
	public void
	run()
	{
		while (true)
		{
			Entry e;
			try
			{
				e = next();
			}
			catch (InterruptedException ex)
			{
				return;
			}
			try
			{
				synchronized (e.q)
				{
					// moved or removed while the monitor was awaited
					synchronized (this)
					{
						if (e.queued || !e.due) continue;
						e.due = false;
					}
					e.q.queue_dequeued();
				}
			}
			catch (Throwable t)
			{
				Debug.bug("TimerQueue: queue_dequeued failed: " + t);
			}
		}
	}
}
