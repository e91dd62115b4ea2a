/*
 * JUnit tests of InMemPatternSet built from rows(n), whose values are known for every x, so each
 * expected number can be worked out by hand. They cover column subsets and the split modes. They
 * also cover carrying train normalization to a test set and back through deNormalizeRows, keeping
 * cached rows matched through shuffle and split, and isolating a source's caches from copies and
 * splits.
 */
package com.norsavia.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsavia.common.PatternSet.NormalizationMode;
import com.norsavia.common.PatternSet.SplitMode;
import com.norsavia.utils.InvalidArgumentException;

import java.util.Random;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

public class InMemPatternSetTest {

    /** Rows x = 0..n-1 with inputs {x, 100 + 10x, -x} and outputs {2x}. */
    static InMemPatternSet rows(int n) {
        Pattern[] p = new Pattern[n];
        for (int x = 0; x < n; x++) {
            p[x] = new InMemPattern(x, new double[]{x, 100 + 10 * x, -x}, new double[]{2 * x});
        }
        return new InMemPatternSet(p);
    }

    /**
     * Reads input column c of every pattern, normalized when the set is.
     */
    static double[] col(PatternSet set, int c) {
        double[] v = new double[set.getNumPatterns()];
        for (int k = 0; k < v.length; k++) {
            v[k] = set.getPattern(k).getInput(c);
        }
        return v;
    }

    @Test
    void subsetShowsChosenColumnsAndComposes() {
        InMemPatternSet set = rows(3);
        // Column 2 holds 0, -1, -2, which min -2 and max 0 map to 1, 0.5, 0; column 0 maps 0, 1, 2
        // to 0, 0.5, 1.
        set.normalizeInputs(new double[]{0, 100, -2}, new double[]{2, 120, 0}, NormalizationMode.ZERO_TO_ONE);
        // The index order sets the column order, so visible column 0 is original column 2.
        PatternSet sub = set.inputColumnsSubset(new int[]{2, 0});
        assertEquals(2, sub.getNumInputs());
        assertArrayEquals(new double[]{1, 0.5, 0}, col(sub, 0));
        assertArrayEquals(new double[]{0, 0.5, 1}, col(sub, 1));
        // Raw values follow the same order: row x = 2 has -2 in column 2 and 2 in column 0.
        assertArrayEquals(new double[]{-2, 2}, sub.getUnnormalizedPattern(2).getInputs());
        // A subset of a subset indexes the visible columns: {2, 0} then {1} is column 0.
        assertArrayEquals(new double[]{0, 0.5, 1}, col(sub.inputColumnsSubset(new int[]{1}), 0));
    }

    @Test
    void splitModesTakeTheirRows() {
        InMemPatternSet set = rows(5);
        // Index 0 is the train set and index 1 the test set; here train keeps the first three
        // rows.
        PatternSet[] end = set.splitTrainTest(3, SplitMode.TEST_FROM_END);
        assertArrayEquals(new double[]{0, 1, 2}, col(end[0], 0));
        assertArrayEquals(new double[]{3, 4}, col(end[1], 0));
        // The test rows come from the front, and train keeps the last three rows.
        PatternSet[] start = set.splitTrainTest(3, SplitMode.TEST_FROM_START);
        assertArrayEquals(new double[]{2, 3, 4}, col(start[0], 0));
        assertArrayEquals(new double[]{0, 1}, col(start[1], 0));
        PatternSet[] rand = set.splitTrainTest(3, SplitMode.RANDOM, new Random(7));
        TreeSet<Double> all = new TreeSet<>();
        for (double v : col(rand[0], 0)) all.add(v);
        for (double v : col(rand[1], 0)) all.add(v);
        assertEquals(3, rand[0].getNumPatterns());
        assertEquals(2, rand[1].getNumPatterns());
        // Five distinct values across 3 + 2 rows show that every row lands in exactly one part.
        assertEquals(new TreeSet<>(java.util.List.of(0.0, 1.0, 2.0, 3.0, 4.0)), all);
        // The split set's own order is untouched, and trainSize is clamped to the row count.
        assertArrayEquals(new double[]{0, 1, 2, 3, 4}, col(set, 0));
        assertEquals(0, set.splitTrainTest(9, SplitMode.TEST_FROM_END)[1].getNumPatterns());
    }

    @Test
    void trainCovarianceAppliedToTestAndDeNormalized() throws Exception {
        PatternSet[] split = rows(5).splitTrainTest(3, SplitMode.TEST_FROM_END);
        PatternSet train = split[0], test = split[1];
        train.normalizeInputs(null, null, NormalizationMode.COVARIANCE_EQUALIZATION);
        train.normalizeOutputs(null, null, NormalizationMode.COVARIANCE_EQUALIZATION);
        // The test set takes the train parameters rather than computing its own from rows 3 and 4.
        test.applyNormalization(train.getNormalizationParams());
        // Train column 0 holds 0, 1, 2: mean 1, norm sqrt(5 / 3).
        double norm = Math.sqrt(5.0 / 3);
        assertEquals((3 - 1) / norm, test.getPattern(0).getInput(0), 1e-12);
        // The reported mean is the train mean 1, not the test rows' own mean of 3.5.
        assertEquals(1.0, test.getNormalizationParams().getInputCovarMeans()[0]);
        double[][] raw = InMemPatternSet.deNormalizeRows(test, 2, 2, new double[3], new double[3], new double[1], new double[1]);
        // Each returned row is the raw inputs followed by the raw output, so x = 3 gives 3, 130,
        // -3 and 6.
        assertArrayEquals(new double[]{3, 130, -3, 6}, raw[0], 1e-9);
        assertArrayEquals(new double[]{4, 140, -4, 8}, raw[1], 1e-9);
    }

