package com.norsavia.common;

import java.io.Serializable;

/**
 * Basic Double range class, with a min and max value. Range is 0-100 by
 * default.
 * 
 */
public class DoubleRange implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The setters and setRange keep min <= max, but the constructors accept either order.
	 */
	protected double min, max;

	/**
	 * Default constructor with a range of 0 to 100
	 */
	public DoubleRange() {
		min = 0.0;
		max = 100.0;
	}

	/**
	 * Constructor with min and max values
	 * 
	 * @param min
	 * @param max
	 */
	public DoubleRange(double min, double max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * Copy from argument constructor
	 * 
	 * @param from
	 */
	public DoubleRange(DoubleRange from) {
		this.min = from.min;
		this.max = from.max;
	}

	/**
	 * min range getter
	 * 
	 * @return
	 */
	public double getMin() {
		return min;
	}

	/**
	 * min range setter If min value greater than max, IllegalArgumentException
	 * is thrown.
	 * 
	 * @param min
	 * @throws IllegalArgumentException
	 */
	public void setMin(double min) throws IllegalArgumentException {
		// Checked against the current max. To move 0..100 to 200..300, call setMax(300) before
		// setMin(200), or use setRange.
		if (min > max) {
			throw new IllegalArgumentException("Min argument greater than  Range Max");
		}
		this.min = min;
	}

	/**
	 * max range getter
	 * 
	 * @return
	 */
	public double getMax() {
		return max;
	}

	/**
	 * max range setter If max value less than min, IllegalArgumentException is
	 * thrown.
	 * 
	 * @param max
	 * @throws IllegalArgumentException
	 */
	public void setMax(double max) throws IllegalArgumentException {
		if (max < min) {
			throw new IllegalArgumentException("Max argument less than Range Min");
		}
		this.max = max;
	}

	/**
	 * simple method to set the range
	 * 
	 * @param min
	 * @param max
	 */
	public void setRange(double min, double max) {
		// Swapped arguments are reordered, so setRange(5, 1) stores 1..5 instead of throwing.
		if (min <= max) {
			this.min = min;
			this.max = max;
		} else {
			// switch them and set them, so they always work and get
			// set correctly
			this.min = max;
			this.max = min;
		}
	}

	/**
	 * Creates and returns a copy of the from argument
	 * 
	 * @param from
	 * @return
	 */
	public static DoubleRange copyOf(DoubleRange from) {
		// Throws NullPointerException if from is null.
		return new DoubleRange(from.min, from.max);
	}

	/**
	 * Static method copies a from array of ranges
	 * 
	 * @param from
	 * @return
	 */
	public static DoubleRange[] copyOf(DoubleRange[] from) {
		if (from == null) {
			return null;
		}
		DoubleRange[] retval = new DoubleRange[from.length];
		for (int i = 0; i < retval.length; i++) {
			// A null element makes copyOf throw NullPointerException.
			retval[i] = copyOf(from[i]);
		}
		return retval;
	}

	/**
	 * return the range (max-min)
	 * 
	 * @return max-min range
	 */
	public double getRange() {
		return max - min;
	}

	/**
	 * Static method to create an array of DoubleRange objects from an array
	 * minimum and maximum values
	 * 
	 * @param mins
	 * @param maxs
	 * @return
	 */
	public static DoubleRange[] getRanges(double[] mins, double[] maxs) {
		// maxs must be at least as long as mins; any extra entries are ignored.
		DoubleRange[] retval = new DoubleRange[mins.length];
		for (int i = 0; i < mins.length; i++) {
			retval[i] = new DoubleRange(mins[i], maxs[i]);
		}
		return retval;
	}

	/**
	 * Static method to return a double array of minimum values
	 * 
	 * @param ranges
	 * @return
	 */
	public static double[] getMins(DoubleRange[] ranges) {
		if (ranges == null) {
			return null;
		}
		double[] retval = new double[ranges.length];
		for (int i = 0; i < ranges.length; i++) {
			// A null element throws NullPointerException.
			retval[i] = ranges[i].min;
		}
		return retval;
	}

	/**
	 * Static method to return a double array of maximum values
	 * 
	 * @param ranges
	 * @return
	 */
	public static double[] getMaxs(DoubleRange[] ranges) {
		if (ranges == null) {
			return null;
		}
		double[] retval = new double[ranges.length];
		for (int i = 0; i < ranges.length; i++) {
			retval[i] = ranges[i].max;
		}
		return retval;
	}

	/**
	 * Basic toString
	 * 
	 * @return
	 */
	public String toString() {
		return "DoubleRange " + min + " to " + max;
	}
}
