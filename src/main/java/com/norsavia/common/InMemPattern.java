/*
 * Stores one row's input and output values as private copies, plus lazily allocated per-mode
 * arrays for normalized versions of them. ensureInputCache and ensureOutputCache allocate a
 * zero-filled array for a mode on first request and hand it back for the caller to fill.
 * getNormalizedInputs and getNormalizedOutputs then read those arrays, returning null for a mode
 * whose cache was never ensured. Mode NONE, through the default branch, always maps to the raw
 * arrays. inputSubset builds a new row from chosen input columns without carrying any cache over.
 */
package com.norsavia.common;

import java.util.Arrays;

public class InMemPattern implements Pattern {

	protected int rowNumber;
	protected double[] inputs;
	protected double[] outputs;

	@Override
	public int getRowNumber() {
		return rowNumber;
	}

	@Override
	public double[] getInputs() {
		return inputs;
	}

	@Override
	public double getInput(int idx) {
		return inputs[idx];
	}

	@Override
	public int getNumInputs() {
		return inputs.length;
	}

	@Override
	public double[] getOutputs() {
		return outputs;
	}

	@Override
	public double getOutput(int idx) {
		return outputs[idx];
	}

	@Override
	public int getNumOutputs() {
		return outputs.length;
	}

	// Normalized value caches, created on demand
	double inputsZeroToOne[];
	double inputsNegOneToOne[];
	double inputsCovar[];
	
	double outputsZeroToOne[];
	double outputsNegOneToOne[];
	double outputsCovar[];

	/**
	 * Both arrays are copied, so later changes to the caller's arrays do not reach this pattern; a
	 * null argument throws NullPointerException.
	 */
	public InMemPattern(int rowNumber, double[] inputs, double[] targets) {
		this.rowNumber = rowNumber;

		this.inputs = new double[inputs.length];
		this.outputs = new double[targets.length];

		System.arraycopy(inputs, 0, this.inputs, 0, inputs.length);
		System.arraycopy(targets, 0, this.outputs, 0, targets.length);
	}

	/**
	 * Copies getNumInputs and getNumOutputs elements from the source arrays, so those arrays must
	 * be at least that long.
	 */
	public InMemPattern(Pattern from) {
		this.rowNumber = from.getRowNumber();

		this.inputs = new double[from.getNumInputs()];
		System.arraycopy(from.getInputs(), 0, this.inputs, 0, this.inputs.length);

		this.outputs = new double[from.getNumOutputs()];
		System.arraycopy(from.getOutputs(), 0, this.outputs, 0, this.outputs.length);
	}

	/**
	 * Empty constructor used when building subsets
	 */
	private InMemPattern() {
	}

	/**
	 * Columns may be reordered or repeated: inputs {5,6,7} with columns {2,0} give {7,5}. An index
	 * outside the inputs throws ArrayIndexOutOfBoundsException, and all outputs are copied whole.
	 */
	@Override
	public InMemPattern inputSubset(int[] inputColumns) {
		InMemPattern subset = new InMemPattern();

		// Input subset (input columns)
		subset.inputs = new double[inputColumns.length];
		for (int i = 0; i < inputColumns.length; i++) {
			subset.inputs[i] = this.inputs[inputColumns[i]];
		}

		// Copy all outputs
		subset.outputs = Arrays.copyOf(this.outputs, this.outputs.length);

		subset.rowNumber = this.rowNumber;

		return subset;
	}

	/**
	 * Returns null for a normalizing mode until ensureInputCache has run for it;
	 * getNormalizedOutputs behaves the same way for outputs.
	 */
	double[] getNormalizedInputs(PatternSet.NormalizationMode mode) {
		switch (mode) {
			case ZERO_TO_ONE:
				return inputsZeroToOne;
			case NEGATIVE_ONE_TO_ONE:
				return inputsNegOneToOne;
			case COVARIANCE_EQUALIZATION:
				return inputsCovar;
			default:
				return inputs;
		}
	}

	double[] getNormalizedOutputs(PatternSet.NormalizationMode mode) {
		switch (mode) {
			case ZERO_TO_ONE:
				return outputsZeroToOne;
			case NEGATIVE_ONE_TO_ONE:
				return outputsNegOneToOne;
			case COVARIANCE_EQUALIZATION:
				return outputsCovar;
			default:
				return outputs;
		}
	}


	/**
	 * Only allocates; values stay zero until the caller writes them, and repeat calls return the
	 * same array. For NONE, writing into the result changes the raw inputs.
	 */
	double[] ensureInputCache(PatternSet.NormalizationMode mode) {
		switch (mode) {
			case ZERO_TO_ONE:
				if (inputsZeroToOne == null)
					inputsZeroToOne = new double[inputs.length];
				return inputsZeroToOne;
			case NEGATIVE_ONE_TO_ONE:
				if (inputsNegOneToOne == null)
					inputsNegOneToOne = new double[inputs.length];
				return inputsNegOneToOne;
			case COVARIANCE_EQUALIZATION:
				if (inputsCovar == null)
					inputsCovar = new double[inputs.length];
				return inputsCovar;
			default:
				return inputs;
		}

	}

	double[] ensureOutputCache(PatternSet.NormalizationMode mode) {
		switch (mode) {
			case ZERO_TO_ONE:
				if (outputsZeroToOne == null)
					outputsZeroToOne = new double[outputs.length];
				return outputsZeroToOne;
			case NEGATIVE_ONE_TO_ONE:
				if (outputsNegOneToOne == null)
					outputsNegOneToOne = new double[outputs.length];
				return outputsNegOneToOne;
			case COVARIANCE_EQUALIZATION:
				if (outputsCovar == null)
					outputsCovar = new double[outputs.length];
				return outputsCovar;
			default:
				return outputs;
		}

	}
}
