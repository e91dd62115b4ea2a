/*
 * Holds a column's name and a min and max that the setters overwrite exactly as given; nothing
 * here compares values.
 */
package com.norsavia.common;

/**
 * Name and value range of one data column. The range starts empty, so the first value given to
 * setMin and setMax sets both.
 */
public class ColumnInfo
{
	private final String name;
	/**
	 * Starts above every finite value, with max below every one, so min > max marks a range that
	 * has had no values yet.
	 */
	private double min = Double.MAX_VALUE;
	private double max = -Double.MAX_VALUE;

	public ColumnInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public double getMin()
	{
		return min;
	}

	public void setMin(double min)
	{
		this.min = min;
	}

	public double getMax()
	{
		return max;
	}

	public void setMax(double max)
	{
		this.max = max;
	}
}
