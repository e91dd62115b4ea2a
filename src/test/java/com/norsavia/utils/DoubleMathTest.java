/*
 * Exercises the numeric helpers in com.norsavia.utils. Statistics in DoubleMath skip NaN and bad
 * values, and ranges are normalized into a target interval and back. PearsonCorrelation drops a
 * whole sample when any of its values is bad. A seeded Randomizer stays inside its bounds, and
 * ReasonsCounter ranks and merges rejection reasons.
 */
package com.norsavia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class DoubleMathTest {

    @Test
    void statisticsSkipBadValues() {
        // NaN and BAD_VALUE are skipped: (1 + 3) / 2 = 2.
        assertEquals(2.0, DoubleMath.Average(new double[]{1, Double.NaN, DoubleMath.BAD_VALUE, 3}));
        // -99999.0000001 is treated as bad too, so with no good value left the average itself
        // comes back as BAD_VALUE.
        assertEquals(DoubleMath.BAD_VALUE, DoubleMath.Average(new double[]{Double.NaN, -99999.0000001}));
        // Each difference is taken as a percent of its column's range: |1 − 6| / (10 − 0) = 50%.
        // The NaN pair is skipped and 2 against 2 gives 0, so the maximum is 50.
        assertEquals(50.0, DoubleMath.maxDiffPercent(new double[]{1, Double.NaN, 2}, new double[]{6, 0, 2},
                new double[]{0, 0, 0}, new double[]{10, 1, 10}));
        // 5 in [0, 20] maps to 0.25 in [0, 1], and deNormalize maps it back to 5.
        assertEquals(0.25, DoubleMath.Normalize(5, 0, 20, 0, 1));
        assertEquals(5.0, DoubleMath.deNormalize(0.25, 0, 20, 0, 1));
    }

    @Test
    void perfectlyCorrelatedPairGivesOneAndABadSampleIsDropped() {
        // One input and two outputs: output 0 is 2x and output 1 is −x. The result is indexed
        // [input][output], giving +1 and −1. The NaN-input sample and the sample with one
        // BAD_VALUE output are dropped whole, including its good value 50; otherwise the
        // correlations would not be exactly ±1.
        PearsonCorrelation pc = new PearsonCorrelation(1, 2);
        pc.addData(new double[]{1}, new double[]{2, -1});
        pc.addData(new double[]{2}, new double[]{4, -2});
        pc.addData(new double[]{Double.NaN}, new double[]{100, 100});
        pc.addData(new double[]{3}, new double[]{DoubleMath.BAD_VALUE, 50});
        pc.addData(new double[]{3}, new double[]{6, -3});
        double[][] r = pc.calculate();
        assertEquals(1.0, r[0][0], 1e-12);
        assertEquals(-1.0, r[0][1], 1e-12);
    }

    @Test
    void drawsStayInTheirRange() {
        // A fixed seed keeps the draws repeatable. The mean of 2000 normals with sd 0.5 has sd
        // about 0.011, so a 0.1 tolerance is wide.
        Randomizer random = new Randomizer(42);
        double sum = 0;
        for (int i = 0; i < 2000; i++) {
            double u = random.Uniform(2, 4);
            assertTrue(u >= 2 && u < 4, "draw " + u);
            sum += random.Normal(10, 0.5);
        }
        assertEquals(10, sum / 2000, 0.1);
    }

    @Test
    void topReasonsListTheMostFrequentFirst() {
        ReasonsCounter counter = new ReasonsCounter();
        assertEquals("no patterns rejected", counter.getTopReasons());
        for (String reason : new String[]{"b", "a", "c", "a", "b", "a", "b", "a", "a"}) {
            counter.addRejected(reason);
        }
        // Counts are a 5, b 3, c 1. With a limit of 2 only a and b are listed, followed by
        // "etc..." and a trailing newline; without a limit every reason is listed and no newline
        // follows the last.
        assertEquals("a - 5 patterns\nb - 3 patterns\netc...\n", counter.getTopReasons(2));
        assertEquals("a - 5 patterns\nb - 3 patterns\nc - 1 patterns", counter.getTopReasons());
        ReasonsCounter other = new ReasonsCounter();
        for (int i = 0; i < 3; i++) {
            other.addRejected("c");
        }
        // Merging adds the other counter's reasons, so c rises from 1 to 4 and overtakes b.
        counter.merge(other);
        assertEquals("a - 5 patterns\nc - 4 patterns\netc...\n", counter.getTopReasons(2));
        assertEquals(9, counter.getNumRejected());
    }
}
