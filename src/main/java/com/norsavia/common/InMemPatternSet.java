/*
 * Presents a shared array of pattern rows as a reordered, column-subsetted and normalized table
 * without copying the rows themselves. Each logical row k reads physical row
 * rowIndices[rowIndicesOffset + k], and each logical input column i reads physical column
 * inputSubset[i], so splits, shuffles and column subsets only build new index arrays over the same
 * Pattern[]. Normalization first computes per-column parameters, then writes normalized values
 * into caches. Those caches come either from the shared pattern objects or, after deepCopy, from
 * per-row arrays the set owns and carries across later splits and subsets. getNormalizationParams
 * and applyNormalization move parameters between sets, and main runs a console self-check that
 * exits with status 1 if any check fails.
 */
package com.norsavia.common;

import com.norsavia.utils.DoubleMath;
import com.norsavia.utils.InvalidArgumentException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * In-memory PatternSet implementation supporting shared origin patterns, 
 * subsetting, and normalization.
 */
public class InMemPatternSet implements PatternSet {
    /**
     * Shared with every set built from this one by copy, split, subset or deepCopy, because the
     * copy constructor never duplicates it. Unless set-local caches are on, normalization writes
     * into cache arrays obtained from these same pattern objects.
     */
    Pattern[] patterns;
    /**
     * Number of logical rows in this view, which can be fewer than patterns.length after a split.
     * Only rowIndices[rowIndicesOffset .. rowIndicesOffset + numPatterns - 1] belong to this set.
     */
    int numPatterns;
    /**
     * Width seen by callers: the raw width of the first pattern, or inputSubset.length once a
     * column subset is applied. Range-normalization bounds are checked against this width, not the
     * raw width.
     */
    int numInputs;
    /**
     * Taken from the first pattern and never subset, so it stays the raw output width; zero for an
     * empty pattern array.
     */
    int numOutputs;

    /**
     * Maps logical input column i to physical column inputSubset[i] of each pattern's raw inputs;
     * null means identity. Normalization parameters are indexed by logical column, while cache
     * entries are written at the physical column.
     */
    int[] inputSubset = null;
    /** Logical-to-physical row order; this set's rows start at {@link #rowIndicesOffset}. */
    int[] rowIndices;
    /**
     * Start of this set's window in rowIndices. Sequential split views copy the whole array and
     * move only this offset, so the test view of a 5-row set split at 3 has offset 3 and reads
     * entries 3 and 4.
     */
    int rowIndicesOffset = 0;

    /**
     * Passed to each PatternView built by getPattern; getUnnormalizedPattern passes NONE for both
     * instead.
     */
    NormalizationMode inputNormMode = NormalizationMode.NONE;
    NormalizationMode outputNormMode = NormalizationMode.NONE;

    // Normalization parameters
    double[] inputMins;
    /**
     * Range bounds per logical input column, held by reference to the arrays given to
     * normalizeInputs rather than copied. inputColumnsSubset picks entries from them for the
     * columns it keeps.
     */
    double[] inputMaxs;
    /**
     * Output range bounds, also held by reference. deNormalizeRows takes its own bounds as
     * arguments instead of reading these.
     */
    double[] outputMins;
    double[] outputMaxs;
    
    // Covariance normalization parameters
    double[] inputCovarMeans;
    /**
     * Per logical input column, the mean and the root mean square of raw values over the
     * statistics rows. A zero norm is replaced by 1 when dividing, so a column of zeros maps to 0
     * instead of NaN.
     */
    double[] inputCovarNorms;
    /**
     * Output counterparts, filled by normalizeOutputsCovar or copied in by applyOutputCovarFrom.
     */
    double[] outputCovarMeans;
    double[] outputCovarNorms;
    /** Normalized output ranges (per output). */
    DoubleRange[] outputNormalizedRanges;

    /** Number of leading rows used for covariance statistics (0 or all rows = use all rows in set). */
    int numTrainPatterns;

    /**
     * True when {@link #deepCopy(InMemPatternSet)} was used: normalized cache lives on set-local rows,
     * not on shared {@link InMemPattern} objects. Split/slice of that set propagates slices of those rows.
     */
    private boolean useSetLocalNormCaches;
    /**
     * One normalized input row per logical row, each as wide as the raw inputs so that subset
     * columns land at their physical index. The outer array belongs to this set, while inner rows
     * may still be shared with the set they were copied from until ensureInputNormRow clones them.
     */
    private double[][] inputNormByLogicalRow;
    private double[][] outputNormByLogicalRow;

    /**
     * Wraps the given array without copying it, using identity row order and counting every row as
     * training. numInputs and numOutputs come from the first pattern only, so all patterns are
     * expected to share its widths.
     */
    public InMemPatternSet(Pattern[] patterns) {
        this.patterns = patterns;
        this.numPatterns = patterns.length;
        // Every row starts as training, which makes covariance statistics use all rows.
        numTrainPatterns = patterns.length;

        inputSubset = null; // no subset

        // Identity order: logical row x reads physical row x.
        rowIndices = new int[patterns.length];
        for(int x=0; x<patterns.length; x++) {
            rowIndices[x] = x; // first ordering
        }
        rowIndicesOffset = 0; // starts at zero
        
        inputNormMode = NormalizationMode.NONE;
        outputNormMode = NormalizationMode.NONE;
        
        // An empty array gives widths of 0, and normalizeInputsCovar and normalizeOutputsCovar
        // then throw for it.
        if (patterns.length > 0) {
            this.numInputs = patterns[0].getNumInputs();
            this.numOutputs = patterns[0].getNumOutputs();
        } else {
            this.numInputs = 0;
            this.numOutputs = 0;
        }
        useSetLocalNormCaches = false;
        inputNormByLogicalRow = null;
        outputNormByLogicalRow = null;
    }

    /**
     * Copies the view state but shares the patterns array, so pattern-level caches stay common to
     * both sets. Index and parameter arrays are duplicated, so reordering or renormalizing the
     * copy leaves the source's own arrays unchanged.
     */
    public InMemPatternSet(InMemPatternSet from) {
        // copy everything
        this.patterns = from.patterns;
        this.numPatterns = from.numPatterns;
        this.numInputs = from.numInputs;
        this.numOutputs = from.numOutputs;
        this.inputSubset = from.inputSubset == null ? null : Arrays.copyOf(from.inputSubset, from.inputSubset.length);

        // Copying rowIndices lets a split or shuffled copy reorder its window without disturbing
        // the source or sibling views.
        this.rowIndices = from.rowIndices == null ? null : Arrays.copyOf(from.rowIndices, from.rowIndices.length);
        this.rowIndicesOffset = from.rowIndicesOffset;

        this.inputNormMode = from.inputNormMode;
        this.outputNormMode = from.outputNormMode;
        
        // copy normalization parameters
        this.inputMins = from.inputMins == null ? null : Arrays.copyOf(from.inputMins, from.inputMins.length);
        this.inputMaxs = from.inputMaxs == null ? null : Arrays.copyOf(from.inputMaxs, from.inputMaxs.length);
        this.outputMins = from.outputMins == null ? null : Arrays.copyOf(from.outputMins, from.outputMins.length);
        this.outputMaxs = from.outputMaxs == null ? null : Arrays.copyOf(from.outputMaxs, from.outputMaxs.length);
        
        // copy covariance normalization parameters
        this.inputCovarMeans = from.inputCovarMeans == null ? null : Arrays.copyOf(from.inputCovarMeans, from.inputCovarMeans.length);
        this.inputCovarNorms = from.inputCovarNorms == null ? null : Arrays.copyOf(from.inputCovarNorms, from.inputCovarNorms.length);
        this.outputCovarMeans = from.outputCovarMeans == null ? null : Arrays.copyOf(from.outputCovarMeans, from.outputCovarMeans.length);
        this.outputCovarNorms = from.outputCovarNorms == null ? null : Arrays.copyOf(from.outputCovarNorms, from.outputCovarNorms.length);
        // Arrays.copyOf copies references to the same DoubleRange objects, not the ranges
        // themselves.
        this.outputNormalizedRanges = from.outputNormalizedRanges == null ? null : Arrays.copyOf(from.outputNormalizedRanges, from.outputNormalizedRanges.length);
        this.numTrainPatterns = from.numTrainPatterns;

        this.useSetLocalNormCaches = from.useSetLocalNormCaches;
        // Only the outer arrays are copied, truncated to numPatterns entries, so each row array is
        // still the source's. The ensure methods clone a row before writing, so the source keeps
        // its cached values. If the source's cache array is shorter, or the source does not use
        // set-local caches, the copy starts with no cache.
        if (from.useSetLocalNormCaches && from.numPatterns > 0) {
            if (from.inputNormByLogicalRow != null && from.inputNormByLogicalRow.length >= from.numPatterns) {
                this.inputNormByLogicalRow = Arrays.copyOf(from.inputNormByLogicalRow, from.numPatterns);
            }
            if (from.outputNormByLogicalRow != null && from.outputNormByLogicalRow.length >= from.numPatterns) {
                this.outputNormByLogicalRow = Arrays.copyOf(from.outputNormByLogicalRow, from.numPatterns);
            }
        } else {
            this.inputNormByLogicalRow = null;
            this.outputNormByLogicalRow = null;
        }
    }

    /**
     * After constructing a new set with {@code nRows} logical rows, carry over set-local norm cache rows
     * from this object's logical row {@code srcStart}..{@code srcStart+nRows-1}.
     */
    private void copySetLocalNormRowsInto(InMemPatternSet target, int srcStart, int nRows) {
        // Nothing is carried over when set-local caches are off or the slice is empty. The target
        // then keeps whatever the copy constructor gave it.
        if (!useSetLocalNormCaches || nRows <= 0) {
            return;
        }
        // Example: for a 5-row source split at 3, the test view is filled with srcStart 3 and
        // nRows 2, so source rows 3 and 4 become its rows 0 and 1. The row arrays are shared, not
        // copied.
        if (inputNormByLogicalRow != null && inputNormByLogicalRow.length >= srcStart + nRows) {
            target.inputNormByLogicalRow = new double[nRows][];
            for (int i = 0; i < nRows; i++) {
                target.inputNormByLogicalRow[i] = inputNormByLogicalRow[srcStart + i];
            }
        }
        if (outputNormByLogicalRow != null && outputNormByLogicalRow.length >= srcStart + nRows) {
            target.outputNormByLogicalRow = new double[nRows][];
            for (int i = 0; i < nRows; i++) {
                target.outputNormByLogicalRow[i] = outputNormByLogicalRow[srcStart + i];
            }
        }
    }

    /**
     * Inverts this set's window, mapping a physical row index to its logical row; if a physical
     * index appeared twice, the later logical row would win. The capacity of twice the row count
     * keeps the map from resizing while it is filled.
     */
    private HashMap<Integer, Integer> buildPhysicalToLogicalMap() {
        HashMap<Integer, Integer> map = new HashMap<>(numPatterns * 2);
        for (int i = 0; i < numPatterns; i++) {
            map.put(getPhysicalIndex(i), i);
        }
        return map;
    }

