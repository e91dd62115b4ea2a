/*
 * Static helpers for comparing, checking and summarising double values. NaN, or any value within
 * EPSILON of BAD_VALUE, counts as missing. IsBad detects such values, and Average and
 * maxDiffPercent skip them, while the other statistics use every element as given. The comparisons
 * treat numbers closer than EPSILON as equal, so the ordered tests only hold outside that band.
 * The rest covers min and max, rounding, mapping between ranges, correlation, distance and turning
 * a long into eight bytes and back.
 */
package com.norsavia.utils;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;

public class DoubleMath
{
    /**
     * Marker for a missing value, also returned by Average and weightedSum when they cannot form a
     * result.
     */
    public static final double BAD_VALUE = -99999;
    /**
     * The tolerance is absolute, not relative: 1.0000005 equals 1.0, but 1.000002 does not.
     */
    public static final double EPSILON = 0.000001;
    
    public static boolean IsBad(double val)
    {
        return Double.isNaN(val) || EqualTo(val, BAD_VALUE);
    }
    
    public static boolean IsBad(double[] arr)
    {
        // A null array counts as bad, so callers can treat a missing array like one holding a
        // missing value.
        if (arr == null) { return true; }
        
        for (double val : arr)
        {
            if (Double.isNaN(val) || EqualTo(val, BAD_VALUE)) { return true; }
        }
        
        return false;
    }
    
    public static double[] ToPrimitive(Double[] vals)
    {
        if (vals == null) { return null; }
        
        double[] prim = new double[vals.length];
        // A null element makes the unboxing throw NullPointerException.
        for (int i = 0; i < vals.length; i++) { prim[i] = vals[i]; }
        
        return prim;
    }
    
    public static boolean EqualTo(double left, double right)
    {
        double diff = left - right;
        return Math.abs(diff) < EPSILON;
    }
    
    public static boolean EqualTo(double[] left, double[] right)
    {
        // Arrays of different lengths are unequal before any element is read; a null array throws
        // NullPointerException.
        if (left.length != right.length) { return false; }
        
        for (int i = 0; i < left.length; i++)
        {
            if (Math.abs(left[i] - right[i]) > EPSILON) 
            {
                return false;
            }
        }
        
        return true;
    }
    
    public static boolean NotEqualTo(double left, double right)
    {
        double diff = left - right;
        // With NaN on either side both this and EqualTo return false, because every comparison
        // with NaN is false.
        return Math.abs(diff) > EPSILON;
    }
    
    public static boolean GreaterThan(double left, double right)
    {
        double diff = left - right;
        // GreaterThan(1.0000005, 1.0) is false, because the difference of 5e-7 lies inside
        // EPSILON.
        return diff > EPSILON;
    }
    
    public static boolean LessThan(double left, double right)
    {
        double diff = left - right;
        // Negating the difference makes this true only when right exceeds left by more than
        // EPSILON.
        return (diff * -1) > EPSILON;
    }
    
    public static boolean GreaterOrEqualTo(double left, double right)
    {
        double diff = left - right;
        // True when left is ahead by more than EPSILON or within it, so (0.9999995, 1.0) gives
        // true.
        return diff > EPSILON || Math.abs(diff) < EPSILON;
    }
    
    public static boolean LessOrEqualTo(double left, double right)
    {
        double diff = left - right;
        return (diff * -1) > EPSILON || Math.abs(diff) < EPSILON;
    }
    
    public static boolean BitwiseAnd(double left, double right)
    {
        // Both values are rounded to whole numbers before masking: 2.6 and 3 become 3 and 3,
        // giving 3 and true, while 2 and 1 give 0 and false.
        int a = (int)Math.round(left);
        int b = (int)Math.round(right);
        return (a & b) != 0;
    }
    
    public static boolean BitwiseOr(double left, double right)
    {
        int a = (int)Math.round(left);
        int b = (int)Math.round(right);
        return (a | b) != 0;
    }
    
