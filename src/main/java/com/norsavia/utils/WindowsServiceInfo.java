/*
 * Immutable holder of a Windows service's name and description, both fixed by the constructor and
 * read through getters.
 */
package com.norsavia.utils;

/**
 * Name and display name of one Windows service
 */
public class WindowsServiceInfo {

	private final String name;
	private final String description;

	public WindowsServiceInfo(String name, String description)
	{
		this.name = name;
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}
}