    /**
     * For set-local caches: remap from this set's logical rows to another set's logical rows when physical
     * row order changed (e.g. a random split).
     */
    private void remapSetLocalNormRowsForPhysicalOrder(InMemPatternSet target, int[] physicalPerLogicalRow) {
        // Used by the random split, whose views get new compact rowIndices. For each target
        // logical row k, the physical row it shows is looked up in this set's inverse map and that
        // logical row's cache row is taken. A physical row that is not in this set leaves a null
        // entry.
        if (!useSetLocalNormCaches || physicalPerLogicalRow == null) {
            return;
        }
        HashMap<Integer, Integer> physToLogical = buildPhysicalToLogicalMap();
        int n = physicalPerLogicalRow.length;
        if (inputNormByLogicalRow != null) {
            target.inputNormByLogicalRow = new double[n][];
            for (int k = 0; k < n; k++) {
                Integer logicalRow = physToLogical.get(physicalPerLogicalRow[k]);
                // The bound check leaves an entry null when this set's cache array is shorter than
                // the logical row found.
                if (logicalRow != null && logicalRow < inputNormByLogicalRow.length) {
                    target.inputNormByLogicalRow[k] = inputNormByLogicalRow[logicalRow];
                }
            }
        }
        if (outputNormByLogicalRow != null) {
            target.outputNormByLogicalRow = new double[n][];
            for (int k = 0; k < n; k++) {
                Integer logicalRow = physToLogical.get(physicalPerLogicalRow[k]);
                if (logicalRow != null && logicalRow < outputNormByLogicalRow.length) {
                    target.outputNormByLogicalRow[k] = outputNormByLogicalRow[logicalRow];
                }
            }
        }
    }

    // --- Helper ---
    private int getPhysicalIndex(int logicalIdx) {
        // Callers must keep logicalIdx in [0, numPatterns). The lookup itself fails only past the
        // end of the rowIndices array.
        return rowIndices[rowIndicesOffset + logicalIdx];
    }

    /**
     * Chooses the rows used for covariance statistics. It returns the leading numTrainPatterns
     * rows when that count is strictly between 0 and numPatterns, and every row otherwise. With 5
     * rows, counts of 3, 0 and 7 give 3, 5 and 5.
     */
    private int covarStatRowCount() {
        if (numTrainPatterns > 0 && numTrainPatterns < numPatterns) {
            return numTrainPatterns;
        }
        return numPatterns;
    }

    // --- Randomization ---

    @Override
    public void shuffleRows() {
        // Uses an unseeded Random, so the order differs per call; shuffle(Random) with a seeded
        // generator gives a repeatable order.
        shuffle(new Random());
    }

    public void shuffle(Random rng) {
        // Fisher–Yates over the window [offset, offset + numPatterns) only; entries outside the
        // window are never touched. With 0 or 1 rows, no swap happens. Set-local cache rows are
        // indexed by logical row, so they are swapped along with the row indices.
        for (int i = numPatterns - 1; i > 0; i--) {
            // j is drawn from 0..i inclusive, so a row may stay in place; with a uniform generator
            // every order of the window is equally likely.
            int j = rng.nextInt(i + 1);
            int a = rowIndicesOffset + i;
            int b = rowIndicesOffset + j;
            int tmp = rowIndices[a];
            rowIndices[a] = rowIndices[b];
            rowIndices[b] = tmp;
            // Without these swaps, set-local normalized values would stay at their old logical
            // positions and be read for the wrong pattern after the shuffle.
            swapRows(inputNormByLogicalRow, i, j);
            swapRows(outputNormByLogicalRow, i, j);
        }
    }

    /**
     * Tolerates null so that shuffle also works on sets without set-local caches.
     */
    private static void swapRows(double[][] rows, int i, int j) {
        if (rows != null) {
            double[] tmp = rows[i];
            rows[i] = rows[j];
            rows[j] = tmp;
        }
    }

    // --- Mutation/Views ---

    @Override
    public PatternSet inputColumnsSubset(int[] inputColumns) {
        // Column indices are not validated here. With an existing subset, an out-of-range index
        // throws ArrayIndexOutOfBoundsException in the mapping loop.
        if (inputColumns == null) {
            throw new IllegalArgumentException("inputColumns must not be null");
        }
        // Map new column indices onto existing first, so double subsetting works
        int[] subset;
        // Composition example: an existing subset {0,2,4} with inputColumns {1,2} gives physical
        // columns {2,4}, so a subset of a subset still addresses raw columns.
        if (this.inputSubset != null) {
            subset = new int[inputColumns.length];
            for (int i = 0; i < inputColumns.length; i++) {
                subset[i] = this.inputSubset[inputColumns[i]];
            }
        } else {
            // Without an existing subset, the caller's array is kept by reference.
            subset = inputColumns;
        }

        // Copy preserves all normalization parameters
        InMemPatternSet retval = new InMemPatternSet(this);
        retval.inputSubset = subset;
        retval.numInputs = subset.length;
        retval.numTrainPatterns = this.numTrainPatterns;

        // Subset the input normalization params too
        if ((inputNormMode == NormalizationMode.ZERO_TO_ONE ||
             inputNormMode == NormalizationMode.NEGATIVE_ONE_TO_ONE) &&
            inputMins != null && inputMaxs != null) {
            // Range bounds are indexed by this set's logical column, so entry inputColumns[i]
            // becomes the subset's entry i. Bounds {0,100,1} and {10,200,5} with columns {0,2}
            // become {0,1} and {10,5}.
            int n = inputColumns.length;
            retval.inputMins = new double[n];
            retval.inputMaxs = new double[n];
            for (int i = 0; i < n; i++) {
                retval.inputMins[i] = inputMins[inputColumns[i]];
                retval.inputMaxs[i] = inputMaxs[inputColumns[i]];
            }
        } else if (inputNormMode == NormalizationMode.COVARIANCE_EQUALIZATION &&
                   inputCovarMeans != null && inputCovarNorms != null) {
            // Covariance statistics are picked the same way, which keeps cacheCovarInputs and
            // getNormalizationParams on the subset at its narrower width. Parameters of the mode
            // not in use are left as copied.
            int n = inputColumns.length;
            retval.inputCovarMeans = new double[n];
            retval.inputCovarNorms = new double[n];
            for (int i = 0; i < n; i++) {
                retval.inputCovarMeans[i] = inputCovarMeans[inputColumns[i]];
                retval.inputCovarNorms[i] = inputCovarNorms[inputColumns[i]];
            }
        }

        return retval;
    }

    @Override
    public PatternSet copy() {
        // Same as the copy constructor: shared patterns, own index and parameter arrays.
        return new InMemPatternSet(this);
    }

    // --- Accessors ---
    @Override
    public int getNumPatterns() { return numPatterns; }
    @Override
    public int getNumInputs() { return numInputs; }
    @Override
    public int getNumOutputs() { return numOutputs; }

    @Override
    public int getNumTrainPatterns() { return numTrainPatterns; }

    /**
     * Counts the rows after the training block, clamped at 0 when numTrainPatterns exceeds
     * numPatterns. A test view from splitTrainTest has numTrainPatterns 0, so all its rows count
     * here.
     */
    @Override
    public int getNumTestPatterns() { return Math.max(0, numPatterns - numTrainPatterns); }

    /** Shared master pattern objects, in physical order. */
    public Pattern[] getMasterPatterns() { return patterns; }

    /**
     * When defining one set as train+test, set how many leading rows are the training block.
     */
    public void setNumTrainPatternsForCombinedView(int numTrainRows) {
        // Not validated. A value of 0, a negative value, or one at least numPatterns makes
        // covariance statistics use every row, as covarStatRowCount shows.
        this.numTrainPatterns = numTrainRows;
    }

    /**
     * Work copy with local normalization caches (and own row order). Split views using the same master
     * rows can use different input normalization (e.g. one ZERO_TO_ONE, another NEGATIVE_ONE) without
     * overwriting shared {@link InMemPattern} caches.
     */
    public static InMemPatternSet deepCopy(InMemPatternSet from) {
        // The copy constructor shares the master Pattern objects. The flag affects only later
        // normalizations, which then write per-row arrays owned by this set instead of caches on
        // the shared patterns. Set-local rows start as whatever the source had, which is null for
        // a source without them.
        InMemPatternSet copy = new InMemPatternSet(from);
        copy.useSetLocalNormCaches = true;
        return copy;
    }

    /**
     * Package-private read of the flag set by deepCopy.
     */
    boolean usesSetLocalNormCaches() {
        return useSetLocalNormCaches;
    }

    /**
     * Returns the live cached row, not a copy, or null when there is no set-local input cache or
     * the index is out of range. The row is as wide as the raw inputs, so a subset column is read
     * at its physical index.
     */
    double[] getInputNormRowForLogical(int logicalIdx) {
        if (inputNormByLogicalRow == null || logicalIdx < 0 || logicalIdx >= inputNormByLogicalRow.length) {
            return null;
        }
        return inputNormByLogicalRow[logicalIdx];
    }

    /**
     * Output counterpart; outputs are never subset, so entry i is output column i.
     */
    double[] getOutputNormRowForLogical(int logicalIdx) {
        if (outputNormByLogicalRow == null || logicalIdx < 0 || logicalIdx >= outputNormByLogicalRow.length) {
            return null;
        }
        return outputNormByLogicalRow[logicalIdx];
    }

    /**
     * Called once per logical row just before writing, with width set to the pattern's raw input
     * width. numPatterns must already describe the current view, since the outer length is
     * compared against it.
     */
    private void ensureInputNormRow(int logicalK, int width) {
        // The outer array is rebuilt whenever the row count differs, which discards every row. A
        // single row is replaced when missing or of another width; otherwise it is replaced by a
        // copy, so a row array still shared with another set is never overwritten.
        if (inputNormByLogicalRow == null || inputNormByLogicalRow.length != numPatterns) {
            inputNormByLogicalRow = new double[numPatterns][];
        }
        if (inputNormByLogicalRow[logicalK] == null || inputNormByLogicalRow[logicalK].length != width) {
            inputNormByLogicalRow[logicalK] = new double[width];
        } else {
            inputNormByLogicalRow[logicalK] = inputNormByLogicalRow[logicalK].clone();
        }
    }

    /**
     * Mirror of ensureInputNormRow for outputs. It makes a fresh outer array when the row count
     * differs and a new row when one is missing or mis-sized. Otherwise it clones, so a row shared
     * with a parent or sibling set is not overwritten.
     */
    private void ensureOutputNormRow(int logicalK, int width) {
        if (outputNormByLogicalRow == null || outputNormByLogicalRow.length != numPatterns) {
            outputNormByLogicalRow = new double[numPatterns][];
        }
        if (outputNormByLogicalRow[logicalK] == null || outputNormByLogicalRow[logicalK].length != width) {
            outputNormByLogicalRow[logicalK] = new double[width];
        } else {
            outputNormByLogicalRow[logicalK] = outputNormByLogicalRow[logicalK].clone();
        }
    }