    public static double Normalize(double value, double min, double max, double normalizedMin, double normalizedMax)
    {
        // A zero-width source range maps to 0 instead of dividing by zero; otherwise 5 in [0,10]
        // mapped to [-1,1] gives -1 + 0.5*2 = 0.
        if (min == max) { return 0; }
        
        return normalizedMin + ((value - min) / (max - min)) * (normalizedMax - normalizedMin);
    }
    
    /* This expects the value to have been normalized using the above function */
    public static double deNormalize(double value, double min, double max, double normalizedMin, double normalizedMax)
    {
        // Undoes Normalize: 0 from [-1,1] back into [0,10] gives 0 + (1/2)*10 = 5; a zero-width
        // range can only hold min.
        if (min == max) { return min; }
        
        return min + ((value - normalizedMin) / (normalizedMax - normalizedMin)) * (max - min);
    }
    
    public static double weightedSum(double[] vals, double[] weights)
    {
        // Arrays of different lengths give BAD_VALUE instead of a sum.
        if (vals.length != weights.length) { return BAD_VALUE; }
        
        double weightedSum = 0;
        double totalWeight = 0;
        
        for (int i = 0; i < vals.length; i++)
        {
            weightedSum += vals[i] * weights[i];
            totalWeight += weights[i];
        }
        
        // Dividing by the total weight makes this a weighted mean: values {2,4} with weights {1,3}
        // give (2+12)/4 = 3.5; weights that add to zero make the division give NaN or infinity.
        weightedSum /= totalWeight;
        return weightedSum;
    }
    
    public static double maxDiffPercent(double[] a, double[] b, double[] mins, double[] maxs)
    {
        double max = -Double.MAX_VALUE;
        boolean allBad = true;
        // The loop runs over a's length, so b, mins and maxs must be at least that long; each
        // difference is a percentage of that element's own range: a=5, b=7, range 0 to 10 gives
        // 20.
        for (int i = 0; i < a.length; i++)
        {
            if (!IsBad(a[i]) && !IsBad(b[i]))
            {
                double diff = Math.abs(a[i] - b[i]) 
                        / (maxs[i] - mins[i]) * 100;
                
                if (max < diff) { max = diff; }
                
                allBad = false;
            }
        }
        
        // When no pair has both values usable, the result is 0 instead of the -Double.MAX_VALUE
        // start.
        if (allBad) { return 0; }
        else { return max; }
    }
    
    // Returns the linear correlation coefficient for the two data sets
    public static double Correlation(double[] x, double[] y)
    {
        double x_sum = 0, y_sum = 0, xx_sum = 0, yy_sum = 0, xy_sum = 0;
        
        int n = x.length;
        
        for(int i = 0; i < n; i++)
        {
            x_sum += x[i];
            y_sum += y[i];
            xx_sum += x[i] * x[i];
            yy_sum += y[i] * y[i];
            xy_sum += x[i] * y[i];
        }
        // Pearson's coefficient from running sums: (n·Σxy − Σx·Σy) over the root of the two
        // variance terms; y must be at least as long as x, and a constant x or y makes this 0/0,
        // which is NaN.
        return (n * xy_sum - x_sum * y_sum)
                / Math.sqrt(
                (n * xx_sum - x_sum * x_sum) * (n * yy_sum - y_sum * y_sum));
    }
    
    public static double Average(double[] vals)
    {
        // An empty array gives 0, but an array with only bad values gives BAD_VALUE; {BAD_VALUE,
        // 4, 6} gives 5.
        if (vals.length == 0) { return 0; }
        
        double sum = 0;
        int numSamples = 0;
        for (int i = 0; i < vals.length; i++)
        {
            if (!IsBad(vals[i]))
            {
                sum += vals[i];
                numSamples++;
            }
        }
        
        if (numSamples > 0) { return sum / numSamples; }
        else { return BAD_VALUE; }
    }

