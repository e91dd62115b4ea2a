/*
 * Gathers running sums for every pairing of an x column with a y column, one sample at a time.
 * calculate then turns those sums into a matrix of Pearson coefficients.
 */
package com.norsavia.utils;

public class PearsonCorrelation
{
	/**
	 * cache everything for efficiency
	 */
	double[] x_sum;
	double[] y_sum;
	/**
	 * Counts only the samples that were accepted.
	 */
	int n;
	double[] xx_sum;
	double[] yy_sum;
	double[][] xy_sum;
	double[][] correlations;

	public PearsonCorrelation(int numX, int numY)
	{
		x_sum = new double[numX];
		y_sum = new double[numY];
		xx_sum = new double[numX];
		yy_sum = new double[numY];
		xy_sum = new double[numX][numY];
		correlations = new double[numX][numY];
	}

	/**
	 * x.length must not exceed numX and y.length must not exceed numY, or the sum arrays are
	 * indexed out of bounds.
	 */
	public void addData(double[] x, double[] y)
	{
		/**
		 * do nothing with invalid data
		 */
		for (int i = 0; i < x.length; i++)
		{
			// One bad value rejects the whole sample, so every sum stays built from the same n
			// samples.
			if (DoubleMath.IsBad(x[i]))
			{
				return;
			}
		}
		for (int i = 0; i < y.length; i++)
		{
			if (DoubleMath.IsBad(y[i]))
			{
				return;
			}
		}

		/**
		 * Update the cached values
		 */
		for (int i = 0; i < x.length; i++)
		{
			x_sum[i] += x[i];
			xx_sum[i] += x[i] * x[i];
		}
		for (int i = 0; i < y.length; i++)
		{
			y_sum[i] += y[i];
			yy_sum[i] += y[i] * y[i];
		}

		for (int i = 0; i < x.length; i++)
		{
			for (int j = 0; j < y.length; j++)
			{
				xy_sum[i][j] += x[i] * y[j];
			}
		}
		n++;
	}

	public double[][] calculate()
	{
		/**
		 * Calculate the Pearson correlations
		 */
		for (int i = 0; i < x_sum.length; i++)
		{
			for (int j = 0; j < y_sum.length; j++)
			{
				// Uses r = (n·Σxy − Σx·Σy) / sqrt((n·Σx² − (Σx)²)(n·Σy² − (Σy)²)). With x = 1, 2
				// and y = 2, 4 this gives (20 − 18) / sqrt(1·4) = 1. When n is 0, or a column
				// never changes, the result is 0/0, which is NaN.
				correlations[i][j] = (n * xy_sum[i][j] - x_sum[i] * y_sum[j])
					/ Math.sqrt((n * xx_sum[i] - x_sum[i] * x_sum[i]) * (n * yy_sum[j] - y_sum[j] * y_sum[j]));
			}
		}

		// Returns the same array on every call, and each later call writes new values into it.
		return correlations;
	}

}