    @Test
    void trainRangeAppliedToTestAndDeNormalized() throws Exception {
        // Train gets rows 2 to 4 and test gets rows 0 and 1.
        PatternSet[] split = rows(5).splitTrainTest(2, SplitMode.TEST_FROM_START);
        double[] inMin = {0, 100, -4}, inMax = {4, 140, 0}, outMin = {0}, outMax = {8};
        split[0].normalizeInputs(inMin, inMax, NormalizationMode.NEGATIVE_ONE_TO_ONE);
        split[0].normalizeOutputs(outMin, outMax, NormalizationMode.NEGATIVE_ONE_TO_ONE);
        split[1].applyNormalization(split[0].getNormalizationParams());
        // For x = 0, columns 0 and 1 sit at their minimums and column 2 at its maximum 0, giving
        // -1, -1, 1.
        assertArrayEquals(new double[]{-1, -1, 1}, split[1].getPattern(0).getInputs());
        // The output of x = 1 is 2 within 0..8, so 2 * 2/8 - 1 = -0.5.
        assertEquals(-0.5, split[1].getPattern(1).getOutput(0));
        double[][] raw = InMemPatternSet.deNormalizeRows(split[1], 0, 0, inMin, inMax, outMin, outMax);
        assertArrayEquals(new double[]{1, 110, -1, 2}, raw[1], 1e-12);
    }

    @Test
    void setLocalCachesFollowRowsThroughShuffleAndSplit() {
        InMemPatternSet set = InMemPatternSet.deepCopy(rows(11));
        // x / 10 is expected twice: column 0 over 0..10 maps x to x / 10, and the output 2x over
        // 0..20 maps to x / 10 as well.
        set.normalizeInputs(new double[]{0, 100, -10}, new double[]{10, 200, 0}, NormalizationMode.ZERO_TO_ONE);
        set.normalizeOutputs(new double[]{0}, new double[]{20}, NormalizationMode.ZERO_TO_ONE);
        set.shuffle(new Random(3));
        PatternSet[] split = set.splitTrainTest(6, SplitMode.TEST_FROM_END);
        for (PatternSet s : new PatternSet[]{set, split[0], split[1]}) {
            for (int k = 0; k < s.getNumPatterns(); k++) {
                double x = s.getUnnormalizedPattern(k).getInput(0);
                assertEquals(x / 10, s.getPattern(k).getInput(0), 1e-12);
                assertEquals(x / 10, s.getPattern(k).getOutput(0), 1e-12);
            }
        }
    }

    @Test
    void renormalizingACopyOrSplitLeavesTheSourceCaches() {
        InMemPatternSet set = InMemPatternSet.deepCopy(rows(4));
        double[] inMin = {0, 100, -4}, inMax = {4, 140, 0}, outMin = {0}, outMax = {8};
        set.normalizeInputs(inMin, inMax, NormalizationMode.ZERO_TO_ONE);
        set.normalizeOutputs(outMin, outMax, NormalizationMode.ZERO_TO_ONE);
        // A copy and a train split are each renormalized to -1..1, where x = 1 gives 2 * 1/4 - 1 =
        // -0.5.
        for (PatternSet s : new PatternSet[]{set.copy(), set.splitTrainTest(2, SplitMode.TEST_FROM_END)[0]}) {
            s.normalizeInputs(inMin, inMax, NormalizationMode.NEGATIVE_ONE_TO_ONE);
            s.normalizeOutputs(outMin, outMax, NormalizationMode.NEGATIVE_ONE_TO_ONE);
            assertEquals(-0.5, s.getPattern(1).getInput(0));
        }
        // The source still holds its 0..1 values x / 4, so the renormalization wrote only to the
        // copy's and split's caches.
        assertArrayEquals(new double[]{0, 0.25, 0.5, 0.75}, col(set, 0));
        assertEquals(0.25, set.getPattern(1).getOutput(0));
    }

    @Test
    void badArgumentsAreRefused() {
        InMemPatternSet set = rows(2);
        // Bounds of length 1 are refused for three input columns.
        assertThrows(IllegalArgumentException.class,
                () -> set.normalizeInputs(new double[]{0}, new double[]{1}, NormalizationMode.ZERO_TO_ONE));
        assertThrows(IllegalArgumentException.class, () -> rows(0).normalizeInputsCovar());
        // For a two-row set, the int pairs 2, 1 and 1, 3 are both refused.
        assertThrows(InvalidArgumentException.class,
                () -> InMemPatternSet.deNormalizeRows(set, 2, 1, new double[3], new double[3], new double[1], new double[1]));
        assertThrows(InvalidArgumentException.class,
                () -> InMemPatternSet.deNormalizeRows(set, 1, 3, new double[3], new double[3], new double[1], new double[1]));
    }
}