    public static double ArrayMin(double[] vals)
    {
        if (vals.length == 0) { return 0; }

        // Comparisons with NaN are false, so a NaN at index 0 stays the result, and NaNs later in
        // the array are passed over.
        double retval = vals[0];
        for(int i = 1; i < vals.length; i++)
        {
            if (retval > vals[i]) { retval = vals[i]; }
        }
        return retval;
    }

    public static double ArrayMax(double[] vals)
    {
        if (vals.length == 0) { return 0; }

        double retval = vals[0];
        for (int i = 1; i < vals.length; i++)
        {
            if (retval < vals[i]) { retval = vals[i]; }
        }
        return retval;
    }
    
    public static int ArrayMin(int[] vals)
    {
        if (vals.length == 0) { return 0; }

        int retval = vals[0];
        for(int i = 1; i < vals.length; i++)
        {
            if (retval > vals[i]) { retval = vals[i]; }
        }
        return retval;
    }

    public static int ArrayMax(int[] vals)
    {
        if (vals.length == 0) { return 0; }

        int retval = vals[0];
        for (int i = 1; i < vals.length; i++)
        {
            if (retval < vals[i]) { retval = vals[i]; }
        }
        return retval;
    }
    
    public static byte[] LongToByteArray(long l)
    {
        byte[] bArray = new byte[8];
        ByteBuffer bBuffer = ByteBuffer.wrap(bArray);
        LongBuffer lBuffer = bBuffer.asLongBuffer();
        // ByteBuffer is big-endian by default, so the most significant byte comes first: 1L
        // becomes seven zero bytes followed by 1.
        lBuffer.put(0, l);
        return bArray;
    }
    
    public static long ByteArrayToLong(byte[] arr)
    {
        ByteBuffer bBuffer = ByteBuffer.wrap(arr);
        LongBuffer lBuffer = bBuffer.asLongBuffer();
        // Reads the first eight bytes in the same big-endian order; an array shorter than eight
        // bytes throws IndexOutOfBoundsException.
        return lBuffer.get(0);
    }
    
    public static double Mean(double[] array)
    {
        double total = 0;
        for (int i = 0; i < array.length; i++)
        {
            total += array[i];
        }
        
        // Unlike Average, bad values are included, and an empty array gives 0/0, which is NaN.
        return total / array.length;
    }
    
    public static double StandardDeviation(double[] array, double mean)
    {
        double sum = 0;
        for(int i = 0; i < array.length; i++)
        {
            sum += Math.pow(mean - array[i], 2);
        }
        
        // Divides by n, not n-1, so this is the population deviation about the given mean: {2,4}
        // with mean 3 gives sqrt(2/2) = 1.
        return Math.sqrt(sum / array.length);
    }
    
    public static double Sum(double[] input)
    {
        double total = 0;
        for (double val : input) { total += val; }
        return total;
    }
    
    public static double Round(double val, int places)
    {
        double scale = Math.pow(10, places);
        // Math.round rounds halves up: Round(1.25, 1) scales to 12.5, rounds to 13 and returns
        // 1.3.
        return Math.round(val * scale) / scale;
    }
    
    public static double[] RoundArray(double[] input, int places)
    {
        double[] ret = new double[input.length];
        for (int i = 0; i < input.length; i++) { ret[i] = DoubleMath.Round(input[i], places); }
        return ret;
    }
    
    /**
     * This function returns the Euclidean distance between vector x and vector y.
     *
     * @param x - First vector
     * @param y - Second vector
     * @return The distance between the two vectors
     */
    public static double Distance(double[] x, double[] y)
    {
        // Vectors of different lengths give NaN instead of a distance.
        if (x.length != y.length) { return Double.NaN; }
        
        double d = 0;

        for (int i = 0; i < x.length; i++)
        {
            double diff = x[i] - y[i];
            d += (diff * diff);
        }

        return Math.sqrt(d);
    }
}
