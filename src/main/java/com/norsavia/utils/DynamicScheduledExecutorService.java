/*
 * A scheduled thread pool sized to the processor count, whose worker threads are all daemons.
 */
package com.norsavia.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The system-wide executor for delayed and periodic tasks. Its threads are daemons, so pending
 * tasks do not keep the JVM alive.
 */
public class DynamicScheduledExecutorService extends ScheduledThreadPoolExecutor
{
	public DynamicScheduledExecutorService()
	{
		// Every thread gets the same name, so a thread dump cannot tell them apart by name.
		super(Runtime.getRuntime().availableProcessors(), r ->
		{
			Thread t = new Thread(r, "ScheduledTaskExecutor");
			t.setDaemon(true);
			return t;
		});
	}
}
