/*
 * Keeps the normalization modes and per-column statistics for inputs and outputs: min/max for
 * range scaling, mean/norm for covariance equalization, and normalized output ranges. It lets a
 * test set reuse a training set's parameters.
 */
package com.norsavia.common;

public class NormalizationParams {
  private final PatternSet.NormalizationMode inputMode;
  private final PatternSet.NormalizationMode outputMode;
  private final double[] inputMins, inputMaxs;
  private final double[] outputMins, outputMaxs;
  private final double[] inputCovarMeans, inputCovarNorms;
  private final double[] outputCovarMeans, outputCovarNorms;
  private final DoubleRange[] outputNormalizedRanges;

  /**
   * Array arguments are kept as the same references rather than copied, so later changes by the
   * caller show through every getter. Nulls are accepted.
   */
  public NormalizationParams(PatternSet.NormalizationMode inputMode,
      PatternSet.NormalizationMode outputMode, double[] inputMins, double[] inputMaxs,
      double[] outputMins, double[] outputMaxs, double[] inputCovarMeans, double[] inputCovarNorms,
      double[] outputCovarMeans, double[] outputCovarNorms, DoubleRange[] outputNormalizedRanges) {
    this.inputMode = inputMode;
    this.outputMode = outputMode;
    this.inputMins = inputMins;
    this.inputMaxs = inputMaxs;
    this.outputMins = outputMins;
    this.outputMaxs = outputMaxs;
    this.inputCovarMeans = inputCovarMeans;
    this.inputCovarNorms = inputCovarNorms;
    this.outputCovarMeans = outputCovarMeans;
    this.outputCovarNorms = outputCovarNorms;
    this.outputNormalizedRanges = outputNormalizedRanges;
  }

	public PatternSet.NormalizationMode getInputMode() {
		return inputMode;
	}

	public PatternSet.NormalizationMode getOutputMode() {
		return outputMode;
	}

	/**
	 * Each array getter returns the stored array itself, so writing into the result changes these
	 * parameters.
	 */
	public double[] getInputMins() {
		return inputMins;
	}

	public double[] getInputMaxs() {
		return inputMaxs;
	}

	public double[] getOutputMins() {
		return outputMins;
	}

	public double[] getOutputMaxs() {
		return outputMaxs;
	}

	public double[] getInputCovarMeans() {
		return inputCovarMeans;
	}

	public double[] getInputCovarNorms() {
		return inputCovarNorms;
	}

	public double[] getOutputCovarMeans() {
		return outputCovarMeans;
	}

	public double[] getOutputCovarNorms() {
		return outputCovarNorms;
	}

	public DoubleRange[] getOutputNormalizedRanges() {
		return outputNormalizedRanges;
	}
  
}