    // --- Normalization ---
    @Override
    public void normalizeInputs(double[] inputMins, double[] inputMaxs, NormalizationMode mode) {
        // Only ZERO_TO_ONE and NEGATIVE_ONE_TO_ONE read the bounds, so NONE and
        // COVARIANCE_EQUALIZATION accept nulls, as Tests 12 and 15 rely on.
        switch (mode) {
            case NONE:
                // NONE resets the mode and drops set-local rows. It leaves the bounds, the
                // covariance statistics and any pattern-level cache in place.
                inputNormMode = NormalizationMode.NONE;
                inputNormByLogicalRow = null;
                break;
            case ZERO_TO_ONE:
            case NEGATIVE_ONE_TO_ONE: {
                // Bounds must match numInputs, which is the subset width when a subset is active,
                // because bound i belongs to logical column i.
                if (inputMins.length != numInputs || inputMaxs.length != numInputs) {
                    throw new IllegalArgumentException("Input mins and maxs must be of the same length as the number of inputs.");
                }
                inputNormMode = mode;
                this.inputMins = inputMins;
                this.inputMaxs = inputMaxs;
                // Sets the target range to [0,1] or [-1,1]. Test 8 expects column 0 value 5 with
                // bounds [0,10] to give 0.5 under ZERO_TO_ONE. Test 7 expects column 1 value 150
                // with bounds [100,200] to give 0 under NEGATIVE_ONE_TO_ONE.
                double normMin = (mode == NormalizationMode.ZERO_TO_ONE) ? 0.0 : -1.0;
                double normMax = 1.0;
                for (int k = 0; k < numPatterns; k++) {
                    int j = getPhysicalIndex(k);
                    InMemPattern p = (InMemPattern) patterns[j];
                    double[] cache;
                    // With set-local caches the row belongs to this set, cloned first if shared.
                    // Otherwise the array is obtained from the pattern object for this mode, and
                    // other sets over the same patterns reach that same object.
                    if (useSetLocalNormCaches) {
                        ensureInputNormRow(k, p.inputs.length);
                        cache = inputNormByLogicalRow[k];
                    } else {
                        cache = p.ensureInputCache(mode);
                    }
                    // With a subset, only the retained physical columns are written, with bounds
                    // taken by logical index. Other entries of the cache keep whatever values they
                    // had.
                    if (inputSubset != null) {
                        for (int i = 0; i < inputSubset.length; i++) {
                            int col = inputSubset[i];
                            cache[col] = DoubleMath.Normalize(p.inputs[col], inputMins[i], inputMaxs[i], normMin, normMax);
                        }
                    } else {
                        // Relies on each pattern being as wide as the first, because the bounds
                        // were checked against numInputs taken from pattern 0.
                        for (int i = 0; i < p.inputs.length; i++) {
                            cache[i] = DoubleMath.Normalize(p.inputs[i], inputMins[i], inputMaxs[i], normMin, normMax);
                        }
                    }
                }
                break;
            }
            case COVARIANCE_EQUALIZATION:
                // The bounds are ignored here, and the statistics come from this set's own rows.
                normalizeInputsCovar();
                break;
        }
    }

    @Override
    public void normalizeOutputs(double[] outputMins, double[] outputMaxs, NormalizationMode mode) {
        switch (mode) {
            case NONE:
                // NONE resets the output mode and drops set-local output rows; the bounds and
                // normalized ranges stay as they were.
                outputNormMode = NormalizationMode.NONE;
                outputNormByLogicalRow = null;
                break;
            case ZERO_TO_ONE:
            case NEGATIVE_ONE_TO_ONE:
                // Outputs have no subset, so the bounds must match the raw output width.
                if (outputMins.length != numOutputs || outputMaxs.length != numOutputs) {
                    throw new IllegalArgumentException("Output mins and maxs must be of the same length as the number of outputs.");
                }
                outputNormMode = mode;
                this.outputMins = outputMins;
                this.outputMaxs = outputMaxs;
                double normMin = (mode == NormalizationMode.ZERO_TO_ONE) ? 0.0 : -1.0;
                double normMax = 1.0;
                // Every output column gets the same target range. getOutputNormalizedRanges
                // returns it, and getNormalizationParams passes it on.
                outputNormalizedRanges = new DoubleRange[numOutputs];
                for (int i = 0; i < numOutputs; i++) {
                    outputNormalizedRanges[i] = new DoubleRange(normMin, normMax);
                }
                for (int k = 0; k < numPatterns; k++) {
                    int j = getPhysicalIndex(k);
                    InMemPattern p = (InMemPattern) patterns[j];
                    double[] cache;
                    if (useSetLocalNormCaches) {
                        ensureOutputNormRow(k, p.outputs.length);
                        cache = outputNormByLogicalRow[k];
                    } else {
                        cache = p.ensureOutputCache(mode);
                    }
                    // Each cache entry i is the normalized raw output i; Test 8 expects output 1
                    // value 10 with bounds [10,20] to give 0 under ZERO_TO_ONE.
                    for (int i = 0; i < p.outputs.length; i++) {
                        cache[i] = DoubleMath.Normalize(p.outputs[i], outputMins[i], outputMaxs[i], normMin, normMax);
                    }
                }
                break;
            case COVARIANCE_EQUALIZATION:
                // The bounds arrays are ignored, and the statistics come from this set's rows.
                normalizeOutputsCovar();
                break;
        }
    }

    /**
     * Covariance equalization for inputs: z = (x - mean) / norm per column, where norm is the
     * root mean square of the raw column values over the statistics rows.
     */
    public void normalizeInputsCovar() {
        // An empty set, or one with no input columns, cannot yield statistics.
        if (patterns == null || numPatterns == 0 || numInputs == 0) {
            throw new IllegalArgumentException("PatternSet is empty.");
        }
        inputNormMode = NormalizationMode.COVARIANCE_EQUALIZATION;
        this.inputCovarMeans = new double[numInputs];
        this.inputCovarNorms = new double[numInputs];

        // When numTrainPatterns marks a block, statistics use only those leading rows, but
        // cacheCovarInputs then normalizes every row. Test rows in a combined view are therefore
        // scaled with training statistics.
        int statN = covarStatRowCount();
        if (statN <= 0) {
            throw new IllegalArgumentException("No rows for covariance input statistics.");
        }

        for (int i = 0; i < numInputs; i++) {
            // Statistics are stored by logical column i but read raw values at the physical
            // column.
            int col = inputSubset != null ? inputSubset[i] : i;
            // Mean
            inputCovarMeans[i] = 0.0;
            for (int k = 0; k < statN; k++) {
                inputCovarMeans[i] += ((InMemPattern) patterns[getPhysicalIndex(k)]).inputs[col];
            }
            inputCovarMeans[i] /= statN;
            // Norm: sqrt(sum(x^2) / n) over raw values
            inputCovarNorms[i] = 0.0;
            for (int k = 0; k < statN; k++) {
                double x = ((InMemPattern) patterns[getPhysicalIndex(k)]).inputs[col];
                inputCovarNorms[i] += x * x;
            }
            // This is the root mean square of the raw values, not of their deviations from the
            // mean. Column 0 of the test data (0, 2.5, 5, 7.5, 10) has mean 5 and sum of squares
            // 187.5. 187.5 / 5 = 37.5 gives a norm of about 6.124, so row 0 becomes (0 - 5) /
            // 6.124, about -0.816, and row 2 becomes 0.
            inputCovarNorms[i] = Math.sqrt(inputCovarNorms[i] / statN);
        }
        // Runs only after both statistic arrays are filled, because the cache step divides by
        // them.
        cacheCovarInputs();
    }

    /** Apply existing covariance statistics to this set's patterns and build the input cache. */
    private void applyInputCovarFrom(double[] fromMeans, double[] fromNorms) {
        // Scales this set with statistics taken from another set, usually a training set, instead
        // of measuring its own rows. The source arrays need at least numInputs entries, or
        // System.arraycopy throws IndexOutOfBoundsException; a null source throws
        // NullPointerException.
        inputNormMode = NormalizationMode.COVARIANCE_EQUALIZATION;
        this.inputCovarMeans = new double[numInputs];
        this.inputCovarNorms = new double[numInputs];
        System.arraycopy(fromMeans, 0, inputCovarMeans, 0, numInputs);
        System.arraycopy(fromNorms, 0, inputCovarNorms, 0, numInputs);
        cacheCovarInputs();
    }

    /**
     * Writes (raw - mean) / norm for every logical row, not only the statistics rows. Cache rows
     * are raw-width, so with a subset, logical column i is written at physical column
     * inputSubset[i].
     */
    private void cacheCovarInputs() {
        for (int k = 0; k < numPatterns; k++) {
            InMemPattern p = (InMemPattern) patterns[getPhysicalIndex(k)];
            double[] cache;
            if (useSetLocalNormCaches) {
                ensureInputNormRow(k, p.inputs.length);
                cache = inputNormByLogicalRow[k];
            } else {
                cache = p.ensureInputCache(NormalizationMode.COVARIANCE_EQUALIZATION);
            }
            if (inputSubset != null) {
                for (int i = 0; i < inputSubset.length; i++) {
                    int col = inputSubset[i];
                    // The norm is zero only when every statistics value in the column is 0, so the
                    // mean is 0 too. Dividing by 1 then leaves raw - 0 instead of the NaN from
                    // 0/0.
                    double norm = inputCovarNorms[i] != 0 ? inputCovarNorms[i] : 1.0;
                    cache[col] = (p.inputs[col] - inputCovarMeans[i]) / norm;
                }
            } else {
                for (int i = 0; i < p.inputs.length; i++) {
                    double norm = inputCovarNorms[i] != 0 ? inputCovarNorms[i] : 1.0;
                    cache[i] = (p.inputs[i] - inputCovarMeans[i]) / norm;
                }
            }
        }
    }

    /**
     * Covariance equalization for outputs: z = (y - mean) / norm per column, where norm is the
     * root mean square of the raw column values over the statistics rows.
     * Also records output normalized ranges per column
     * and caches covariance-normalized outputs on each pattern (like ZERO_TO_ONE).
     */
    public void normalizeOutputsCovar() {
        // Same emptiness rule as for inputs, checked against the output width.
        if (patterns == null || numPatterns == 0 || numOutputs == 0) {
            throw new IllegalArgumentException("PatternSet is empty.");
        }
        outputNormMode = NormalizationMode.COVARIANCE_EQUALIZATION;
        this.outputCovarMeans = new double[numOutputs];
        this.outputCovarNorms = new double[numOutputs];
        // Ranges are rebuilt together with the statistics, so they describe the output
        // normalization now in effect.
        outputNormalizedRanges = new DoubleRange[numOutputs];

        int statN = covarStatRowCount();
        if (statN <= 0) {
            throw new IllegalArgumentException("No rows for covariance output statistics.");
        }

        for (int i = 0; i < numOutputs; i++) {
            // Starting at the extreme doubles lets the first value set both bounds.
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            // Mean
            outputCovarMeans[i] = 0.0;
            for (int k = 0; k < statN; k++) {
                double rawY = ((InMemPattern) patterns[getPhysicalIndex(k)]).outputs[i];
                outputCovarMeans[i] += rawY;
                if (rawY < min) min = rawY;
                if (rawY > max) max = rawY;
            }
            outputCovarMeans[i] /= statN;
            // Shift raw y range by mean to match normalized domain
            min -= outputCovarMeans[i];
            max -= outputCovarMeans[i];
            // Norm: sqrt(sum(y^2) / n) over raw values
            double sqrMean = 0.0;
            for (int k = 0; k < statN; k++) {
                double y = ((InMemPattern) patterns[getPhysicalIndex(k)]).outputs[i];
                sqrMean += y * y;
            }
            sqrMean /= statN;
            outputCovarNorms[i] = Math.sqrt(sqrMean);
            // Scale range into normalized domain, using the same zero-norm fallback as the cache
            double norm = outputCovarNorms[i] != 0 ? outputCovarNorms[i] : 1.0;
            min /= norm;
            max /= norm;
            // Min and max come from the statistics rows only, so rows outside the training block
            // can fall outside this range.
            outputNormalizedRanges[i] = new DoubleRange(min, max);
        }
        // Caches every row only after all columns' statistics and ranges exist.
        cacheCovarOutputs();
    }

