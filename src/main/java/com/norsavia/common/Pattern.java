/*
 * Row of numeric inputs and outputs with a row number, supporting input-column subsets.
 */
package com.norsavia.common;

public interface Pattern {
	int getRowNumber();

	int getNumInputs();

	double[] getInputs();

	double getInput(int i);

	int getNumOutputs();

	double[] getOutputs();

	double getOutput(int i);

	Pattern inputSubset(int[] inputColumns);
}
