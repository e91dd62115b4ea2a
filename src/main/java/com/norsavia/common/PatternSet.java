package com.norsavia.common;

public interface PatternSet {

	/**
	 * Train/test split strategy when carving a test subset out of the full pattern list.
	 * <p>
	 * TEST_FROM_END, TEST_FROM_START are deterministic.
	 * RANDOM produces a permutation of the patterns.
	 */
	enum SplitMode {
		TEST_FROM_END,
		TEST_FROM_START,
		RANDOM
	}

	/**
	 * Column indexes follow Pattern.inputSubset.
	 */
	PatternSet inputColumnsSubset(int[] inputColumns);

	PatternSet copy();

	int getNumPatterns();

	int getNumInputs();

	int getNumOutputs();

	/**
	 * Split into training and testing sets.
	 *
	 * @param trainPatterns number of patterns to consign to training
	 * @param mode          split strategy (see SplitMode javadoc)
	 * @return new PatternSet[2]: [0]=training, [1]=testing
	 */
	PatternSet[] splitTrainTest(int trainPatterns, SplitMode mode);

	/**
	 * Normalization strategy. All modes are applied **inside the PatternSet**.
	 * The long names are intentional so the code is self‑documenting.
	 */
	enum NormalizationMode {
		NONE,                     // leave data untouched  - assumes inputs and targets are between 0 and 1
		ZERO_TO_ONE,              // Min‑Max to [0,  1]
		NEGATIVE_ONE_TO_ONE,      // Min‑Max to [‑1, 1]
		COVARIANCE_EQUALIZATION   // z‑score + equal output sd
	}

	/**
	 * mins and maxs hold one entry per column, in column order.
	 */
	void normalizeInputs(double[] mins, double[] maxs, NormalizationMode mode);
	void normalizeOutputs(double[] mins, double[] maxs, NormalizationMode mode);

	/**
	 * Returns the normalized pattern; use getUnnormalizedPattern for the raw values.
	 */
	Pattern getPattern(int row);

	// Get the unnormalized pattern (zero based index)
	Pattern getUnnormalizedPattern(int index);

	/**
	 * By default every pattern counts as training, so getNumTestPatterns gives 0.
	 */
	default int getNumTrainPatterns() {
		return getNumPatterns();
	}

	default int getNumTestPatterns() {
		// Clamped at 0 in case an override reports more training patterns than the total.
		return Math.max(0, getNumPatterns() - getNumTrainPatterns());
	}

	/**
	 * Apply pre-computed normalization parameters to this PatternSet.
	 * This is used to apply training-set normalization parameters to test data.
	 * Uses metadata from NormalizationParams to determine normalization mode and range.
	 * @param params Normalization parameters from training data (includes mode and range)
	 */
	void applyNormalization(NormalizationParams params);

	/**
	 * Get the normalization parameters used for this pattern set.
	 * This is needed when splitting normalized data into train/test sets.
	 * The test set needs to use the same normalization parameters as the training set.
	 * @return NormalizationParams if this pattern set has been normalized, null otherwise
	 */
	NormalizationParams getNormalizationParams();
	
    /**
     * Shuffle the data rows.
     */
    void shuffleRows(); 
 	
}