    /**
     * Output counterpart of applyInputCovarFrom. The normalized ranges are copied too, as
     * DoubleRange references, so this set reports the source's ranges rather than ranges of its
     * own rows. All three source arrays need at least numOutputs entries.
     */
    private void applyOutputCovarFrom(double[] fromMeans, double[] fromNorms, DoubleRange[] fromRanges) {
        outputNormMode = NormalizationMode.COVARIANCE_EQUALIZATION;
        this.outputCovarMeans = new double[numOutputs];
        this.outputCovarNorms = new double[numOutputs];
        System.arraycopy(fromMeans, 0, outputCovarMeans, 0, numOutputs);
        System.arraycopy(fromNorms, 0, outputCovarNorms, 0, numOutputs);
        outputNormalizedRanges = new DoubleRange[numOutputs];
        System.arraycopy(fromRanges, 0, outputNormalizedRanges, 0, numOutputs);
        cacheCovarOutputs();
    }

    /**
     * Uses the same formula and zero-norm fallback as cacheCovarInputs, over every logical row and
     * the full output width.
     */
    private void cacheCovarOutputs() {
        for (int k = 0; k < numPatterns; k++) {
            InMemPattern p = (InMemPattern) patterns[getPhysicalIndex(k)];
            double[] cache;
            if (useSetLocalNormCaches) {
                ensureOutputNormRow(k, p.outputs.length);
                cache = outputNormByLogicalRow[k];
            } else {
                cache = p.ensureOutputCache(NormalizationMode.COVARIANCE_EQUALIZATION);
            }
            for (int i = 0; i < p.outputs.length; i++) {
                double norm = outputCovarNorms[i] != 0 ? outputCovarNorms[i] : 1.0;
                cache[i] = (p.outputs[i] - outputCovarMeans[i]) / norm;
            }
        }
    }

    // --- Pattern Access ---
    @Override
    public Pattern getPattern(int idx) {
        // Builds a new PatternView per call over the physical row's master pattern. It passes the
        // subset, both modes, this set and the logical index. idx must lie in [0, numPatterns).
        int physicalIdx = getPhysicalIndex(idx);
        return new PatternView((InMemPattern) patterns[physicalIdx],
                inputSubset, inputNormMode, outputNormMode, this, idx);
    }

    /**
     * Passes NONE for both modes, so this set's normalization is bypassed. Test 10 expects raw
     * [0,100,1] for row 0 of a normalized set. The input subset is still passed along.
     */
    @Override
    public Pattern getUnnormalizedPattern(int idx) {
        int physicalIdx = getPhysicalIndex(idx);
        return new PatternView((InMemPattern) patterns[physicalIdx],
                inputSubset, NormalizationMode.NONE, NormalizationMode.NONE, this, idx);
    }
    
    // Accessors for normalization parameters
    public double[] getInputCovarMeans() { return inputCovarMeans; }
    /**
     * These getters return the live arrays. Writing into them changes this set's statistics,
     * though not the values already cached.
     */
    public double[] getInputCovarNorms() { return inputCovarNorms; }
    public double[] getOutputCovarMeans() { return outputCovarMeans; }
    public double[] getOutputCovarNorms() { return outputCovarNorms; }

    /**
     * Normalized ranges for outputs. After COVARIANCE_EQUALIZATION they are
     * min = (rawMin - mean) / norm and max = (rawMax - mean) / norm; after range normalization
     * they are the target range. Null if no output normalization has been applied.
     */
    public DoubleRange[] getOutputNormalizedRanges() { return outputNormalizedRanges; }
    
    /**
     * Bundles both modes and every parameter array of this set, as currently held, so that
     * applyNormalization can reuse them on another set.
     */
    @Override
    public NormalizationParams getNormalizationParams() {
        return new NormalizationParams(inputNormMode, outputNormMode,
                inputMins, inputMaxs, outputMins, outputMaxs,
                inputCovarMeans, inputCovarNorms, outputCovarMeans, outputCovarNorms,
                outputNormalizedRanges);
    }
    
    @Override
    public void applyNormalization(NormalizationParams params) {
        // Apply input normalization
        if (params.getInputMode() != null && params.getInputMode() != NormalizationMode.NONE) {
            // A null or NONE input mode leaves this set's input normalization unchanged; it does
            // not reset it. Range modes recompute every cache from the given bounds, while
            // covariance reuses the given statistics instead of measuring this set.
            switch (params.getInputMode()) {
                case ZERO_TO_ONE:
                case NEGATIVE_ONE_TO_ONE:
                    normalizeInputs(params.getInputMins(), params.getInputMaxs(), params.getInputMode());
                    break;
                case COVARIANCE_EQUALIZATION:
                    applyInputCovarFrom(params.getInputCovarMeans(), params.getInputCovarNorms());
                    break;
                case NONE:
                default:
                    break;
            }
        }

        // Apply output normalization
        if (params.getOutputMode() != null && params.getOutputMode() != NormalizationMode.NONE) {
            // Outputs follow the same rules. The covariance case also takes over the source's
            // normalized ranges, which Test 12 compares between train and test.
            switch (params.getOutputMode()) {
                case ZERO_TO_ONE:
                case NEGATIVE_ONE_TO_ONE:
                    normalizeOutputs(params.getOutputMins(), params.getOutputMaxs(), params.getOutputMode());
                    break;
                case COVARIANCE_EQUALIZATION:
                    applyOutputCovarFrom(params.getOutputCovarMeans(), params.getOutputCovarNorms(),
                            params.getOutputNormalizedRanges());
                    break;
                case NONE:
                default:
                    break;
            }
        }
    }

    /**
     * Unseeded, so a RANDOM split differs per call.
     */
    @Override
    public PatternSet[] splitTrainTest(int trainSize, SplitMode mode) {
        return splitTrainTest(trainSize, mode, new Random());
    }

    /**
     * Returns {train, test} in that order for every mode. Each result is a copy of this set with
     * its own rowIndices, so either can be shuffled or renormalized alone. The master patterns,
     * and their caches when set-local caches are off, stay common.
     */
    public PatternSet[] splitTrainTest(int trainSize, SplitMode mode, Random rng) {
        int totalRows = numPatterns;
        // trainSize is clamped to [0, numPatterns]. With 5 rows, 8 gives 5 train and 0 test, and
        // -2 gives 0 train and 5 test.
        int numTrainRows = Math.min(Math.max(0, trainSize), totalRows);
        int numTestRows = totalRows - numTrainRows;

        // Sequential modes keep the copied rowIndices and only move the window. The earlier block
        // starts at this set's offset, and the later one at that offset plus the earlier block's
        // size.
        if (mode == SplitMode.TEST_FROM_END) {
            // Train = first numTrainRows, Test = last numTestRows (in logical order)
            InMemPatternSet trainSet = new InMemPatternSet(this);
            trainSet.numPatterns = numTrainRows;
            trainSet.numTrainPatterns = numTrainRows;
            copySetLocalNormRowsInto(trainSet, 0, numTrainRows);

            InMemPatternSet testSet = new InMemPatternSet(this);
            // With offset 0, 5 rows and trainSize 3, train covers rowIndices[0..2] and test starts
            // at 3 with 2 rows. Test row 0 is therefore the fourth pattern, with input0 7.5 in
            // Test 4.
            testSet.rowIndicesOffset = rowIndicesOffset + numTrainRows;
            testSet.numPatterns = numTestRows;
            // numTrainPatterns 0 makes getNumTestPatterns return all of the test view's rows, and
            // makes covariance statistics computed on it use every row.
            testSet.numTrainPatterns = 0;
            copySetLocalNormRowsInto(testSet, numTrainRows, numTestRows);

            return new PatternSet[] { trainSet, testSet };
        } else if (mode == SplitMode.TEST_FROM_START) {
            // Test = first numTestRows, Train = last numTrainRows
            InMemPatternSet testSet = new InMemPatternSet(this);
            testSet.numPatterns = numTestRows;
            testSet.numTrainPatterns = 0;
            copySetLocalNormRowsInto(testSet, 0, numTestRows);

            InMemPatternSet trainSet = new InMemPatternSet(this);
            // With 5 rows and trainSize 3, test covers the first 2 rows and train starts 2 rows
            // in, so train row 0 has input0 5 in Test 4.
            trainSet.rowIndicesOffset = rowIndicesOffset + numTestRows;
            trainSet.numPatterns = numTrainRows;
            trainSet.numTrainPatterns = numTrainRows;
            copySetLocalNormRowsInto(trainSet, numTestRows, numTrainRows);

            return new PatternSet[] { trainSet, testSet };
        } else {
            // RANDOM: shuffle a copy of this set's physical row indices (no copy of patterns), then split.
            // This set's own row order is left unchanged.
            int[] allIndices = new int[totalRows];
            for (int i = 0; i < totalRows; i++) {
                allIndices[i] = getPhysicalIndex(i);
            }
            // Fisher-Yates on copy
            for (int i = totalRows - 1; i > 0; i--) {
                int j = rng.nextInt(i + 1);
                int t = allIndices[i];
                allIndices[i] = allIndices[j];
                allIndices[j] = t;
            }
            // After the shuffle, the first numTrainRows positions form the training set and the
            // rest form the test set, so no position goes to both.
            int[] trainIndices = new int[numTrainRows];
            int[] testIndices = new int[numTestRows];
            System.arraycopy(allIndices, 0, trainIndices, 0, numTrainRows);
            System.arraycopy(allIndices, numTrainRows, testIndices, 0, numTestRows);

            InMemPatternSet trainSet = new InMemPatternSet(this);
            // A compact index array with offset 0 replaces the copied one, so each view's
            // rowIndices holds only its own rows.
            trainSet.rowIndices = trainIndices;
            trainSet.rowIndicesOffset = 0;
            trainSet.numPatterns = numTrainRows;
            trainSet.numTrainPatterns = numTrainRows;
            // Set-local rows are remapped rather than sliced because the logical order changed;
            // with caches off this returns at once.
            remapSetLocalNormRowsForPhysicalOrder(trainSet, trainIndices);

            InMemPatternSet testSet = new InMemPatternSet(this);
            testSet.rowIndices = testIndices;
            testSet.rowIndicesOffset = 0;
            testSet.numPatterns = numTestRows;
            testSet.numTrainPatterns = 0;
            remapSetLocalNormRowsForPhysicalOrder(testSet, testIndices);

            return new PatternSet[] { trainSet, testSet };
        }
    }

