package com.norsavia.common;

import java.io.Serializable;

/**
 * Data class to hold data related to covariance normalization
 */
public class CovarianceNormFactors implements Serializable {
	/**
	 * Plain holder with public mutable fields; normalizedRange stays null until something assigns
	 * it.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Mean value of this feature/pattern item
	 */
	public double mean;

	/**
	 * Variance normalized values of this feature/pattern item
	 */
	public double norm;

	/**
	 * Normalized range that low and high normalized values ranges to/from
	 */
	public DoubleRange normalizedRange;
}
