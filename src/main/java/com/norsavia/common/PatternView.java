package com.norsavia.common;

/**
 * Lightweight, immutable view over an existing {@link InMemPattern} that optionally
 * remaps/filters the input columns without copying the underlying row data.
 *
 * <p>When an {@link InMemPatternSet} built the view it passes context (normalization
 * modes, the owning set and the logical row position) so reads can prefer the set's
 * set-local normalization caches over the source pattern's own caches.</p>
 */
class PatternView implements Pattern {
    /**
     * The source pattern is shared with every other view of the same row and is never copied, so
     * its arrays are read in place.
     */
    private final InMemPattern source;
    /**
     * Null means identity. Otherwise entry i gives the physical column behind logical input i, and
     * the array's length is the view's input count.
     */
    private final int[] inputColumnMap;
    private final PatternSet.NormalizationMode inputMode;
    private final PatternSet.NormalizationMode outputMode;
    private final InMemPatternSet normOwner;
    private final int logicalRowIndex;

    PatternView(InMemPattern source,
                int[] inputColumnMap,
                PatternSet.NormalizationMode inputMode,
                PatternSet.NormalizationMode outputMode,
                InMemPatternSet normOwner,
                int logicalRowIndex) {
        this.source = source;
        this.inputColumnMap = inputColumnMap;
        this.inputMode = inputMode;
        this.outputMode = outputMode;
        this.normOwner = normOwner;
        this.logicalRowIndex = logicalRowIndex;
    }

    @Override
    public int getRowNumber() {
        return source.rowNumber;
    }

    @Override
    public int getNumInputs() {
        // Output count always comes from the raw source outputs, whatever the normalization mode.
        return inputColumnMap != null ? inputColumnMap.length : source.inputs.length;
    }

    @Override
    public double getInput(int idx) {
        // A logical index outside the map throws ArrayIndexOutOfBoundsException before any data is
        // read.
        int physIdx = inputColumnMap != null ? inputColumnMap[idx] : idx;
        // Resolve through the effective (set-local cache aware) input array.
        return resolveInputArray()[physIdx];
    }

    @Override
    public double[] getInputs() {
        double[] arr = resolveInputArray();
        // With no map, the resolved array is handed back itself rather than copied, so writes to
        // it reach the source or the set's cache row.
        if (inputColumnMap == null) return arr;
        double[] out = new double[inputColumnMap.length];
        for (int i = 0; i < inputColumnMap.length; i++) {
            out[i] = arr[inputColumnMap[i]];
        }
        return out;
    }

    @Override
    public int getNumOutputs() {
        return source.outputs.length;
    }

    @Override
    public double getOutput(int idx) {
        return resolveOutputArray()[idx];
    }

    @Override
    public double[] getOutputs() {
        // Returned without copying, as in getInputs with no column map.
        return resolveOutputArray();
    }

    @Override
    public Pattern inputSubset(int[] inputColumns) {
        int[] newMap;
        if (inputColumnMap != null) {
            newMap = new int[inputColumns.length];
            for (int i = 0; i < inputColumns.length; i++) {
                // Composes the two maps. For example, map {4, 7, 9} with subset {2, 0} gives {9,
                // 4}, so a subset of a view still points at physical columns.
                newMap[i] = inputColumnMap[inputColumns[i]];
            }
        } else {
            // Cloned so that later changes to the caller's array cannot alter the new view.
            newMap = inputColumns.clone();
        }
        return new PatternView(source, newMap, inputMode, outputMode, normOwner, logicalRowIndex);
    }

    private double[] resolveInputArray() {
        // A null mode is handled the same as NONE: the raw source inputs are used.
        if (inputMode != null && inputMode != PatternSet.NormalizationMode.NONE) {
            // Prefer the owning set's set-local cached rows; otherwise fall through to
            // the source pattern's own cache, and fail if neither exists.
            if (normOwner != null && normOwner.usesSetLocalNormCaches()) {
                double[] row = normOwner.getInputNormRowForLogical(logicalRowIndex);
                // A null cache row is not an error; the read falls back to the pattern's own
                // normalized copy.
                if (row != null) return row;
            }
            double[] fromPattern = source.getNormalizedInputs(inputMode);
            if (fromPattern == null) {
                throw new IllegalStateException(
                        "Normalized inputs not available for mode " + inputMode +
                        "; ensure the PatternSet is normalized or set-local caches are wired for this view.");
            }
            return fromPattern;
        }
        return source.inputs;
    }

    private double[] resolveOutputArray() {
        if (outputMode != null && outputMode != PatternSet.NormalizationMode.NONE) {
            if (normOwner != null && normOwner.usesSetLocalNormCaches()) {
                double[] row = normOwner.getOutputNormRowForLogical(logicalRowIndex);
                if (row != null) return row;
            }
            double[] fromPattern = source.getNormalizedOutputs(outputMode);
            if (fromPattern == null) {
                throw new IllegalStateException(
                        "Normalized outputs not available for mode " + outputMode +
                        "; ensure the PatternSet is normalized or set-local caches are wired for this view.");
            }
            return fromPattern;
        }
        return source.outputs;
    }
}