    /**
     * Normalization types: 0 and 1 are range modes (normalized ranges [-1,1] and [0,1]),
     * 2 is covariance equalization.
     */
    public static double[][] deNormalizeRows(PatternSet set, int inputNormType, int outputNormType, double[] inputMins, double[] inputMaxs, double[] outputMins, double[] outputMaxs) throws InvalidArgumentException {
        // Indexed by the type argument: type 0 maps values back from [-1,1] and type 1 from [0,1].
        // Entries at index 2 are never read, since type 2 takes the covariance branch.
        double[] normMins = {-1.0, 0.0, -999999.0};
        double[] normMaxs = {1.0, 1.0, 999999.0};

        int n = set.getNumPatterns();
        // Widths come from the bounds arrays, so they must be non-null even for covariance types.
        // Each result row holds nIn inputs followed by nOut outputs.
        int nIn = inputMins.length;
        int nOut = outputMins.length;
        double[][] ret = new double[n][nIn + nOut];

        // Covariance statistics are read from the set itself, while range bounds come from the
        // arguments. The caller must pass the bounds used for normalizing and a type matching the
        // set's actual mode.
        NormalizationParams np = set.getNormalizationParams();

        switch (inputNormType) {
            case 0:
            case 1: {
                double inMin = normMins[inputNormType];
                double inMax = normMaxs[inputNormType];
                for(int i=0; i<n; i++) {
                    Pattern p = set.getPattern(i);
                    for(int j=0; j<nIn; j++) {
                        // Normalize is called with the normalized range as source and the raw
                        // bounds as target, the reverse of the call in normalizeInputs. Under type
                        // 1, 0.5 with bounds [0,10] comes back as 5.
                        ret[i][j] = DoubleMath.Normalize(p.getInput(j), inMin, inMax, inputMins[j], inputMaxs[j]);
                    }
                }
                break;
            }
            case 2: {
                double[] iMeans = np.getInputCovarMeans();
                double[] iNorms = np.getInputCovarNorms();
                if (iMeans == null || iNorms == null) {
                    throw new InvalidArgumentException("Covariance input normalization params missing");
                }
                for(int i=0; i<n; i++) {
                    Pattern p = set.getPattern(i);
                    for(int j=0; j<nIn; j++) {
                        // Inverts z = (x - mean) / norm as x = z * norm + mean. Row 0 of input
                        // column 0 in the test data has z about -0.816, norm 6.124 and mean 5, and
                        // comes back as 0.
                        ret[i][j] = p.getInput(j) * iNorms[j] + iMeans[j];
                    }
                }
                break;
            }
            default:
                throw new InvalidArgumentException("Input normalization type " + inputNormType + " unknown");
        }

        switch (outputNormType) {
            case 0:
            case 1: {
                double outMin = normMins[outputNormType];
                double outMax = normMaxs[outputNormType];
                for(int i=0; i<n; i++) {
                    Pattern p = set.getPattern(i);
                    for(int j=0; j<nOut; j++) {
                        // Output values are placed after the inputs, at offset nIn.
                        ret[i][j+nIn] = DoubleMath.Normalize(p.getOutput(j), outMin, outMax, outputMins[j], outputMaxs[j]);
                    }
                }
                break;
            }
            case 2: {
                double[] tMeans = np.getOutputCovarMeans();
                double[] tNorms = np.getOutputCovarNorms();
                if (tMeans == null || tNorms == null) {
                    throw new InvalidArgumentException("Covariance output normalization params missing");
                }
                for(int i=0; i<n; i++) {
                    Pattern p = set.getPattern(i);
                    for(int j=0; j<nOut; j++) {
                        // Same inverse for outputs: output column 0 with z about 0.816, norm 0.612
                        // and mean 0.5 gives 1.
                        ret[i][j+nIn] = p.getOutput(j) * tNorms[j] + tMeans[j];
                    }
                }
                break;
            }
            default:
                throw new InvalidArgumentException("Output normalization type " + outputNormType + " unknown");
        }

        return ret;
    }

