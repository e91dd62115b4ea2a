package com.norsavia.utils;

/**
 * A singleton for running delayed/scheduled tasks across the entire system/systems
 */
public class ScheduledTaskExecutor
{
	/**
	 * Executor
	 */
	private static volatile DynamicScheduledExecutorService executor = null;


	/**
	 * Get the global instance of the executor
	 */
	public static DynamicScheduledExecutorService getInstance()
	{
		// Created on the first call, then returned on every later call.
		if (executor == null)
		{
			synchronized(ScheduledTaskExecutor.class)
			{
				if (executor == null)
				{
					executor = new DynamicScheduledExecutorService();
				}
			}
		}
		return executor;
	}

	
}
