package com.norsavia.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class WindowsServices {

	/**
	 * Get list of all services known to Windows, sorted by display name
	 * @return WindowsServiceInfo[], empty if an error occurs or not Windows OS
	 */
	public static WindowsServiceInfo[] getServices()
	{
		ArrayList<WindowsServiceInfo> services = new ArrayList<>();
		
		// The single-string command is split on whitespace, so sc receives "state=" and "all" as
		// separate arguments. Any failure stops parsing, and whatever was collected is returned.
		Process proc = null;
		try
		{
			// get services
			proc = Runtime.getRuntime().exec("sc query state= all");
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			// process output of sc command
			String line;
			// A service is added only when its SERVICE_NAME line is directly followed by
			// DISPLAY_NAME. Any other line in between discards the name. Text after the first
			// colon is kept whole.
			String serviceName = null;
			String serviceDesc = null;
			while ((line = reader.readLine()) != null)
			{
				// look for the service name line
				if (line.trim().toLowerCase().startsWith("service_name:"))
				{
					// parse out service name
					serviceName = line.substring(line.indexOf(":") + 1).trim();
				}
				
				// look for display name, indicating end of info for current service
				else if (line.trim().toLowerCase().startsWith("display_name:"))
				{
					// parse out service description
					serviceDesc = line.substring(line.indexOf(":") + 1).trim();
					
					// add info
					if (serviceName != null)
					{
						services.add(new WindowsServiceInfo(serviceName, serviceDesc));
						serviceName = null;
					}
					
				}
				
				// else reset to wait for next service name line
				else
				{
					serviceName = null;
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			// close the streams of sc and end it
			if (proc != null)
			{
				try { proc.getInputStream().close(); proc.getErrorStream().close(); proc.getOutputStream().close(); } catch (Exception e) {}
				proc.destroy();
			}
		}
		
		// sort list
		Collections.sort(services, (WindowsServiceInfo o1, WindowsServiceInfo o2) ->
			{
				// Compares display names case-sensitively.
				return o1.getDescription().compareTo(o2.getDescription());
			});
		
		// return as an array
		return services.toArray(new WindowsServiceInfo[services.size()]);
	}

	/**
	 * Stop the windows service with the given name
	 * @param name
	 * @throws Exception
	 */
	public static void stopService(String name)
		throws Exception
	{
		// call sc
		Process proc = Runtime.getRuntime()
			.exec(new String[]
				{
					"sc",
					"stop",
					name
				});
		
		// make sure the exit code was success
		int exitCode = proc.waitFor();
		// waitFor blocks until sc exits, and any non-zero exit code is raised as an exception.
		if (exitCode != 0)
			throw new Exception("Error " + exitCode + " stoping service " + name);
	}
	
	/**
	 * Start a Windows service with a given name
	 * @param name
	 * @throws Exception
	 */
	public static void startService(String name)
		throws Exception
	{
		// call sc
		Process proc = Runtime.getRuntime()
			.exec(new String[]
				{
					"sc",
					"start",
					name
				});
		
		// make sure the exit code was success
		int exitCode = proc.waitFor();
		if (exitCode != 0)
			throw new Exception("Error " + exitCode + " starting service " + name);
	}

	/**
	 * Prints every service name and display name to standard output.
	 */
	public static void main(String[] args)
	{
		WindowsServiceInfo[] services = getServices();

		for (WindowsServiceInfo info : services)
		{
			System.out.println("Name: " + info.getName() + "  Display Name: " + info.getDescription());
		}
	}
}