    /**
     * Runs a console self-check over five rows where each column rises evenly, so expected
     * normalized values can be worked out by hand. Each check adds to passed or failed, and the
     * process exits with status 1 if any check fails.
     */
    public static void main(String[] args) {
        int passed = 0;
        int failed = 0;

        // Master data: 5 patterns, 3 inputs, 2 outputs
        Pattern[] patterns = {
            new InMemPattern(0, new double[]{ 0, 100,  1}, new double[]{ 0,  10}),
            new InMemPattern(1, new double[]{ 2.5,125, 2}, new double[]{0.25, 12.5}),
            new InMemPattern(2, new double[]{ 5,150,   3}, new double[]{0.5,  15}),
            new InMemPattern(3, new double[]{ 7.5,175, 4}, new double[]{0.75, 17.5}),
            new InMemPattern(4, new double[]{10,200,   5}, new double[]{1.0,  20})
        };

        // --- Test 1: Subset selection (input columns 0 and 2) ---
        System.out.println("Test 1: inputColumnsSubset");
        // Test 1: the subset view should read physical columns 0 and 2, so row 0 reads inputs [0,
        // 1] from raw [0, 100, 1].
        InMemPatternSet fullSet = new InMemPatternSet(patterns);
        PatternSet subsetSet = fullSet.inputColumnsSubset(new int[]{0, 2});
        if (subsetSet.getNumPatterns() != 5 || subsetSet.getPattern(0).getNumInputs() != 2) {
            System.err.println("  FAIL: expected 5 patterns and 2 inputs, got " + subsetSet.getNumPatterns() + " patterns and " + subsetSet.getPattern(0).getNumInputs() + " inputs");
            failed++;
        } else {
            Pattern p0 = subsetSet.getPattern(0);
            if (Math.abs(p0.getInput(0) - 0) > 1e-9 || Math.abs(p0.getInput(1) - 1) > 1e-9) {
                System.err.println("  FAIL: expected row0 inputs [0, 1], got [" + p0.getInput(0) + ", " + p0.getInput(1) + "]");
                failed++;
            } else {
                System.out.println("  PASS: subset has correct columns (0 and 2)");
                passed++;
            }
        }

        // --- Test 2: Range normalization to [0, 1] ---
        System.out.println("Test 2: Range normalization");
        InMemPatternSet rangeSet = new InMemPatternSet(patterns);
        double[] inputMins = {0, 100, 1};
        double[] inputMaxs = {10, 200, 5};
        double[] outputMins = {0, 10};
        double[] outputMaxs = {1, 20};
        // The bounds equal the column minima and maxima of the data, so every normalized value
        // should land inside [0, 1].
        rangeSet.normalizeInputs(inputMins, inputMaxs, NormalizationMode.ZERO_TO_ONE);
        rangeSet.normalizeOutputs(outputMins, outputMaxs, NormalizationMode.ZERO_TO_ONE);
        boolean rangeValid = true;
        double tol = 1e-6;
        for (int i = 0; i < rangeSet.getNumPatterns(); i++) {
            Pattern p = rangeSet.getPattern(i);
            for (int j = 0; j < p.getNumInputs(); j++) {
                double v = p.getInput(j);
                if (v < -tol || v > 1 + tol) {
                    System.err.println("  FAIL: input " + j + " pattern " + i + " out of [0,1]: " + v);
                    rangeValid = false;
                }
            }
            for (int j = 0; j < p.getNumOutputs(); j++) {
                double v = p.getOutput(j);
                if (v < -tol || v > 1 + tol) {
                    System.err.println("  FAIL: output " + j + " pattern " + i + " out of [0,1]: " + v);
                    rangeValid = false;
                }
            }
        }
        if (rangeValid) {
            System.out.println("  PASS: all range-normalized values in [0, 1]");
            passed++;
        } else {
            failed++;
        }

        // --- Test 3: Covariance normalization ---
        // z = (x - mean) / norm per column; verify column means ~0 and outputs within normalized output ranges.
        System.out.println("Test 3: Covariance normalization");
        // With statistics over all five rows, each normalized column sums to (sum - n * mean) /
        // norm = 0, so the averages checked below should be 0 up to rounding.
        InMemPatternSet covarSet = new InMemPatternSet(patterns);
        covarSet.normalizeInputsCovar();
        covarSet.normalizeOutputsCovar();
        boolean covarValid = true;
        int nIn = covarSet.getPattern(0).getNumInputs();
        int nOut = covarSet.getPattern(0).getNumOutputs();
        int nPat = covarSet.getNumPatterns();
        // Compute column means of the normalized data
        double[] inputMeans = new double[nIn];
        double[] outputMeans = new double[nOut];
        for (int i = 0; i < nPat; i++) {
            Pattern p = covarSet.getPattern(i);
            for (int j = 0; j < nIn; j++) inputMeans[j] += p.getInput(j);
            for (int j = 0; j < nOut; j++) outputMeans[j] += p.getOutput(j);
        }
        for (int j = 0; j < nIn; j++) {
            inputMeans[j] /= nPat;
            if (Math.abs(inputMeans[j]) > 1e-6) {
                System.err.println("  FAIL: covariance input col " + j + " mean should be ~0, got " + inputMeans[j]);
                covarValid = false;
            }
        }
        for (int j = 0; j < nOut; j++) {
            outputMeans[j] /= nPat;
            if (Math.abs(outputMeans[j]) > 1e-6) {
                System.err.println("  FAIL: covariance output col " + j + " mean should be ~0, got " + outputMeans[j]);
                covarValid = false;
            }
        }
        // Verify all normalized outputs fall within the normalized ranges from getOutputNormalizedRanges()
        DoubleRange[] outRanges = covarSet.getNormalizationParams().getOutputNormalizedRanges();
        if (outRanges == null || outRanges.length != nOut) {
            System.err.println("  FAIL: getOutputNormalizedRanges should return " + nOut + " ranges");
            covarValid = false;
        } else {
            for (int i = 0; i < nPat && covarValid; i++) {
                Pattern p = covarSet.getPattern(i);
                for (int j = 0; j < nOut; j++) {
                    double v = p.getOutput(j);
                    double rMin = outRanges[j].getMin();
                    double rMax = outRanges[j].getMax();
                    if (v < rMin - 1e-6 || v > rMax + 1e-6) {
                        System.err.println("  FAIL: output " + j + " pattern " + i + " value " + v + " outside range [" + rMin + "," + rMax + "]");
                        covarValid = false;
                    }
                }
            }
        }
        if (covarValid) {
            System.out.println("  PASS: covariance-normalized data has mean~0 per column and outputs within getOutputNormalizedRanges()");
            passed++;
        } else {
            failed++;
        }

        // --- Test 4: Train/test split ---
        System.out.println("Test 4: Train/test split");
        InMemPatternSet masterSet = new InMemPatternSet(patterns);
        // The splits below all start from masterSet, which stays unchanged because each split
        // copies its row order.
        PatternSet[] splitEnd = masterSet.splitTrainTest(3, SplitMode.TEST_FROM_END);
        PatternSet trainEnd = splitEnd[0];
        PatternSet testEnd = splitEnd[1];
        if (trainEnd.getNumPatterns() != 3 || testEnd.getNumPatterns() != 2) {
            System.err.println("  FAIL: TEST_FROM_END expected train=3 test=2, got train=" + trainEnd.getNumPatterns() + " test=" + testEnd.getNumPatterns());
            failed++;
        } else if (Math.abs(trainEnd.getPattern(0).getInput(0) - 0) > 1e-9 || Math.abs(testEnd.getPattern(0).getInput(0) - 7.5) > 1e-9) {
            System.err.println("  FAIL: TEST_FROM_END train row0 input0 should be 0, test row0 input0 should be 7.5");
            failed++;
        } else {
            System.out.println("  PASS: TEST_FROM_END split (train first 3, test last 2)");
            passed++;
        }

        PatternSet[] splitStart = masterSet.splitTrainTest(3, SplitMode.TEST_FROM_START);
        PatternSet trainStart = splitStart[0];
        PatternSet testStart = splitStart[1];
        if (testStart.getNumPatterns() != 2 || trainStart.getNumPatterns() != 3) {
            System.err.println("  FAIL: TEST_FROM_START expected test=2 train=3, got test=" + testStart.getNumPatterns() + " train=" + trainStart.getNumPatterns());
            failed++;
        } else if (Math.abs(testStart.getPattern(0).getInput(0) - 0) > 1e-9 || Math.abs(trainStart.getPattern(0).getInput(0) - 5) > 1e-9) {
            System.err.println("  FAIL: TEST_FROM_START test row0 input0 should be 0, train row0 input0 should be 5");
            failed++;
        } else {
            System.out.println("  PASS: TEST_FROM_START split (test first 2, train last 3)");
            passed++;
        }

        // A seeded generator makes the random split repeatable; only the sizes are checked.
        PatternSet[] splitRand = masterSet.splitTrainTest(3, SplitMode.RANDOM, new Random(42));
        if (splitRand[0].getNumPatterns() != 3 || splitRand[1].getNumPatterns() != 2) {
            System.err.println("  FAIL: RANDOM split expected train=3 test=2");
            failed++;
        } else {
            System.out.println("  PASS: RANDOM split (train=3, test=2, same master patterns)");
            passed++;
        }

        // --- Test 5: Random split, shuffle train, verify no mixing and train order changed ---
        System.out.println("Test 5: Random split, shuffle train, verify no mixing and train shuffled");
        InMemPatternSet masterForShuffle = new InMemPatternSet(patterns);
        // Seed 123 fixes which three rows go to train. Rows are identified by input0, which is
        // unique per row in this data.
        PatternSet[] splitForShuffle = masterForShuffle.splitTrainTest(3, SplitMode.RANDOM, new Random(123));
        InMemPatternSet trainShuffle = (InMemPatternSet) splitForShuffle[0];
        PatternSet testShuffle = splitForShuffle[1];

        // Record train order (input0) and row set; record test row set
        double[] trainOrderBefore = new double[trainShuffle.getNumPatterns()];
        Set<Double> trainRowsBefore = new HashSet<>();
        for (int i = 0; i < trainShuffle.getNumPatterns(); i++) {
            double v = trainShuffle.getPattern(i).getInput(0);
            trainOrderBefore[i] = v;
            trainRowsBefore.add(v);
        }
        Set<Double> testRows = new HashSet<>();
        for (int i = 0; i < testShuffle.getNumPatterns(); i++) {
            testRows.add(testShuffle.getPattern(i).getInput(0));
        }

        // Shuffle only the train set
        trainShuffle.shuffle(new Random(456));

        // Read train order after shuffle
        double[] trainOrderAfter = new double[trainShuffle.getNumPatterns()];
        Set<Double> trainRowsAfter = new HashSet<>();
        for (int i = 0; i < trainShuffle.getNumPatterns(); i++) {
            double v = trainShuffle.getPattern(i).getInput(0);
            trainOrderAfter[i] = v;
            trainRowsAfter.add(v);
        }
        Set<Double> testRowsAfter = new HashSet<>();
        for (int i = 0; i < testShuffle.getNumPatterns(); i++) {
            testRowsAfter.add(testShuffle.getPattern(i).getInput(0));
        }

        // Disjointness and unchanged membership show that shuffle only permuted the train view's
        // own copy of rowIndices.
        boolean noMixing = true;
        for (double tv : testRowsAfter) {
            if (trainRowsAfter.contains(tv)) {
                System.err.println("  FAIL: test row (input0=" + tv + ") appeared in train after shuffle");
                noMixing = false;
            }
        }
        for (double tr : trainRowsAfter) {
            if (testRowsAfter.contains(tr)) {
                System.err.println("  FAIL: train row (input0=" + tr + ") appeared in test after shuffle");
                noMixing = false;
            }
        }
        if (!trainRowsBefore.equals(trainRowsAfter)) {
            System.err.println("  FAIL: train set contents changed after shuffle (rows mixed with test)");
            noMixing = false;
        }
        if (noMixing) {
            System.out.println("  PASS: no rows mixed between train and test after shuffle");
            passed++;
        } else {
            failed++;
        }

        // Train order should have changed (with 3 elements a shuffle can give identity, so retry a few seeds)
        boolean trainOrderChanged = false;
        for (int i = 0; i < trainOrderBefore.length; i++) {
            if (Math.abs(trainOrderBefore[i] - trainOrderAfter[i]) > 1e-9) {
                trainOrderChanged = true;
                break;
            }
        }
        // Three rows have six orders, so one shuffle keeps the original order with probability
        // 1/6. Each further seed shuffles the current order, and the result is compared with the
        // order recorded before the first shuffle.
        if (!trainOrderChanged) {
            for (int seed = 1; seed <= 10 && !trainOrderChanged; seed++) {
                trainShuffle.shuffle(new Random(seed));
                for (int i = 0; i < trainOrderBefore.length; i++) {
                    if (Math.abs(trainOrderBefore[i] - trainShuffle.getPattern(i).getInput(0)) > 1e-9) {
                        trainOrderChanged = true;
                        break;
                    }
                }
            }
        }
        if (trainOrderChanged) {
            System.out.println("  PASS: train set order changed after shuffle");
            passed++;
        } else {
            System.err.println("  FAIL: train set order unchanged after shuffle");
            failed++;
        }

        // --- Test 6: Normalize then inputColumnsSubset ---
        System.out.println("Test 6: Normalize then inputColumnsSubset");
        InMemPatternSet rangeThenSubset = new InMemPatternSet(patterns);
        double[] rMin = {0, 100, 1};
        double[] rMax = {10, 200, 5};
        // Normalizes before subsetting. The subset then reads cache entries already written at
        // physical columns 0 and 2, without normalizing again.
        rangeThenSubset.normalizeInputs(rMin, rMax, NormalizationMode.ZERO_TO_ONE);
        PatternSet subsetAfterRange = rangeThenSubset.inputColumnsSubset(new int[]{0, 2});
        if (subsetAfterRange.getNumPatterns() != 5 || subsetAfterRange.getNumInputs() != 2) {
            System.err.println("  FAIL: after range+subset expected 5 patterns and 2 inputs");
            failed++;
        } else {
            boolean rangeSubsetValid = true;
            double rangeTol = 1e-6;
            for (int i = 0; i < subsetAfterRange.getNumPatterns(); i++) {
                Pattern p = subsetAfterRange.getPattern(i);
                for (int j = 0; j < 2; j++) {
                    double v = p.getInput(j);
                    if (v < -rangeTol || v > 1 + rangeTol) {
                        System.err.println("  FAIL: range+subset pattern " + i + " input " + j + " out of [0,1]: " + v);
                        rangeSubsetValid = false;
                    }
                }
            }
            // Check row 0 of the subset matches normalized columns 0 and 2 of the full set
            Pattern ref0 = rangeThenSubset.getPattern(0);
            Pattern sub0 = subsetAfterRange.getPattern(0);
            if (Math.abs(ref0.getInput(0) - sub0.getInput(0)) > 1e-9 ||
                Math.abs(ref0.getInput(2) - sub0.getInput(1)) > 1e-9) {
                System.err.println("  FAIL: range+subset row0 should match full set cols 0,2");
                rangeSubsetValid = false;
            }
            if (rangeSubsetValid) {
                System.out.println("  PASS: range normalize then inputColumnsSubset(0,2): 2 inputs, values in [0,1], row0 matches");
                passed++;
            } else {
                failed++;
            }
        }

        InMemPatternSet covarThenSubset = new InMemPatternSet(patterns);
        // Same check for covariance. The subset's statistics are picked from columns 0 and 2, and
        // its values must equal the full set's.
        covarThenSubset.normalizeInputsCovar();
        PatternSet subsetAfterCovar = covarThenSubset.inputColumnsSubset(new int[]{0, 2});
        if (subsetAfterCovar.getNumPatterns() != 5 || subsetAfterCovar.getNumInputs() != 2) {
            System.err.println("  FAIL: after covar+subset expected 5 patterns and 2 inputs");
            failed++;
        } else {
            boolean covarSubsetValid = true;
            for (int i = 0; i < subsetAfterCovar.getNumPatterns(); i++) {
                Pattern pFull = covarThenSubset.getPattern(i);
                Pattern pSub = subsetAfterCovar.getPattern(i);
                if (Math.abs(pFull.getInput(0) - pSub.getInput(0)) > 1e-9 ||
                    Math.abs(pFull.getInput(2) - pSub.getInput(1)) > 1e-9) {
                    System.err.println("  FAIL: covar+subset pattern " + i + " should match full set cols 0,2");
                    covarSubsetValid = false;
                }
            }
            if (covarSubsetValid) {
                System.out.println("  PASS: covariance normalize then inputColumnsSubset(0,2): 2 inputs, values match full set cols 0,2");
                passed++;
            } else {
                failed++;
            }
        }

        // --- Test 7: NEGATIVE_ONE_TO_ONE normalization ---
        System.out.println("Test 7: NEGATIVE_ONE_TO_ONE normalization with exact values");
        InMemPatternSet negSet = new InMemPatternSet(patterns);
        // The bounds are the data extremes, so rows 0, 2 and 4 should map to -1, 0 and 1 in every
        // column.
        negSet.normalizeInputs(new double[]{0, 100, 1}, new double[]{10, 200, 5}, NormalizationMode.NEGATIVE_ONE_TO_ONE);
        negSet.normalizeOutputs(new double[]{0, 10}, new double[]{1, 20}, NormalizationMode.NEGATIVE_ONE_TO_ONE);
        boolean valid = true;
        Pattern p0 = negSet.getPattern(0);
        Pattern p2 = negSet.getPattern(2);
        Pattern p4 = negSet.getPattern(4);
        if (Math.abs(p0.getInput(0) - (-1.0)) > tol || Math.abs(p0.getInput(1) - (-1.0)) > tol || Math.abs(p0.getInput(2) - (-1.0)) > tol) {
            System.err.println("  FAIL: row0 NEGATIVE_ONE_TO_ONE inputs should be [-1,-1,-1]");
            valid = false;
        }
        if (Math.abs(p2.getInput(0)) > tol || Math.abs(p2.getInput(1)) > tol || Math.abs(p2.getInput(2)) > tol) {
            System.err.println("  FAIL: row2 NEGATIVE_ONE_TO_ONE inputs should be [0,0,0]");
            valid = false;
        }
        if (Math.abs(p4.getInput(0) - 1.0) > tol || Math.abs(p4.getInput(1) - 1.0) > tol || Math.abs(p4.getInput(2) - 1.0) > tol) {
            System.err.println("  FAIL: row4 NEGATIVE_ONE_TO_ONE inputs should be [1,1,1]");
            valid = false;
        }
        if (Math.abs(p0.getOutput(0) - (-1.0)) > tol || Math.abs(p0.getOutput(1) - (-1.0)) > tol) {
            System.err.println("  FAIL: row0 NEGATIVE_ONE_TO_ONE outputs should be [-1,-1]");
            valid = false;
        }
        if (Math.abs(p4.getOutput(0) - 1.0) > tol || Math.abs(p4.getOutput(1) - 1.0) > tol) {
            System.err.println("  FAIL: row4 NEGATIVE_ONE_TO_ONE outputs should be [1,1]");
            valid = false;
        }
        // All values in [-1, 1]
        for (int i = 0; i < negSet.getNumPatterns() && valid; i++) {
            Pattern p = negSet.getPattern(i);
            for (int j = 0; j < p.getNumInputs(); j++) {
                double v = p.getInput(j);
                if (v < -1 - tol || v > 1 + tol) {
                    System.err.println("  FAIL: input " + j + " pattern " + i + " out of [-1,1]: " + v);
                    valid = false;
                }
            }
        }
        if (valid) { System.out.println("  PASS"); passed++; } else { failed++; }

        // --- Test 8: ZERO_TO_ONE exact values ---
        System.out.println("Test 8: Exact ZERO_TO_ONE values");
        // Use rangeSet from Test 2 (already normalized to [0,1])
        Pattern rangeRow0 = rangeSet.getPattern(0);
        Pattern rangeRow2 = rangeSet.getPattern(2);
        Pattern rangeRow4 = rangeSet.getPattern(4);
        // rangeSet was normalized in Test 2 and has not changed since, so rows 0, 2 and 4 should
        // read 0, 0.5 and 1.
        boolean zeroToOneValid = true;
        if (Math.abs(rangeRow0.getInput(0)) > tol || Math.abs(rangeRow0.getInput(1)) > tol || Math.abs(rangeRow0.getInput(2)) > tol) {
            System.err.println("  FAIL: row0 ZERO_TO_ONE should be [0,0,0], got [" + rangeRow0.getInput(0) + "," + rangeRow0.getInput(1) + "," + rangeRow0.getInput(2) + "]");
            zeroToOneValid = false;
        }
        if (Math.abs(rangeRow2.getInput(0) - 0.5) > tol || Math.abs(rangeRow2.getInput(1) - 0.5) > tol || Math.abs(rangeRow2.getInput(2) - 0.5) > tol) {
            System.err.println("  FAIL: row2 ZERO_TO_ONE should be [0.5,0.5,0.5]");
            zeroToOneValid = false;
        }
        if (Math.abs(rangeRow4.getInput(0) - 1.0) > tol || Math.abs(rangeRow4.getInput(1) - 1.0) > tol || Math.abs(rangeRow4.getInput(2) - 1.0) > tol) {
            System.err.println("  FAIL: row4 ZERO_TO_ONE should be [1,1,1]");
            zeroToOneValid = false;
        }
        if (Math.abs(rangeRow0.getOutput(0)) > tol || Math.abs(rangeRow0.getOutput(1)) > tol) {
            System.err.println("  FAIL: row0 ZERO_TO_ONE outputs should be [0,0]");
            zeroToOneValid = false;
        }
        if (Math.abs(rangeRow4.getOutput(0) - 1.0) > tol || Math.abs(rangeRow4.getOutput(1) - 1.0) > tol) {
            System.err.println("  FAIL: row4 ZERO_TO_ONE outputs should be [1,1]");
            zeroToOneValid = false;
        }
        if (zeroToOneValid) { System.out.println("  PASS"); passed++; } else { failed++; }

        // --- Test 9: Multiple normalization modes on shared patterns ---
        // The same Pattern[] backs several PatternSets, each with a different normalization mode.
        System.out.println("Test 9: Multiple normalization modes on shared patterns");
        // Three sets share one Pattern[] without deepCopy, so each reads values cached per mode on
        // the same pattern objects. The checks pass only if each mode's values stay apart.
        InMemPatternSet setA = new InMemPatternSet(patterns); // will hold ZERO_TO_ONE normalized inputs
        InMemPatternSet setB = new InMemPatternSet(patterns); // will hold NEGATIVE_ONE_TO_ONE normalized inputs
        InMemPatternSet setC = new InMemPatternSet(patterns); // will hold COVARIANCE normalized inputs
        double[] iMin = {0, 100, 1};
        double[] iMax = {10, 200, 5};
        setA.normalizeInputs(iMin, iMax, NormalizationMode.ZERO_TO_ONE);
        setB.normalizeInputs(iMin, iMax, NormalizationMode.NEGATIVE_ONE_TO_ONE);
        setC.normalizeInputsCovar();
        boolean sharedModesValid = true;
        // setA row0 col0 = (0-0)/10 = 0
        // setB row0 col0 = ((0-0)/10)*2-1 = -1
        // setC row2 col0 = (5-5)/norm = 0
        Pattern a0 = setA.getPattern(0);
        Pattern b0 = setB.getPattern(0);
        Pattern c2 = setC.getPattern(2); // center row, covar should be ~0
        if (Math.abs(a0.getInput(0)) > tol) { System.err.println("  FAIL: setA row0 col0 should be 0"); sharedModesValid = false; }
        if (Math.abs(b0.getInput(0) - (-1)) > tol) { System.err.println("  FAIL: setB row0 col0 should be -1"); sharedModesValid = false; }
        if (Math.abs(c2.getInput(0)) > tol) { System.err.println("  FAIL: setC row2 col0 (covar) should be ~0"); sharedModesValid = false; }
        // Verify same pattern has different values in each set
        Pattern a2 = setA.getPattern(2);
        Pattern b2 = setB.getPattern(2);
        if (Math.abs(a2.getInput(0) - 0.5) > tol) { System.err.println("  FAIL: setA row2 col0 should be 0.5"); sharedModesValid = false; }
        if (Math.abs(b2.getInput(0)) > tol) { System.err.println("  FAIL: setB row2 col0 should be 0"); sharedModesValid = false; }
        if (sharedModesValid) { System.out.println("  PASS"); passed++; } else { failed++; }

        // --- Test 10: getUnnormalizedPattern ---
        System.out.println("Test 10: getUnnormalizedPattern returns raw values");
        // getUnnormalizedPattern should bypass the ZERO_TO_ONE and covariance normalizations
        // applied earlier and return raw values.
        Pattern rawP = rangeSet.getUnnormalizedPattern(0);
        boolean unnormalizedValid = true;
        if (Math.abs(rawP.getInput(0)) > tol || Math.abs(rawP.getInput(1) - 100) > tol || Math.abs(rawP.getInput(2) - 1) > tol) {
            System.err.println("  FAIL: unnormalized row0 inputs should be [0,100,1], got [" + rawP.getInput(0) + "," + rawP.getInput(1) + "," + rawP.getInput(2) + "]");
            unnormalizedValid = false;
        }
        if (Math.abs(rawP.getOutput(0)) > tol || Math.abs(rawP.getOutput(1) - 10) > tol) {
            System.err.println("  FAIL: unnormalized row0 outputs should be [0,10]");
            unnormalizedValid = false;
        }
        Pattern rawC = covarSet.getUnnormalizedPattern(4);
        if (Math.abs(rawC.getInput(0) - 10) > tol || Math.abs(rawC.getOutput(1) - 20) > tol) {
            System.err.println("  FAIL: unnormalized row4 should have raw input0=10, output1=20");
            unnormalizedValid = false;
        }
        if (unnormalizedValid) { System.out.println("  PASS"); passed++; } else { failed++; }

        // --- Test 11: Shared pattern memory - subset does not copy or re-normalize ---
        System.out.println("Test 11: Memory sharing between parent and subset (no re-normalization)");
        InMemPatternSet parent = new InMemPatternSet(patterns);
        parent.normalizeInputs(new double[]{0,100,1}, new double[]{10,200,5}, NormalizationMode.ZERO_TO_ONE);
        // The subset is made after normalizing, so matching values to 1e-15 show that it reads the
        // parent's cached values rather than computing its own.
        PatternSet subset = parent.inputColumnsSubset(new int[]{0, 2});
        // Both should read from the same underlying InMemPattern objects
        boolean sharingValid = true;
        for (int i = 0; i < parent.getNumPatterns(); i++) {
            Pattern pFull = parent.getPattern(i);
            Pattern pSub = subset.getPattern(i);
            if (Math.abs(pFull.getInput(0) - pSub.getInput(0)) > 1e-15) {
                System.err.println("  FAIL: pattern " + i + " parent col0 != subset col0");
                sharingValid = false;
            }
            if (Math.abs(pFull.getInput(2) - pSub.getInput(1)) > 1e-15) {
                System.err.println("  FAIL: pattern " + i + " parent col2 != subset col1");
                sharingValid = false;
            }
        }
        if (subset.getNumInputs() != 2) {
            System.err.println("  FAIL: subset should have 2 inputs");
            sharingValid = false;
        }
        if (sharingValid) { System.out.println("  PASS"); passed++; } else { failed++; }

        // --- Test 12: Split then normalize train with covariance, apply to test ---
        System.out.println("Test 12: Split, normalize train covar, apply to test via applyNormalization");
        // Use fresh patterns not shared with earlier tests
        Pattern[] fresh = {
            new InMemPattern(0, new double[]{0, 100, 1}, new double[]{0, 10}),
            new InMemPattern(1, new double[]{2.5, 125, 2}, new double[]{0.25, 12.5}),
            new InMemPattern(2, new double[]{5, 150, 3}, new double[]{0.5, 15}),
            new InMemPattern(3, new double[]{7.5, 175, 4}, new double[]{0.75, 17.5}),
            new InMemPattern(4, new double[]{10, 200, 5}, new double[]{1, 20})
        };
        InMemPatternSet master = new InMemPatternSet(fresh);
        // Train holds rows 0 to 2 (input0 0, 2.5 and 5, mean 2.5), and test holds rows 3 and 4.
        PatternSet[] split = master.splitTrainTest(3, SplitMode.TEST_FROM_END);
        PatternSet trainPS = split[0];
        PatternSet testPS = split[1];
        // Normalize train with covariance (separate input/output calls)
        trainPS.normalizeInputs(null, null, NormalizationMode.COVARIANCE_EQUALIZATION);
        trainPS.normalizeOutputs(null, null, NormalizationMode.COVARIANCE_EQUALIZATION);
        // Apply train normalization to test
        testPS.applyNormalization(trainPS.getNormalizationParams());
        // Verify: train and test share the same input covariance means
        boolean appliedValid = true;
        NormalizationParams trParams = trainPS.getNormalizationParams();
        NormalizationParams teParams = testPS.getNormalizationParams();
        double[] trMeans = trParams.getInputCovarMeans();
        double[] teMeans = teParams.getInputCovarMeans();
        for (int i = 0; i < trMeans.length; i++) {
            if (Math.abs(trMeans[i] - teMeans[i]) > tol) {
                System.err.println("  FAIL: train/test input covar means differ at col " + i );
                appliedValid = false;
            }
        }
        // Verify train data has mean ~0
        double[] trainNormMean = new double[trainPS.getNumInputs()];
        for (int k = 0; k < trainPS.getNumPatterns(); k++) {
            for (int j = 0; j < trainPS.getNumInputs(); j++) {
                trainNormMean[j] += trainPS.getPattern(k).getInput(j);
            }
        }
        for (int j = 0; j < trainPS.getNumInputs(); j++) {
            trainNormMean[j] /= trainPS.getNumPatterns();
            if (Math.abs(trainNormMean[j]) > tol) {
                System.err.println("  FAIL: train covar normalized mean col " + j + " should be ~0, got " + trainNormMean[j]);
                appliedValid = false;
            }
        }
        // Verify test data is finite (not NaN)
        for (int k = 0; k < testPS.getNumPatterns(); k++) {
            Pattern tp = testPS.getPattern(k);
            for (int j = 0; j < tp.getNumInputs(); j++) {
                if (Double.isNaN(tp.getInput(j)) || Double.isInfinite(tp.getInput(j))) {
                    System.err.println("  FAIL: test pattern " + k + " input " + j + " is NaN/Infinite");
                    appliedValid = false;
                }
            }
            for (int j = 0; j < tp.getNumOutputs(); j++) {
                if (Double.isNaN(tp.getOutput(j)) || Double.isInfinite(tp.getOutput(j))) {
                    System.err.println("  FAIL: test pattern " + k + " output " + j + " is NaN/Infinite");
                    appliedValid = false;
                }
            }
        }
        // Verify output normalized ranges match between train and test
        DoubleRange[] trOutRanges = trParams.getOutputNormalizedRanges();
        DoubleRange[] teOutRanges = teParams.getOutputNormalizedRanges();
        if (trOutRanges == null || teOutRanges == null) {
            System.err.println("  FAIL: output normalized ranges should not be null");
            appliedValid = false;
        } else {
            for (int j = 0; j < trOutRanges.length; j++) {
                if (Math.abs(trOutRanges[j].getMin() - teOutRanges[j].getMin()) > tol ||
                    Math.abs(trOutRanges[j].getMax() - teOutRanges[j].getMax()) > tol) {
                    System.err.println("  FAIL: output normalized ranges differ between train and test at col " + j);
                    appliedValid = false;
                }
            }
        }
        if (appliedValid) { System.out.println("  PASS"); passed++; } else { failed++; }

        // --- Test 13: getInputs/getOutputs consistency with getInput/getOutput ---
        System.out.println("Test 13: getInputs/getOutputs consistency with getInput/getOutput");
        InMemPatternSet s = new InMemPatternSet(patterns);
        s.normalizeInputs(new double[]{0,100,1}, new double[]{10,200,5}, NormalizationMode.ZERO_TO_ONE);
        s.normalizeOutputs(new double[]{0,10}, new double[]{1,20}, NormalizationMode.ZERO_TO_ONE);
        // Test 13 compares whole-array getters with element getters on full, subset and
        // unnormalized views of one normalized set.
        PatternSet sub = s.inputColumnsSubset(new int[]{0, 2});
        boolean arraysValid = true;
        // Full pattern: getInputs() must match getInput(j) for all j
        for (int k = 0; k < s.getNumPatterns(); k++) {
            Pattern p = s.getPattern(k);
            double[] ins = p.getInputs();
            double[] outs = p.getOutputs();
            for (int j = 0; j < p.getNumInputs(); j++) {
                if (Math.abs(ins[j] - p.getInput(j)) > 1e-15) {
                    System.err.println("  FAIL: full pattern " + k + " getInputs()[" + j + "] != getInput(" + j + ")");
                    arraysValid = false;
                }
            }
            for (int j = 0; j < p.getNumOutputs(); j++) {
                if (Math.abs(outs[j] - p.getOutput(j)) > 1e-15) {
                    System.err.println("  FAIL: full pattern " + k + " getOutputs()[" + j + "] != getOutput(" + j + ")");
                    arraysValid = false;
                }
            }
        }
        // Subset pattern: getInputs() must match getInput(j)
        for (int k = 0; k < sub.getNumPatterns(); k++) {
            Pattern p = sub.getPattern(k);
            double[] ins = p.getInputs();
            for (int j = 0; j < p.getNumInputs(); j++) {
                if (Math.abs(ins[j] - p.getInput(j)) > 1e-15) {
                    System.err.println("  FAIL: subset pattern " + k + " getInputs()[" + j + "] != getInput(" + j + ")");
                    arraysValid = false;
                }
            }
        }
        // Unnormalized: getInputs()/getOutputs() must be raw, consistent with getInput/getOutput
        for (int k = 0; k < s.getNumPatterns(); k++) {
            Pattern p = s.getUnnormalizedPattern(k);
            double[] ins = p.getInputs();
            double[] outs = p.getOutputs();
            for (int j = 0; j < p.getNumInputs(); j++) {
                if (Math.abs(ins[j] - p.getInput(j)) > 1e-15) {
                    System.err.println("  FAIL: unnorm pattern " + k + " getInputs()[" + j + "] != getInput(" + j + ")");
                    arraysValid = false;
                }
            }
            for (int j = 0; j < p.getNumOutputs(); j++) {
                if (Math.abs(outs[j] - p.getOutput(j)) > 1e-15) {
                    System.err.println("  FAIL: unnorm pattern " + k + " getOutputs()[" + j + "] != getOutput(" + j + ")");
                    arraysValid = false;
                }
            }
        }
        if (arraysValid) { System.out.println("  PASS"); passed++; } else { failed++; }

        // --- Test 14: Subset first, then normalize, verify subset normalized independently ---
        System.out.println("Test 14: Subset first, then normalize");
        // Fresh patterns
        Pattern[] fresh1 = {
            new InMemPattern(0, new double[]{0, 100, 1}, new double[]{0, 10}),
            new InMemPattern(1, new double[]{2.5, 125, 2}, new double[]{0.25, 12.5}),
            new InMemPattern(2, new double[]{5, 150, 3}, new double[]{0.5, 15}),
            new InMemPattern(3, new double[]{7.5, 175, 4}, new double[]{0.75, 17.5}),
            new InMemPattern(4, new double[]{10, 200, 5}, new double[]{1, 20})
        };
        InMemPatternSet parent1 = new InMemPatternSet(fresh1);
        // Create subset first (no normalization on parent)
        InMemPatternSet subset1 = (InMemPatternSet) parent1.inputColumnsSubset(new int[]{0, 2});
        // Now normalize the subset using the subset's width-2 mins/maxs
        subset1.normalizeInputs(new double[]{0, 1}, new double[]{10, 5}, NormalizationMode.ZERO_TO_ONE);
        // Check subset normalized values: col0 of fresh1 has range [0,10], col2 has [1,5]
        // Row 0: (0,1) -> (0,0). Row 2: (5,3) -> (0.5, 0.5). Row 4: (10,5) -> (1,1)
        boolean subsetFirstValid = true;
        Pattern sp0 = subset1.getPattern(0);
        if (Math.abs(sp0.getInput(0)) > tol || Math.abs(sp0.getInput(1)) > tol) {
            System.err.println("  FAIL: subset row0 should be [0,0], got [" + sp0.getInput(0) + "," + sp0.getInput(1) + "]");
            subsetFirstValid = false;
        }
        Pattern sp2 = subset1.getPattern(2);
        if (Math.abs(sp2.getInput(0) - 0.5) > tol || Math.abs(sp2.getInput(1) - 0.5) > tol) {
            System.err.println("  FAIL: subset row2 should be [0.5,0.5], got [" + sp2.getInput(0) + "," + sp2.getInput(1) + "]");
            subsetFirstValid = false;
        }
        Pattern sp4 = subset1.getPattern(4);
        if (Math.abs(sp4.getInput(0) - 1) > tol || Math.abs(sp4.getInput(1) - 1) > tol) {
            System.err.println("  FAIL: subset row4 should be [1,1], got [" + sp4.getInput(0) + "," + sp4.getInput(1) + "]");
            subsetFirstValid = false;
        }
        // Parent should have raw unnormalized values
        Pattern pp0 = parent1.getPattern(0);
        if (Math.abs(pp0.getInput(0)) > tol || Math.abs(pp0.getInput(1) - 100) > tol || Math.abs(pp0.getInput(2) - 1) > tol) {
            System.err.println("  FAIL: parent should return raw inputs [0,100,1] for row0, got [" + pp0.getInput(0) + "," + pp0.getInput(1) + "," + pp0.getInput(2) + "]");
            subsetFirstValid = false;
        }
        if (subsetFirstValid) { System.out.println("  PASS"); passed++; } else { failed++; }

        // --- Test 15: Covariance input normalization produces same result as explicit normalizeInputsCovar ---
        System.out.println("Test 15: normalizeInputs(COVARIANCE_EQUALIZATION) matches normalizeInputsCovar()");
        Pattern[] freshA = {
            new InMemPattern(0, new double[]{0, 100, 1}, new double[]{0, 10}),
            new InMemPattern(1, new double[]{2.5, 125, 2}, new double[]{0.25, 12.5}),
            new InMemPattern(2, new double[]{5, 150, 3}, new double[]{0.5, 15}),
            new InMemPattern(3, new double[]{7.5, 175, 4}, new double[]{0.75, 17.5}),
            new InMemPattern(4, new double[]{10, 200, 5}, new double[]{1, 20})
        };
        Pattern[] freshB = {
            new InMemPattern(0, new double[]{0, 100, 1}, new double[]{0, 10}),
            new InMemPattern(1, new double[]{2.5, 125, 2}, new double[]{0.25, 12.5}),
            new InMemPattern(2, new double[]{5, 150, 3}, new double[]{0.5, 15}),
            new InMemPattern(3, new double[]{7.5, 175, 4}, new double[]{0.75, 17.5}),
            new InMemPattern(4, new double[]{10, 200, 5}, new double[]{1, 20})
        };
        // Separate pattern arrays keep the two sets from sharing pattern caches, so the comparison
        // sees two independent computations.
        InMemPatternSet viaMode = new InMemPatternSet(freshA);
        InMemPatternSet direct = new InMemPatternSet(freshB);
        viaMode.normalizeInputs(null, null, NormalizationMode.COVARIANCE_EQUALIZATION);
        direct.normalizeInputsCovar();
        boolean covarModeValid = true;
        for (int k = 0; k < 5; k++) {
            Pattern pm = viaMode.getPattern(k);
            Pattern pd = direct.getPattern(k);
            for (int j = 0; j < pm.getNumInputs(); j++) {
                if (Math.abs(pm.getInput(j) - pd.getInput(j)) > tol) {
                    System.err.println("  FAIL: pattern " + k + " input " + j + " differs: viaMode=" + pm.getInput(j) + " direct=" + pd.getInput(j));
                    covarModeValid = false;
                }
            }
        }
        if (covarModeValid) { System.out.println("  PASS"); passed++; } else { failed++; }

        // --- Test 16: deepCopy shares raw rows; independent min/max normalization ---
        System.out.println("Test 16: deepCopy shares raw rows; independent range normalization");
        InMemPatternSet master1 = new InMemPatternSet(patterns);
        // Two deep copies of one master share pattern objects but keep set-local caches, so
        // ZERO_TO_ONE in a and NEGATIVE_ONE_TO_ONE in b cannot overwrite each other. Row 0, column
        // 0 should read 0 in a and -1 in b.
        InMemPatternSet a = deepCopy(master1);
        InMemPatternSet b = deepCopy(master1);
        boolean deepCopyValid = true;
        if (a.getMasterPatterns()[0] != master1.getMasterPatterns()[0]
                || b.getMasterPatterns()[0] != master1.getMasterPatterns()[0]) {
            System.err.println("  FAIL: deepCopy should share master pattern rows");
            deepCopyValid = false;
        }
        double[] iMin1 = {0, 100, 1};
        double[] iMax1 = {10, 200, 5};
        a.normalizeInputs(iMin1, iMax1, NormalizationMode.ZERO_TO_ONE);
        b.normalizeInputs(iMin1, iMax1, NormalizationMode.NEGATIVE_ONE_TO_ONE);
        Pattern copyA0 = a.getPattern(0);
        Pattern copyB0 = b.getPattern(0);
        if (Math.abs(copyA0.getInput(0)) > tol) {
            System.err.println("  FAIL: deepCopy view A row0 col0 should be 0");
            deepCopyValid = false;
        }
        if (Math.abs(copyB0.getInput(0) - (-1.0)) > tol) {
            System.err.println("  FAIL: deepCopy view B row0 col0 should be -1");
            deepCopyValid = false;
        }
        if (deepCopyValid) { System.out.println("  PASS"); passed++; } else { failed++; }

        System.out.println("---");
        System.out.println("Result: " + passed + " passed, " + failed + " failed");
        // A non-zero exit status reports failure to the calling process.
        if (failed > 0) System.exit(1);
    }

}
